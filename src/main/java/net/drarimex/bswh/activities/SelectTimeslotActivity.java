/*
 * Lets the user pick one callback time slot from a list passed in through the launching Intent,
 * then books a new callback or reschedules an existing one through the REST API. onCreate reads
 * the slot strings, their numeric slot ids, the phone number and an optional History entry, and
 * builds one unchecked SelectTimeslot per entry for the list adapter. The confirm listener is
 * expected to call requestCallback or rescheduleCallback. Both read the stored credentials, need
 * serviceDefinition to be set beforehand, and on success close the screen with result code 100.
 * The base activity's loading dialog is dismissed on every response and failure path.
 */
package net.drarimex.bswh.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import common.ui.ToastHelper;

import app.requestcall.listeners.HistoryDateTimeSetter;
import app.requestcall.listeners.TimeslotBackListener;
import app.requestcall.listeners.TimeslotConfirmClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import net.drarimex.bswh.App;
import net.drarimex.bswh.R;
import net.drarimex.bswh.activities.baseactivities.CheckTokenActivity;
import net.drarimex.bswh.adapters.SelectTimeslotAdapter;
import net.drarimex.bswh.model.CallbackRequestCallNice;
import net.drarimex.bswh.model.History;
import net.drarimex.bswh.model.SelectTimeslot;
import net.drarimex.bswh.model.ServiceDefinition;
import net.drarimex.bswh.rest.ApiService;
import net.drarimex.bswh.rest.RestClient;
import net.drarimex.bswh.utils.NetworkState;
import net.drarimex.bswh.utils.Utils;

