/*
 * Supplies one card view per HomeTab for a grid of service tiles. getView builds a fresh
 * ContactCardView on each call, labels it with a string localized through the "BSWH" preferences,
 * and shows a bell only on the CALLBACK or TECHBAR tab while the matching static flag on
 * ContactFragment is set. Each card gets a ServiceItemClickListener holding this adapter and the
 * position, and every card built is appended to cards.
 */
package net.drarimex.bswh.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.adapters.click.ServiceItemClickListener;

import java.util.ArrayList;
import java.util.List;

import net.drarimex.bswh.fragments.ContactFragment;
import net.drarimex.bswh.model.HomeTab;
import net.drarimex.bswh.ui.customviews.ContactCardView;
import net.drarimex.bswh.utils.Utils;

public class GridAdapter extends BaseAdapter {

    public final Context context;
    public final Activity activity;
    public final List<HomeTab> tabs;
    /**
     * Grows on every getView call; nothing here removes entries.
     */
    public final List<ContactCardView> cards;
    public final SharedPreferences preferences;

    public GridAdapter(Context context, Activity activity, List<HomeTab> tabs) {
        this.context = context;
        this.activity = activity;
        this.tabs = tabs;

        cards = new ArrayList<>();

        preferences = context.getSharedPreferences("BSWH", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Object getItem(int position) {
        return tabs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Tab names other than these two leave both flags false, so their bell stays hidden.
        boolean isCallback = false, isTechBar = false;

        String tabName = tabs.get(position).getName();
        switch (tabName) {
            case "TECHBAR": isTechBar = true; break;
            case "CALLBACK": isCallback = true; break;
        }

        // Wraps the icon name in braces before handing it to the card, so a value "abc" is passed
        // as "{abc}".
        String icon = "{" + tabs.get(position).getFontawesomeicon() + "}";
        ContactCardView card = new ContactCardView(context,  Utils.getLocalizedString(tabs.get(position).getLabel(), preferences), icon);
        // Hidden by default; the two checks below are the only way it becomes visible.
        card.setBellVisibility(View.GONE);

        if(ContactFragment.hasCallback && isCallback) {
            card.setBellVisibility(View.VISIBLE);
        }

        if(ContactFragment.hasTechbar && isTechBar) {
            card.setBellVisibility(View.VISIBLE);
        }

        card.setElevation(10);
        card.setRadius(20);
        card.setUseCompatPadding(true);
        card.setOnClickListener(new ServiceItemClickListener(this, position));

        cards.add(card);
        return card;
    }
}
