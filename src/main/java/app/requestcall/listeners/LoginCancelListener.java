package app.requestcall.listeners;

import android.os.CancellationSignal;

import net.drarimex.bswh.activities.LoginActivity;

/**
 * Listener explizit für die LoginActivity.
 */
public final class LoginCancelListener implements CancellationSignal.OnCancelListener {

    /**
     * Gemeinsame Instanz des Listeners.
     */
    public static final LoginCancelListener INSTANCE = new LoginCancelListener();

    /**
     * Liest nur LoginActivity.INITIAL_STATE_CODE; sonst geschieht nichts.
     */
    @Override
    public void onCancel() {
        int state = LoginActivity.INITIAL_STATE_CODE;
    }
}