public class SelectTimeslotActivity extends CheckTokenActivity {
    public static final int defaultCode = 0;
    public SharedPreferences preferences;
    public ListView dateList;
    public Context appContext;
    public TextView titleView;
    public TextView callbackTitle;
    public Button requestButton;
    /**
     * Starts at -1, which no list row can have, so the value stands for no selection.
     */
    public int selectedSlot = -1;
    /**
     * Slot ids run parallel to slotStrings: requestCallback sends the id at the same index as the
     * chosen row.
     */
    public ArrayList<Integer> slots;
    public ArrayList<String> dates;
    public ArrayList<SelectTimeslot> timeslots;
    /**
     * Raw "day*time" entries from the Intent, one list row each, kept in the same order.
     */
    public String[] slotStrings;
    public ServiceDefinition serviceDefinition;
    public String phoneNumber;
    public boolean isNice;
    public History history;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_timeslot);
        appContext = getApplicationContext();
        preferences = getSharedPreferences("BSWH", Context.MODE_PRIVATE);
        timeslots = new ArrayList<>();

        slots = getIntent().getIntegerArrayListExtra("slots");
        slotStrings = getIntent().getStringArrayExtra("array");
        dates = getIntent().getStringArrayListExtra("dates");
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        // An absent or empty phoneNumber extra falls back to the decrypted value stored under
        // "phoneNumber".
        if (phoneNumber == null || phoneNumber.isEmpty())
            phoneNumber = Utils.decrypt(preferences.getString("phoneNumber", ""));
        // This is null when no "history" extra is passed, but rescheduleCallback reads it without
        // a check, so that path needs it present.
        history = (History) getIntent().getSerializableExtra("history");

        dateList = findViewById(R.id.lv_dates);
        requestButton = findViewById(R.id.btn_request_callback);
        titleView = findViewById(R.id.toolbar_title);
        callbackTitle = findViewById(R.id.tv_callback_title);
        findViewById(R.id.toolbar_back).setOnClickListener(new TimeslotBackListener(this));
        requestButton.setOnClickListener(new TimeslotConfirmClickListener(this));
        titleView.setText(Utils.getLocalizedString("Selecttimeslot", preferences));
        callbackTitle.setText(Utils.getLocalizedString("Pleaseselectatimeslot", preferences));
        requestButton.setText(Utils.getLocalizedString("Requestacall", preferences));
        isNice = getIntent().getBooleanExtra("isNice", false);

        // Each entry is split on a literal asterisk, escaped because * is a regex quantifier:
        // "A*B" gives day "A" and time "B". An entry without an asterisk has no parts[1] and
        // throws, and any text after a second asterisk is dropped.
        for (String date : slotStrings) {
            String[] parts = date.split("\\*");
            SelectTimeslot timeslot = new SelectTimeslot();
            timeslot.setDay(parts[0]);
            timeslot.setTime(parts[1]);
            timeslot.setChecked(false);
            timeslots.add(timeslot);
        }
        SelectTimeslotAdapter adapter = new SelectTimeslotAdapter(this, timeslots);
        dateList.setAdapter(adapter);
    }

    /**
     * Books a new callback for the row at index selectedTimeslot. The date must match
     * yyyy-MM-dd'T'HH:mm:ss and is sent in the second pattern, which adds milliseconds and a
     * literal Z. The base URL is serviceDefinition's root plus path, so serviceDefinition must be
     * non-null here.
     */
    public final void requestCallback(String date, int selectedTimeslot) {
        String token = Utils.decrypt(preferences.getString("token", ""));
        String email = Utils.decrypt(preferences.getString("email", ""));
        String lang = Utils.decrypt(preferences.getString("lang", ""));
        String loc = Utils.decrypt(preferences.getString("location", ""));
        String gateName = serviceDefinition.getDisplayName();
        String formattedDate = Utils.convertDateFormat(date, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        ApiService apiService = new RestClient(serviceDefinition.getRoot() + serviceDefinition.getPath()).getApiService();
        // Current time in GMT, sent along with the request
        SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        timestampFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
        // The slot id sent is slots.get(selectedTimeslot), not the row text, so selectedTimeslot
        // must be a valid index into slots or this throws before any request is queued.
        Call<CallbackRequestCallNice> callbackRequestCall = apiService.requestACallNice(email, token, phoneNumber, App.instance.appName,
                formattedDate, gateName, App.instance.osName, App.instance.osVersion, App.instance.appVersion,
                serviceDefinition.getGMS_Resource_Group(), lang, loc,
                timestampFormat.format(new Date()), serviceDefinition.getObjectId_trafficlight(),
                String.valueOf(slots.get(selectedTimeslot)));

        // The response is handled asynchronously, and the method returns as soon as the call is
        // queued.
        callbackRequestCall.enqueue(new Callback<CallbackRequestCallNice>() {
            @Override
            public void onResponse(Call<CallbackRequestCallNice> call, Response<CallbackRequestCallNice> response) {
                CallbackRequestCallNice body = response.body();
                if (body != null) {
                    // A missing payload or a non-null msg marks a failure. Code 410 means no slots
                    // are free and gets its own message, and any other code shows the generic error.
                    if (body.getPayload() == null || body.getPayload().getMsg() != null) {
                        loadingDialog.dismiss();
                        if (body.getPayload() != null && body.getPayload().getCode() == 410)
                            ToastHelper.showText(appContext, Utils.getLocalizedString("Sorrytherearecurrentlynoavailabletimeslots", preferences));
                        else
                            ToastHelper.showResource(appContext, R.string.error);
                    } else {
                        loadingDialog.dismiss();
                        // Only a payload whose msg is null counts as success.
                        finishWithDone();
                    }
                } else {
                    // With no body the dialog closes and the generic error is shown.
                    loadingDialog.dismiss();
                    ToastHelper.showResource(appContext, R.string.error);
                }
            }

            @Override
            public void onFailure(Call<CallbackRequestCallNice> call, Throwable throwable) {
                loadingDialog.dismiss();
                // The toast depends on NetworkState: a connected device gets the generic error,
                // any other gets the poor-connectivity message.
                if (NetworkState.instance.connected)
                    ToastHelper.showResource(appContext, R.string.error);
                else
                    ToastHelper.showResource(appContext, R.string.error_poor_connectivity);
            }
        });
    }

    /**
     * Hands result code 100 with the extra done=true back to the caller before closing.
     */
    private void finishWithDone() {
        setResult(100, new Intent().putExtra("done", true));
        finish();
    }

    /**
     * Reschedules the callback described by history, so history and serviceDefinition must both be
     * non-null. Unlike requestCallback, it posts to a fixed endpoint under serviceDefinition's
     * root. It takes email, target, customer, message, language and location from the History
     * entry rather than from preferences.
     */
    public final void rescheduleCallback(String date) {
        String token = Utils.decrypt(preferences.getString("token", ""));
        String gateName = history.getSubject();

        String gmsContract;
        String customerId;
        String interactionId;
        String genesysRequestId = history.getGenesysRequestID();
        // The request ID is expected to hold three dash-separated parts; otherwise it is sent whole
        String[] parts = genesysRequestId.split("-");
        // With "a-b-c", interactionId is "a", gmsContract is "b" and customerId is "c"; a fourth
        // or later part is ignored.
        if (parts.length > 2) {
            gmsContract = parts[1];
            interactionId = parts[0];
            customerId = parts[2];
        } else {
            gmsContract = genesysRequestId;
            interactionId = genesysRequestId;
            customerId = genesysRequestId;
        }
        String callBackID = history.getId();

        String formattedDate = Utils.convertDateFormat(date, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        ApiService apiService = new RestClient(serviceDefinition.getRoot() + "/api/nice/rescheduleCallback").getApiService();
        Call<CallbackRequestCallNice> callbackRequestCall = apiService.rescheduleCallbackNice(
                history.getEmail(), token, history.getTarget(), history.getCustomer(), formattedDate,
                gateName, App.instance.osName, App.instance.osVersion, App.instance.appVersion,
                history.getMsgContent(), history.getR_Language(), history.getLocation(),
                Utils.getCurrentTimestamp(), gmsContract, interactionId, customerId, callBackID);

        callbackRequestCall.enqueue(new Callback<CallbackRequestCallNice>() {
            @Override
            public void onResponse(Call<CallbackRequestCallNice> call, Response<CallbackRequestCallNice> response) {
                CallbackRequestCallNice body = response.body();
                // A null body or a null payload is handled the same as a failure message.
                if (body != null && body.getPayload() != null) {
                    if (body.getPayload().getMsg() == null) {
                        Handler handler = new Handler(getMainLooper());
                        Runnable runnable;
                        // The setter updates this activity's history entry.
                        runnable = new HistoryDateTimeSetter(SelectTimeslotActivity.this, date);
                        // The history update runs three seconds later on the main thread, after
                        // finishWithDone has already finished this activity.
                        handler.postDelayed(runnable, 3000L);
                        finishWithDone();
                    } else {
                        ToastHelper.showResource(appContext, R.string.error);
                    }
                } else {
                    ToastHelper.showResource(appContext, R.string.error);
                }
                // The dialog is dismissed after every branch, including the success path that
                // already called finish().
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<CallbackRequestCallNice> call, Throwable throwable) {
                loadingDialog.dismiss();
                if (NetworkState.instance.connected)
                    ToastHelper.showResource(appContext, R.string.error);
                else
                    ToastHelper.showResource(appContext, R.string.error_poor_connectivity);
            }
        });
    }
}
