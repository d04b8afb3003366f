package net.drarimex.bswh.activities;

import android.content.Intent;
import android.net.Uri;

import k.a0;
import k.d_2;
import k.f_2;

import net.drarimex.bswh.model.CallbackTalkAgentNice;
import net.drarimex.bswh.model.ServiceDefinition;

/**
 * Holds the activity and the chosen service. When b runs, it closes the loading dialog and opens
 * the dialer with the service's routing prefix.
 */
public class TalkAgentCallback implements f_2<CallbackTalkAgentNice> {

    public final CallActivity callActivity;
    public final ServiceDefinition serviceDefinition;

    public TalkAgentCallback(CallActivity callActivity, ServiceDefinition serviceDefinition) {
        this.callActivity = callActivity;
        this.serviceDefinition = serviceDefinition;
    }

    @Override
    public void b(d_2<CallbackTalkAgentNice> call, a0<CallbackTalkAgentNice> response) {
        callActivity.loadingDialog.dismiss();
        String number = serviceDefinition.getGVP_ROUTINGPREFIX();
        // ACTION_DIAL only prefills the number and the user still presses call, so no call
        // permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        callActivity.startActivity(intent);
    }

    @Override
    public void a(d_2<CallbackTalkAgentNice> call, Throwable t) {

    }
}
