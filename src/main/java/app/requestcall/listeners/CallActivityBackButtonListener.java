package app.requestcall.listeners;

import android.view.View;

import net.drarimex.bswh.activities.CallActivity;

/**
 * Listener explizit für die CallActivity.
 */
public final class CallActivityBackButtonListener implements View.OnClickListener {

    /**
     * Activity in der das Layout liegt.
     */
    private final CallActivity activity;

    /**
     * Konstruktor inklusive Activity in der das Layout liegt.
     *
     * @param activity Activity in der das Layout liegt.
     */
    public CallActivityBackButtonListener(CallActivity activity) {
        this.activity = activity;
    }

    /**
     * Muss Zurück zur vorigen Activity führen.
     */
    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
