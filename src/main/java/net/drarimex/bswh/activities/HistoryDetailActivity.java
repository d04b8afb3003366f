/*
 * Shows one history entry taken from the intent and lets the user cancel or reschedule it.
 * onCreate fills the views from the History object. It converts request times to local time.
 * Callbacks and tech bar visits get a start–end range, plus the action buttons while still
 * pending; other types get only a start time. The nested listeners keep the activity and read its
 * history, preferences and views. Cancelling runs through a confirmation dialog, a REST call and
 * CancelCallback, which finishes the activity on success.
 */
package net.drarimex.bswh.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.requestcall.listeners.HistoryDetailBackListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import common.ui.ToastHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import net.drarimex.bswh.App;
import net.drarimex.bswh.R;
import net.drarimex.bswh.activities.baseactivities.CheckTokenActivity;
import net.drarimex.bswh.model.CallbackCancelNice;
import net.drarimex.bswh.model.History;
import net.drarimex.bswh.rest.RestClient;
import net.drarimex.bswh.utils.NetworkState;
import net.drarimex.bswh.utils.Utils;

public class HistoryDetailActivity extends CheckTokenActivity {
    public LinearLayout requestedOnLayout;
    public LinearLayout buttonsLayout;
    public Button cancelButton;
    public Button rescheduleButton;

    public TextView subjectText;
    public TextView locationText;
    public TextView dateText;
    public TextView timeText;
    public TextView phoneText;
    public TextView requestedDateText;
    public TextView requestedOnText;
    public TextView titleText;
    public TextView toolbarTitle;
    /**
     * Opened from the private "BSWH" preferences file; it is passed to every
     * Utils.getLocalizedString call here and holds the stored token sent when cancelling.
     */
    public SharedPreferences preferences;
    public Context appContext;

    public static final int NONE = 0;

