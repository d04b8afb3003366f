package app.requestcall.listeners;

import android.os.CancellationSignal;

/**
 * Listener explizit für die LoginActivity.
 */
public final class LoginCancelListener implements CancellationSignal.OnCancelListener {

    /**
     * Gemeinsame Instanz des Listeners.
     */
    public static final LoginCancelListener INSTANCE = new LoginCancelListener();

    /**
     * Es geschieht nichts.
     */
    @Override
    public void onCancel() {
    }
}
