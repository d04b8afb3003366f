package net.drarimex.bswh.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import net.drarimex.bswh.App;
import net.drarimex.bswh.rest.RestClient;
import net.drarimex.bswh.utils.Utils;

/**
 * Cancel button handler: asks for confirmation, then sends the cancellation for the shown entry.
 */
public class HistoryDetailActivity$1 implements View.OnClickListener {
    public final HistoryDetailActivity detailActivity;

    public HistoryDetailActivity$1(HistoryDetailActivity detailActivity) {
        this.detailActivity = detailActivity;
    }

    @Override
    public void onClick(View view) {
        String alertMessage = "";
        String actionType = detailActivity.history.getActionType().toLowerCase();
        // Other action types get an empty message, but the buttons are only visible for these two.
        if (actionType.equals("callback")) {
            alertMessage = Utils.getLocalizedString("Doyoureallywanttocancelthecall", detailActivity.preferences);
        } else if (actionType.equals("techbar")) {
            alertMessage = Utils.getLocalizedString("DoYouReallyWantToCancelTheAppointment", detailActivity.preferences);
        }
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
                        // The stored token is encrypted and is decrypted before it is sent.
                        String token = Utils.decrypt(detailActivity.preferences.getString("token", ""));
                        String r_Language = detailActivity.history.getR_Language();
                        String location = detailActivity.history.getLocation();
                        String subject = detailActivity.history.getSubject();
                        String id = detailActivity.history.getId();
                        String currentTimestamp = Utils.getCurrentTimestamp();
                        String requestDateTime = detailActivity.history.getRequestDateTime();
                        // All three IDs default to the whole string. With three or more
                        // dash-separated parts they take the first three, and any further parts
                        // are dropped.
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
                        String userName = App.instance.userName;
                        String userEmail = App.instance.userEmail;
                        String userToken = App.instance.userToken;
                        // Shown before the request; HistoryDetailActivity$3 dismisses it on both
                        // of its paths.
                        detailActivity.loadingDialog.show();
                        new RestClient("https://www.service.example/api/nice/cancelScheduleCallback").getApiService()
                                .cancelCallbackNice(email, token, target, customer, userName, userEmail, userToken, subject,
                                        r_Language, location, currentTimestamp, accountID, contactID, requestDateTime, requestID, id)
                                .enqueue(new HistoryDetailActivity$3(detailActivity));
                    }
                })
                .setPositiveButton(Utils.getLocalizedString("No", detailActivity.preferences), null)
                .show();
    }
}
