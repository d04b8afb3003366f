/*
 * Receives fingerprint authentication callbacks and reports each outcome with a long toast. On
 * success it hides the fingerprint dialog and its shadow overlay in the given activity, then
 * resumes login by calling checkSavedLogin. The context passed in must be a LoginActivity, because
 * the success path casts it; any other context throws ClassCastException there.
 */
package net.drarimex.bswh.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.Toast;

import net.drarimex.bswh.R;
import net.drarimex.bswh.activities.LoginActivity;
import net.drarimex.bswh.ui.LoadingDialog;

public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    public Context context;
    public Activity activity;

    public CancellationSignal cancellationSignal;

    public FingerprintHandler(Context context, Activity activity){
        this.context = context;
        this.activity = activity;
        new LoadingDialog(context);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        Toast.makeText(context,
                "Authentication error: " + errString,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationFailed() {
        Toast.makeText(context, "Authentication failed", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        Toast.makeText(context, "Authentication help: " + helpString, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        Toast.makeText(context, "Authentication succeeded", Toast.LENGTH_LONG).show();
        // Both dialog views are hidden before checkSavedLogin runs, so the login flow continues
        // with the overlay gone.
        activity.findViewById(R.id.dialog_fingerprint_content).setVisibility(View.GONE);
        activity.findViewById(R.id.shadow_fp_dialog_view).setVisibility(View.GONE);
        ((LoginActivity)context).checkSavedLogin();
    }
}
