package net.drarimex.bswh.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import net.drarimex.bswh.R;
import net.drarimex.bswh.adapters.GridAdapter;
import net.drarimex.bswh.ui.CustomGridView;

/**
 * One page of the home grid, created by code that supplies the adapter. The no-argument
 * constructor is the one the system uses when it restores a page; such a page has no adapter.
 */
public class GridPageFragment extends Fragment {

    public final GridAdapter adapter;

    public GridPageFragment() {
        this(null);
    }

    public GridPageFragment(GridAdapter adapter) {
        this.adapter = adapter;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_grid_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final CustomGridView gridView = view.findViewById(R.id.gv_actions);

        // Reuses the adapter given to the constructor, so all pages built from one adapter share
        // its data.
        gridView.setAdapter(adapter);

    }
}
