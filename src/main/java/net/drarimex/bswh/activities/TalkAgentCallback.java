/*
 * Completes a talk-agent request made from CallActivity. Any HTTP response, successful or not,
 * opens the dialer, while a transport failure shows an error toast that depends on connectivity.
 */
package net.drarimex.bswh.activities;

import android.content.Intent;
import android.net.Uri;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import common.ui.ToastHelper;

import net.drarimex.bswh.R;
import net.drarimex.bswh.model.CallbackTalkAgentNice;
import net.drarimex.bswh.model.ServiceDefinition;
import net.drarimex.bswh.utils.NetworkState;

/**
 * Holds the activity and the chosen service. When onResponse runs, it closes the loading dialog and opens
 * the dialer with the service's routing prefix.
 */
public class TalkAgentCallback implements Callback<CallbackTalkAgentNice> {

    public final CallActivity callActivity;
    public final ServiceDefinition serviceDefinition;

    public TalkAgentCallback(CallActivity callActivity, ServiceDefinition serviceDefinition) {
        this.callActivity = callActivity;
        this.serviceDefinition = serviceDefinition;
    }

    @Override
    public void onResponse(Call<CallbackTalkAgentNice> call, Response<CallbackTalkAgentNice> response) {
        // Neither the response body nor its status is read; the number comes only from the service
        // chosen at construction.
        callActivity.loadingDialog.dismiss();
        String number = serviceDefinition.getGVP_ROUTINGPREFIX();
        // ACTION_DIAL opens the dialer with the number filled in but places no call, so no call
        // permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        callActivity.startActivity(intent);
    }

    @Override
    public void onFailure(Call<CallbackTalkAgentNice> call, Throwable t) {
        callActivity.loadingDialog.dismiss();
        // Connected means the request itself failed, giving the generic error; otherwise the
        // poor-connectivity message is shown.
        if (NetworkState.instance.connected)
            ToastHelper.showResource(callActivity, R.string.error);
        else
            ToastHelper.showResource(callActivity, R.string.error_poor_connectivity);
    }
}