    /**
     * Read once in onCreate; the listeners and CancelCallback read its fields later, when buttons
     * are pressed or the response arrives.
     */
    public History history;
    /**
     * Same object as this; RescheduleClickListener uses it as the context of the reschedule
     * intent.
     */
    public Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail);
        activity = this;
        appContext = getApplicationContext();
        preferences = getSharedPreferences("BSWH", Context.MODE_PRIVATE);
        // The entry arrives as a Serializable extra; RescheduleClickListener passes the same
        // object on under the same key when rescheduling.
        history = (History) getIntent().getSerializableExtra("history");

        // The title view is looked up inside the toolbar rather than in the whole layout.
        toolbarTitle = ((Toolbar) findViewById(R.id.toolbar)).findViewById(R.id.toolbar_title);
        requestedOnLayout = findViewById(R.id.ll_requested_on);
        buttonsLayout = findViewById(R.id.ll_buttons);
        rescheduleButton = findViewById(R.id.btn_history_edit);
        cancelButton = findViewById(R.id.btn_history_cancel);

        subjectText = findViewById(R.id.tv_subject);
        locationText = findViewById(R.id.tv_location);
        dateText = findViewById(R.id.tv_date_info);
        timeText = findViewById(R.id.tv_time_info);
        phoneText = findViewById(R.id.tv_phone_info);
        requestedDateText = findViewById(R.id.tv_date_requested);
        requestedOnText = findViewById(R.id.tv_requested_on);
        titleText = findViewById(R.id.history_title);
        findViewById(R.id.toolbar_back).setOnClickListener(new HistoryDetailBackListener(this));

        cancelButton.setOnClickListener(new CancelClickListener(this));

        rescheduleButton.setOnClickListener(new RescheduleClickListener(this));

        // Every action-type branch below sets toolbarTitle again, replacing this value whenever
        // the history entry is filled in.
        String title = "";
        if (getIntent().hasExtra("title")) {
            title = (String) getIntent().getExtras().get("title");
            toolbarTitle.setText(title);
        }

        // Three-letter month, two-digit day, a dot and the year; the substring below relies on
        // this fixed width.
        String datePattern = "MMM dd. yyyy";

        // A CANCELLED status, in any letter case, labels the row as the cancellation time; every
        // other status labels it as the request time.
        if (history.getStatus().equalsIgnoreCase("CANCELLED")) {
            requestedOnText.setText(Utils.getLocalizedString("Cancelledon", preferences));
        }
        else {
            requestedOnText.setText(Utils.getLocalizedString("Requestedon", preferences));
        }

        rescheduleButton.setText(Utils.getLocalizedString("Reschedule", preferences));
        cancelButton.setText(Utils.getLocalizedString("Cancel", preferences));

        if (history != null) {
            subjectText.setText(history.getSubject());
            locationText.setText(history.getLocation());

            String startDate = "";
            // The raw request time is converted twice: once in the full pattern, from which the
            // clock time and end time are cut, and once in datePattern for the date label.
            String requestedStartTime = history.getRequestDateTime();
            String startDateTime = Utils.convertDateToLocal(requestedStartTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
            startDate = Utils.convertDateToLocal(requestedStartTime, "yyyy-MM-dd HH:mm:ss", datePattern + " HH:mm:ss");
            // Keeps the date part of datePattern: a three-letter month gives 12 characters
            // plus the separating space.
            startDate = startDate.substring(0, 13);
            // Characters 11 up to the last three of a "yyyy-MM-dd HH:mm:ss" string are hours and
            // minutes, e.g. "yyyy-MM-dd 14:30:00" gives "14:30".
            String startTime = startDateTime.substring(11, startDateTime.length() - 3);

            // Parses and formats in the device time zone, the same zone as the already converted
            // local string, so adding the duration does not shift the hour.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getDefault());

             String actionType = history.getActionType().toLowerCase();
             // Only callbacks and tech bar visits get a requested-on row, a time range and the
             // action buttons.
             if(actionType.equals("callback") || actionType.equals("techbar")) {
                 requestedOnLayout.setVisibility(View.VISIBLE);

                 String currentDateTime = Utils.getCurrentTimestamp();
                 // Buttons stay hidden for cancelled entries, status "0", and entries whose raw
                 // request time is not after the current timestamp; this is a plain string
                 // comparison, so it orders times correctly only when both strings share one
                 // fixed-width pattern.
                 if(history.getStatus().equals("CANCELLED") || history.getStatus().equals("0") ||
                    history.getRequestDateTime().compareTo(currentDateTime) <= 0) {
                         buttonsLayout.setVisibility(View.GONE);
                 }
                 else {
                     buttonsLayout.setVisibility(View.VISIBLE);
                 }

                 if(actionType.equals("callback")) {
                     toolbarTitle.setText(Utils.getLocalizedString("Requestacall", preferences));
                 }
                 else {
                     toolbarTitle.setText(Utils.getLocalizedString("ScheduleWithTechBar", preferences));
                 }

                 try {
                     Date date = dateFormat.parse(startDateTime);
                     // Tech bar appointments last 30 minutes, callbacks 15
                     int duration = actionType.toLowerCase().equals("techbar") ? 30 : 15;
                     // Example: a callback starting at 14:30 gets 14:30 plus 15 × 60000 ms, so the
                     // label reads "14:30 - 14:45"; a tech bar visit at the same time reads "14:30
                     // - 15:00".
                     date.setTime(date.getTime() + duration * 60000);
                     String endTimeStr = dateFormat.format(date);
                     String endTime = endTimeStr.substring(11, startDateTime.length() - 3);
                     timeText.setText(startTime + " - " + endTime);
                 } catch (ParseException e) {
                     e.printStackTrace();
                 }
             }
            else if(actionType.equalsIgnoreCase("chat")) {
                 toolbarTitle.setText(Utils.getLocalizedString("Chatwithanagent", preferences));
                 titleText.setText(Utils.getLocalizedString("Chatwithanagent", preferences) + ":");
                 requestedOnLayout.setVisibility(View.GONE);
                 buttonsLayout.setVisibility(View.GONE);
                 timeText.setText(startTime);
             }
             else {
                 toolbarTitle.setText(Utils.getLocalizedString("Talkwithanagent", preferences));
                 titleText.setText(Utils.getLocalizedString("Talkwithanagent", preferences) + ":");
                 requestedOnLayout.setVisibility(View.GONE);
                 buttonsLayout.setVisibility(View.GONE);
                 timeText.setText(startTime);
             }

            // The date label begins with the month name, which Utils.capitalize is applied to.
            dateText.setText(Utils.capitalize(startDate));
            phoneText.setText(history.getTarget());

            String deviceDateTime = "";

            // The requested-on row prefers the device time of the request and falls back to the
            // request time when the device time is empty.
            deviceDateTime = (!history.getDeviceDatetime().isEmpty()) ? history.getDeviceDatetime() : history.getRequestDateTime();

            // Shown in 12-hour form with an AM/PM marker, unlike the 24-hour time range above.
            String requestedDate = Utils.convertDateToLocal(deviceDateTime, "yyyy-MM-dd HH:mm:ss", "MMM dd. yyyy hh:mm a");
            requestedDateText.setText(" " + Utils.capitalize(requestedDate));
        }
    }

    /**
     * Asks for confirmation, then sends the cancel request for the activity's history entry.
     */
    public static class CancelClickListener implements View.OnClickListener {
        public final HistoryDetailActivity detailActivity;

        public CancelClickListener(HistoryDetailActivity detailActivity) {
            this.detailActivity = detailActivity;
        }

        @Override
        public void onClick(View view) {
            // The message is set only for callbacks and tech bar visits, the only types whose
            // buttons are made visible; any other type gets an empty message.
            String alertMessage = "";
            String actionType = detailActivity.history.getActionType().toLowerCase();
            if (actionType.equals("callback")) {
                alertMessage = Utils.getLocalizedString("Doyoureallywanttocancelthecall", detailActivity.preferences);
            } else if (actionType.equals("techbar")) {
                alertMessage = Utils.getLocalizedString("DoYouReallyWantToCancelTheAppointment", detailActivity.preferences);
            }
            // The confirming "Yes" label sits on the negative button, which carries the cancel
            // request; "No" is the positive button with no listener, so it only closes the dialog.
            new AlertDialog.Builder(detailActivity)
                    .setTitle(Utils.getLocalizedString("Alert", detailActivity.preferences))
                    .setMessage(alertMessage)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setNegativeButton(Utils.getLocalizedString("Yes", detailActivity.preferences), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            String email = detailActivity.history.getEmail();
                            String target = detailActivity.history.getTarget();
                            String customer = detailActivity.history.getCustomer();
                            // The stored token is read from preferences and passed through
                            // Utils.decrypt before it is sent.
                            String token = Utils.decrypt(detailActivity.preferences.getString("token", ""));
                            String r_Language = detailActivity.history.getR_Language();
                            String location = detailActivity.history.getLocation();
                            String subject = detailActivity.history.getSubject();
                            String id = detailActivity.history.getId();
                            String currentTimestamp = Utils.getCurrentTimestamp();
                            String requestDateTime = detailActivity.history.getRequestDateTime();
                            // Example: an ID "A-B-C" gives requestID A, accountID B and contactID
                            // C; anything after a third dash is dropped, and with fewer than three
                            // parts all three fields carry the whole ID.
                            String[] parts = detailActivity.history.getGenesysRequestID().split("-");
                            String requestID = detailActivity.history.getGenesysRequestID();
                            String accountID = detailActivity.history.getGenesysRequestID();
                            String contactID = detailActivity.history.getGenesysRequestID();
                            // The Genesys ID is split into its parts only when all three are present
                            if (parts.length > 2) {
                                requestID = parts[0];
                                accountID = parts[1];
                                contactID = parts[2];
                            }
                            // Device and app details come from the App singleton and are sent
                            // along with the request.
                            String osName = App.instance.osName;
                            String osVersion = App.instance.osVersion;
                            String appVersion = App.instance.appVersion;
                            // Shown before the request; CancelCallback dismisses it on both
                            // of its paths.
                            detailActivity.loadingDialog.show();
                            // The call runs asynchronously; Retrofit delivers its result to
                            // CancelCallback on the Android main thread, so the handler can touch
                            // views and dialogs.
                            new RestClient("https://www.service.example/api/nice/cancelScheduleCallback").getApiService()
                                    .cancelCallbackNice(email, token, target, customer, osName, osVersion, appVersion, subject,
                                            r_Language, location, currentTimestamp, accountID, contactID, requestDateTime, requestID, id)
                                    .enqueue(new CancelCallback(detailActivity));
                        }
                    })
                    .setPositiveButton(Utils.getLocalizedString("No", detailActivity.preferences), null)
                    .show();
        }
    }

    /**
     * Opens RequestCallActivity to reschedule a callback; a click on a tech bar or other entry
     * does nothing.
     */
    public static class RescheduleClickListener implements View.OnClickListener {
        public final HistoryDetailActivity detailActivity;

        public RescheduleClickListener(HistoryDetailActivity detailActivity) {
            this.detailActivity = detailActivity;
        }

        @Override
        public void onClick(View view) {
            if (detailActivity.history.getActionType().toLowerCase().equals("callback")) {
                detailActivity.rescheduleButton.setText(Utils.getLocalizedString("Reschedule", detailActivity.preferences));
                Intent intent = new Intent(detailActivity.activity, RequestCallActivity.class);
                // This activity is not finished, so leaving the request screen returns here.
                intent.putExtra("history", detailActivity.history);
                intent.putExtra("serviceType", detailActivity.history.getActionType());
                detailActivity.startActivity(intent);
            }
        }
    }

    /**
     * Response handler for the cancel request started in CancelClickListener.
     */
    public static class CancelCallback implements Callback<CallbackCancelNice> {
        public final HistoryDetailActivity detailActivity;

        public CancelCallback(HistoryDetailActivity detailActivity) {
            this.detailActivity = detailActivity;
        }

        @Override
        public void onFailure(Call<CallbackCancelNice> call, Throwable t) {
            // With no connection reported by NetworkState the user sees the poor-connectivity
            // resource text, otherwise a localized cannot-be-cancelled message.
            Context context = detailActivity.appContext;
            if (!NetworkState.instance.connected) {
                ToastHelper.showResource(context, R.string.error_poor_connectivity);
            } else {
                ToastHelper.showText(detailActivity, Utils.getLocalizedString("RequestCannotBeCancelled", detailActivity.preferences));
            }
            // The loading dialog shown before the request is dismissed on failure too.
            detailActivity.loadingDialog.dismiss();
        }

        @Override
        public void onResponse(Call<CallbackCancelNice> call, Response<CallbackCancelNice> response) {
            // Success needs a body with a payload whose msg is null; a non-null msg, a missing
            // payload or a missing body all count as failure.
            if (response.body() != null && response.body().getPayload() != null && response.body().getPayload().getMsg() == null) {
                if (detailActivity.history.getActionType().toLowerCase().equals("techbar")) {
                    ToastHelper.showText(detailActivity, Utils.getLocalizedString("YourAppointmentNowCancelled", detailActivity.preferences));
                } else if (detailActivity.history.getActionType().toLowerCase().equals("callback")) {
                    ToastHelper.showText(detailActivity, Utils.getLocalizedString("Yourservicerequestisnowcancelled", detailActivity.preferences));
                }
                // The screen closes only on success, so after an error the user stays here and can
                // try again.
                detailActivity.finish();
            } else {
                ToastHelper.showText(detailActivity, Utils.getLocalizedString("Anerroroccurredpleasetryagainlater", detailActivity.preferences));
            }
            detailActivity.loadingDialog.dismiss();
        }
    }
}
