/*
 * Builds the contact screen: localized labels, a paged grid of home tabs and a short contact
 * history. When the view is created, the grid is built from the tab list cached in App.instance,
 * or that list is fetched once, cached and then used. Each resume starts two requests. One
 * refreshes the shared services table. The other recomputes the static hasCallback and hasTechbar
 * flags from the history, redraws the grid adapter and shows up to three history entries or a
 * no-data message. setupPager must run before the history callback can redraw the grid; until then
 * pagerAdapter is null and the redraw is skipped.
 */
package net.drarimex.bswh.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.fragments.click.HistoryNavListener;
import app.fragments.click.NoOpListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import net.drarimex.bswh.App;
import net.drarimex.bswh.R;
import net.drarimex.bswh.adapters.GridPagerAdapter;
import net.drarimex.bswh.adapters.HistoryAdapter;
import net.drarimex.bswh.model.CallbackHistoryTable;
import net.drarimex.bswh.model.History;
import net.drarimex.bswh.model.HomeTab;
import net.drarimex.bswh.model.MenuTable;
import net.drarimex.bswh.model.ServicesTable;
import net.drarimex.bswh.rest.RestClient;
import net.drarimex.bswh.utils.Utils;

public class ContactFragment extends Fragment {
    public FragmentActivity activity;
    public ViewPager2 gridPager;
    public TextView titleText;
    public TextView descriptionText;
    public TextView historyLabel;
    /**
     * Static, so it is shared by every instance of the fragment. It is reset to false at each
     * resume and set to true once the history response holds a successful callback entry timed at
     * or after the current timestamp.
     */
    public static boolean hasCallback;
    /**
     * The techbar counterpart of hasCallback, set by the same loop and reset at the same point.
     */
    public static boolean hasTechbar;
    public RecyclerView historyList;
    public Context context;
    public SharedPreferences prefs;
    public TextView viewMoreText;
    public LinearLayout viewMoreLayout;
    public TabLayout tabLayout;
    /**
     * Stays null until setupPager runs, which may happen only after the menu request answers.
     */
    public GridPagerAdapter pagerAdapter;
    public TextView noDataText;

    public ContactFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.activity = getActivity();
        context = this.activity.getApplicationContext();
        // Every stored value read from this preferences file passes through Utils.decrypt before
        // use.
        this.prefs = context.getSharedPreferences("BSWH", Context.MODE_PRIVATE);

        historyList = view.findViewById(R.id.rv_history_home);
        this.titleText = view.findViewById(R.id.tv_contact_title);
        this.titleText.setText(Utils.getLocalizedString("Contact", prefs));
        this.descriptionText = view.findViewById(R.id.tv_contact_description);
        this.descriptionText.setText(Utils.getLocalizedString("Multiplehelpchannelsatfingertips", prefs));
        this.viewMoreText = view.findViewById(R.id.tv_view_more);
        this.viewMoreText.setText(Utils.getLocalizedString("Viewmore", prefs));
        viewMoreLayout = view.findViewById(R.id.ll_view_more);
        this.historyLabel = view.findViewById(R.id.label_history_tv);
        this.historyLabel.setText(Utils.getLocalizedString("History", prefs));
        this.gridPager = view.findViewById(R.id.grid_pager);
        // Looked up in the activity's view hierarchy, not in the fragment's own view.
        noDataText = activity.findViewById(R.id.tv_history_nodata);
        tabLayout = view.findViewById(R.id.pager_tab_layout);

        viewMoreLayout.setOnClickListener(new HistoryNavListener(this));

