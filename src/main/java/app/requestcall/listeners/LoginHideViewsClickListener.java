package app.requestcall.listeners;

import android.view.View;

import net.drarimex.bswh.activities.LoginActivity;

/**
 * Listener explizit für die LoginActivity
 */
public final class LoginHideViewsClickListener implements View.OnClickListener {

    /**
     * Activity in der das Layout liegt.
     */
    private final LoginActivity activity;

    /**
     * Konstruktor inklusive Activity in der das Layout liegt.
     *
     * @param activity Activity in der das Layout liegt.
     */
    public LoginHideViewsClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    /**
     * Soll Ansichten verstecken.
     */
    @Override
    public void onClick(View v) {
        activity.fingerprintDialogContent.setVisibility(View.GONE);
        activity.shadowFpDialogView.setVisibility(View.GONE);
    }
}
