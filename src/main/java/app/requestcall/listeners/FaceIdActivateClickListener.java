package app.requestcall.listeners;

import android.view.View;
import android.widget.Toast;

import net.drarimex.bswh.activities.LoginActivity;

/**
 * Listener explizit für die LoginActivity.
 */
public final class FaceIdActivateClickListener implements View.OnClickListener {

    /**
     * Activity in der das Layout liegt.
     */
    private final LoginActivity activity;

    /**
     * Konstruktor inklusive Activity in der das Layout liegt.
     *
     * @param activity Activity in der das Layout liegt.
     */
    public FaceIdActivateClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    /**
     * Muss Biometrie-Auth starten (sofern der Token gespeichert wurde, wenn nicht dann zeigt es
     * einen Toast an, dass der Nutzer sich anmelden muss).
     */
    @Override
    public void onClick(View view) {
        if (activity.token == null || activity.token.isEmpty()) {
            Toast.makeText(activity.context, "You have to login before activating FaceID/TouchID", Toast.LENGTH_SHORT).show();
            return;
        }

        activity.startBiometricAuth();
    }
}