        // The tab list is cached on App.instance, so only a view created while the cache is null
        // sends the menu request.
        if (App.instance.homeTabs != null) {
            setupPager();
        } else {
            String customersId = App.instance.appName;
            final String location = Utils.decrypt(prefs.getString("location", ""));
            final String lang = Utils.decrypt(prefs.getString("lang", ""));
            String menuId = Utils.decrypt(prefs.getString("select_menu", ""));
            final String token = Utils.decrypt(prefs.getString("token", ""));
            Call<MenuTable> callGetMenuTable = new RestClient().getApiService().getDynaMenuDefinition("GetDynaMenuDefinition", menuId, token, customersId, location, lang);
            callGetMenuTable.enqueue(new Callback<MenuTable>() {
                @Override
                public void onResponse(Call<MenuTable> call, Response<MenuTable> response) {
                    // On an unsuccessful response or a failure, homeTabs stays null and no pager
                    // is built; the next onViewCreated tries again.
                    if (response.isSuccessful()) {
                        App.instance.homeTabs = response.body().getTable();
                        setupPager();
                    }
                }

                @Override
                public void onFailure(Call<MenuTable> call, Throwable throwable) {

                }
            });
        }
    }

    public final void setupPager() {
        // Sorts the shared cached list in place by HomeTab's natural order, so the page order
        // follows it.
        Collections.sort(App.instance.homeTabs);
        List<List<HomeTab>> pageList = new ArrayList<>();
        int homeCardCounter = 0;
        int pageCounter = 0;

        // Split the visible tabs into pages of six
        for (HomeTab homeCardItem : App.instance.homeTabs) {
            // Tabs whose type is "sys" in any letter case, and tabs with show order 0, are left
            // off the grid.
            if (!homeCardItem.getType().equalsIgnoreCase("sys") && homeCardItem.getShowOrder() != 0) {
                // The post-increment starts a new page at visible tabs 0, 6, 12 and so on. For
                // example, 8 visible tabs give pages of 6 and 2, and pageCounter - 1 always
                // indexes the newest page.
                if (homeCardCounter++ % 6 == 0) {
                    pageList.add(new ArrayList<HomeTab>());
                    pageCounter++;
                }
                pageList.get(pageCounter - 1).add(homeCardItem);
            }
        }

        // With no visible tabs, pageList is empty and the pager shows no pages.
        pagerAdapter = new GridPagerAdapter(activity, pageList);

        gridPager.setAdapter(pagerAdapter);
        // The mediator keeps the tab layout in step with the pager, one tab per page.
        new TabLayoutMediator(tabLayout, gridPager, NoOpListener.INSTANCE).attach();
    }

    @Override
    public void onResume() {
        super.onResume();
        final String customersId = App.instance.appName;
        final String location = Utils.decrypt(this.prefs.getString("location", ""));
        final String token = Utils.decrypt(this.prefs.getString("token", ""));
        // Sent on every resume. A successful body replaces App.instance.servicesTable; a failure
        // keeps the previous value.
        Call<ServicesTable> callGetServicesTable = new RestClient().getApiService().getServiceDefinitionFallback("GetServiceDefinitionFallback", customersId, location, token);
        callGetServicesTable.enqueue(new Callback<ServicesTable>() {
            @Override
            public void onResponse(Call<ServicesTable> call, Response<ServicesTable> response) {
                if (response.isSuccessful()) {
                    App.instance.servicesTable = response.body();
                }
            }

            @Override
            public void onFailure(Call<ServicesTable> call, Throwable throwable) {
            }
        });

        // Cleared before the history request, so the flags read false until its response arrives,
        // and stay false if it fails.
        hasCallback = false;
        hasTechbar = false;

        final String phoneNumber = Utils.decrypt(this.prefs.getString("phoneNumber", ""));
        final String email = Utils.decrypt(this.prefs.getString("email", ""));

        Call<CallbackHistoryTable> callHistoryTable = new RestClient().getApiService().getHistoryOneContact("GetHistoryOneContact", token, customersId, phoneNumber, email);

        callHistoryTable.enqueue(new Callback<CallbackHistoryTable>() {
            @Override
            public void onResponse(Call<CallbackHistoryTable> call, Response<CallbackHistoryTable> response) {

                // isAdded() skips a response that arrives after the fragment is detached, since
                // the code below uses getContext() and the views.
                if (response.isSuccessful() && isAdded()) {
                    CallbackHistoryTable resp = response.body();
                    if (resp.getTable() != null) {
                        List<History> histories = new ArrayList<>();
                        histories.addAll(resp.getTable());
                        // Timestamps are compared as strings, so the check follows lexicographic
                        // order. That matches time order only when both sides share one
                        // fixed-width format.
                        String currentTimestamp = Utils.getCurrentTimestamp();
                        for (History callHistory : histories) {
                            // Status and action type are matched case-insensitively. For example,
                            // status "SUCCESS" with type "Callback" and a request time equal to
                            // the current timestamp sets hasCallback; any other action type sets
                            // neither flag.
                            if (callHistory.getStatus().toLowerCase().equals("success") && callHistory.getRequestDateTime().compareTo(currentTimestamp) >= 0) {
                                if (callHistory.getActionType().toLowerCase().equals("callback")) {
                                    hasCallback = true;
                                } else if (callHistory.getActionType().toLowerCase().equals("techbar")) {
                                    hasTechbar = true;
                                }
                            }
                        }

                        // The pager, or its first page, may not exist yet while the menu is still loading
                        if (pagerAdapter != null && pagerAdapter.gridAdapter != null) {
                            // Redraws the grid held by the pager adapter so it reflects the flags
                            // just computed.
                            pagerAdapter.gridAdapter.notifyDataSetChanged();
                        }

                        // Caps the shown entries at three: 5 entries give 3, 2 give 2 and 0 give
                        // 0, so subList(0, 0) is an empty list.
                        int maxHistorySize = 3;
                        if (histories.size() < 3) {
                            maxHistorySize = histories.size();
                        }

                        // A view backed by histories, which is not modified after this
                        // point.
                        final List<History> shortHistories = histories.subList(0, maxHistorySize);

                        // An empty table hides the list and the view-more link and shows the
                        // no-data text; a non-empty table does the reverse.
                        if (histories.isEmpty()) {
                            noDataText.setText(Utils.getLocalizedString("Nodataavailable", prefs));
                            noDataText.setVisibility(View.VISIBLE);
                            viewMoreLayout.setVisibility(View.GONE);
                            historyList.setVisibility(View.GONE);
                        } else {
                            noDataText.setVisibility(View.GONE);
                            viewMoreLayout.setVisibility(View.VISIBLE);
                            historyList.setVisibility(View.VISIBLE);
                        }

                        // A new layout manager and adapter are set on every response, replacing
                        // those from the previous resume.
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                        historyList.setLayoutManager(linearLayoutManager);
                        historyList.setNestedScrollingEnabled(false);

                        HistoryAdapter historyAdapter = new HistoryAdapter(getContext(), prefs, shortHistories);
                        historyList.setAdapter(historyAdapter);
                    } else {
                        noDataText.setText(Utils.getLocalizedString("Nodataavailable", prefs));
                        noDataText.setVisibility(View.VISIBLE);
                        viewMoreLayout.setVisibility(View.GONE);
                        historyList.setVisibility(View.GONE);
                    }
                }
            }

            // On failure the views keep their previous state and both flags remain false.
            @Override
            public void onFailure(Call<CallbackHistoryTable> call, Throwable t) {
            }
        });
    }
}
