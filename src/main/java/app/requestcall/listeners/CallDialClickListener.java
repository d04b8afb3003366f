/*
 * When a subject is chosen in the activity's spinner, reports the call to the chosen service's
 * endpoint and then opens the phone dialer. User data comes from the activity's preferences, each
 * value passed through Utils.decrypt, plus app-wide values from App.instance. The request is
 * queued asynchronously with a TalkAgentCallback, so the dialer opens without waiting for the
 * server's answer. The loading dialog is shown here but not dismissed anywhere in this class.
 */
package app.requestcall.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import common.ui.ToastHelper;

import net.drarimex.bswh.App;
import net.drarimex.bswh.activities.CallActivity;
import net.drarimex.bswh.activities.TalkAgentCallback;
import net.drarimex.bswh.model.ServiceDefinition;
import net.drarimex.bswh.rest.ApiService;
import net.drarimex.bswh.rest.RestClient;
import net.drarimex.bswh.utils.Utils;

/**
 * Listener explizit für die CallActivity.
 */
public final class CallDialClickListener implements View.OnClickListener {

    /**
     * Activity in der das Layout liegt.
     */
    private final CallActivity activity;

    /**
     * Konstruktor inklusive Activity in der das Layout liegt.
     *
     * @param activity Activity in der das Layout liegt.
     */
    public CallDialClickListener(CallActivity activity) {
        this.activity = activity;
    }

    /**
     * Muss wenn ein Thema gewählt wurde einen Anruf an den Server melden (NiceCall)
     * & anschließend den Wähldialog öffnen.
     */
    @Override
    public void onClick(View view) {
        // check if subject is selected
        if (activity.subjectSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
            // With no selection, only a localized toast appears; nothing is sent and the dialer is
            // not opened.
            ToastHelper.showText(activity, Utils.getLocalizedString("Pleaseselectasubject", activity.prefs));
            return;
        }

        // show loading dialog
        activity.loadingDialog.show();

        // get info
        final ServiceDefinition serviceDefinition = activity.services.get(activity.subjectSpinner.getSelectedItemPosition());
        // Keys missing from the preferences default to "" before being decrypted.
        final String email = Utils.decrypt(activity.prefs.getString("email", ""));
        final String phone = Utils.decrypt(activity.prefs.getString("phoneNumber", ""));
        final String token = Utils.decrypt(activity.prefs.getString("token", ""));
        final String company = App.instance.appName;
        final String lang = Utils.decrypt(activity.prefs.getString("lang", ""));
        final String location = Utils.decrypt(activity.prefs.getString("location", ""));
        final String displayName = serviceDefinition.getDisplayName();

        // perform nice call
        RestClient restClient = new RestClient(serviceDefinition.getRoot() + serviceDefinition.getPath());
        // The base URL is the service's root joined directly with its path, so a separator must
        // already be part of one of them.
        ApiService serviceNiceCall = restClient.getApiService();
        serviceNiceCall.talkAgentNice(
                email,
                token,
                company,
                phone,
                lang,
                location,
                App.instance.osName,
                App.instance.osVersion,
                App.instance.appVersion,
                serviceDefinition.getGMS_Resource_Group(),
                displayName,
                serviceDefinition.getObjectId_trafficlight(),
                Utils.getCurrentTimestamp()
        ).enqueue(new TalkAgentCallback(activity, serviceDefinition));

        // This toast is shown right after queuing, while the request may still be running.
        ToastHelper.showText(activity, Utils.getLocalizedString("Dialingnumberpleasewait", activity.prefs));

        String gvpRoutingPrefix = serviceDefinition.getGVP_ROUTINGPREFIX();
        // ACTION_DIAL only fills the dialer with "tel:" plus the routing prefix; the user still
        // has to start the call.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + gvpRoutingPrefix)));
    }
}
