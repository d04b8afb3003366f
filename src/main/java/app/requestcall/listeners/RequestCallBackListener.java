package app.requestcall.listeners;

import android.view.View;

import net.drarimex.bswh.activities.RequestCallActivity;

/**
 * Listener explizit für den Request Call.
 */
public final class RequestCallBackListener implements View.OnClickListener {

    /**
     * Activity in der das Layout liegt.
     */
    private final RequestCallActivity activity;

    /**
     * Konstruktor inklusive Activity in der das Layout liegt.
     *
     * @param activity Activity in der das Layout liegt.
     */
    public RequestCallBackListener(RequestCallActivity activity) {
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
