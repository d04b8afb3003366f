package app.requestcall.listeners;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import net.drarimex.bswh.activities.PasswordActivity;
import net.drarimex.bswh.utils.Utils;

/**
 * Listener explizit für die PasswordActivity
 */
public final class PasswordEditorActionListener implements TextView.OnEditorActionListener {

    /**
     * Activity in der das Layout liegt.
     */
    private final PasswordActivity activity;

    /**
     * Konstruktor inklusive Activity in der das Layout liegt.
     *
     * @param activity Activity in der das Layout liegt.
     */
    public PasswordEditorActionListener(PasswordActivity activity) {
        this.activity = activity;
    }

    /**
     * Soll wenn "Done" gedrückt wurde, das Keyboard schließen (falls eine Ansicht den Fokus hat)
     * und danach die Passwort Anmeldung initiieren.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (activity.getCurrentFocus() != null)
                Utils.hideKeyboard(activity.context, v);

            activity.login();
            handled = true;
        }
        return handled;
    }

}
