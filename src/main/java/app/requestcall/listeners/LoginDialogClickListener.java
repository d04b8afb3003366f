package app.requestcall.listeners;

import android.content.DialogInterface;

import net.drarimex.bswh.activities.LoginActivity;

/**
 * Listener explizit für die LoginActivity.
 */
public final class LoginDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Gemeinsame Instanz des Listeners.
     */
    public static final LoginDialogClickListener INSTANCE = new LoginDialogClickListener();

    /**
     * Liest nur LoginActivity.INITIAL_STATE_CODE; sonst geschieht nichts.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        int state = LoginActivity.INITIAL_STATE_CODE;
    }
}
