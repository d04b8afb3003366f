/*
 * Lists the user's contact history, fetched from the REST API. onCreate attaches an adapter to a
 * list that starts empty. Every onResume shows the loading dialog and sends a GetHistoryOneContact
 * request with the decrypted token, phone number and e-mail and the app name. A successful
 * response replaces the list contents and shows either the list or the "no data" text. Any other
 * outcome closes the dialog and shows a connectivity toast only when NetworkState reports no
 * connection.
 */
package net.drarimex.bswh.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import common.ui.ToastHelper;

import app.requestcall.listeners.HistoryBackListener;
import app.requestcall.listeners.HistoryItemClickListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import net.drarimex.bswh.App;
import net.drarimex.bswh.R;
import net.drarimex.bswh.activities.baseactivities.CheckTokenActivity;
import net.drarimex.bswh.adapters.HistoryListAdapter;
import net.drarimex.bswh.model.CallbackHistoryTable;
import net.drarimex.bswh.model.History;
import net.drarimex.bswh.rest.RestClient;
import net.drarimex.bswh.utils.NetworkState;
import net.drarimex.bswh.utils.Utils;

public class HistoryActivity extends CheckTokenActivity {
    public static final int DEFAULT_ZERO = 0;
    public SharedPreferences prefs;
    public List<History> historyList;
    public ListView historyListView;
    public HistoryListAdapter adapter;
    public TextView emptyView;
    /**
     * Kept alongside activity; activity is what the asynchronous callbacks use for toasts.
     */
    public Context appContext;
    public Activity activity;
    public TextView toolbarTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        activity = this;
        appContext = getApplicationContext();
        prefs = getSharedPreferences("BSWH", Context.MODE_PRIVATE);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        historyListView = findViewById(R.id.listView);
        emptyView = findViewById(R.id.noHistory);
        // The list starts visible and the empty text hidden until the first response decides which
        // one shows.
        historyListView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        findViewById(R.id.toolbar_back).setOnClickListener(new HistoryBackListener(this));
        historyListView.setOnItemClickListener(new HistoryItemClickListener(this));
        toolbarTitle.setText(Utils.getLocalizedString("History", prefs));
        emptyView.setText(Utils.getLocalizedString("Thereisnodatarecorded", prefs));
        // The adapter holds this same list instance, so responses change it in place instead of
        // assigning a new list.
        historyList = new ArrayList<>();

        adapter = new HistoryListAdapter(historyList, this);
        historyListView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request is sent on every resume, so returning to this screen always reloads the
        // history.
        RestClient restClient = new RestClient();
        loadingDialog.show();
        Call<CallbackHistoryTable> historyCall = restClient.getApiService()
                .getHistoryOneContact("GetHistoryOneContact",
                        Utils.decrypt(prefs.getString("token", "")),
                        App.instance.appName,
                        Utils.decrypt(prefs.getString("phoneNumber", "")),
                        Utils.decrypt(prefs.getString("email", "")));
        historyCall.enqueue(new Callback<CallbackHistoryTable>() {

            @Override
            public void onResponse(Call<CallbackHistoryTable> call, Response<CallbackHistoryTable> response) {
                loadingDialog.dismiss();
                if (response.isSuccessful()) {
                    CallbackHistoryTable callbackHistoryTable = response.body();
                    // Cleared before refilling so repeated resumes replace the entries instead of
                    // appending duplicates.
                    historyList.clear();
                    // A null table means no records: the list is hidden and the empty text shown,
                    // without notifying the adapter.
                    if (callbackHistoryTable.getTable() != null) {
                        historyList.addAll(callbackHistoryTable.getTable());
                        adapter.notifyDataSetChanged();
                        historyListView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        historyListView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // An unsuccessful HTTP status while connected closes the dialog and shows no
                    // message.
                    if (!NetworkState.instance.connected) {
                        ToastHelper.showResource(activity, R.string.error_poor_connectivity);
                    }
                }
            }

            @Override
            public void onFailure(Call<CallbackHistoryTable> call, Throwable t) {
                loadingDialog.dismiss();
                // Transport failures are reported only when offline; otherwise the screen keeps
                // its previous contents.
                if (!NetworkState.instance.connected) {
                    ToastHelper.showResource(activity, R.string.error_poor_connectivity);
                }
            }
        });
    }
}
