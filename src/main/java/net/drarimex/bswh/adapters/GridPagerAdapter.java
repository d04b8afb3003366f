/*
 * Turns each inner list of HomeTab into one ViewPager2 page: createFragment wraps that group in a
 * new GridAdapter and hands it to a GridPageFragment, so the page count equals the number of
 * groups.
 */
package net.drarimex.bswh.adapters;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

import net.drarimex.bswh.fragments.GridPageFragment;
import net.drarimex.bswh.model.HomeTab;

public class GridPagerAdapter extends FragmentStateAdapter {


    public List<List<HomeTab>> tabGroups;
    public Activity activity;
    /**
     * Overwritten on each createFragment, so it refers to the adapter of whichever page was
     * created last, not necessarily the one on screen.
     */
    public GridAdapter gridAdapter;

    public GridPagerAdapter(@NonNull FragmentActivity fragmentActivity, List<List<HomeTab>> tabGroups) {
        super(fragmentActivity);
        this.tabGroups = tabGroups;
        this.activity = fragmentActivity;
    }

    @Override
    public int getItemCount() {
        return tabGroups.size();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // The FragmentActivity serves as both the Context and the Activity argument.
        gridAdapter = new GridAdapter(activity, activity, tabGroups.get(position));
        return new GridPageFragment(gridAdapter);
    }
}
