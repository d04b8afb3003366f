package app.requestcall.listeners;

import android.content.DialogInterface;

/**
 * Listener explizit für die LoginActivity.
 */
public final class LoginDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Gemeinsame Instanz des Listeners.
     */
    public static final LoginDialogClickListener INSTANCE = new LoginDialogClickListener();

    /**
     * Es geschieht nichts.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
