package app.requestcall.listeners;

import android.view.View;

import net.drarimex.bswh.activities.HistoryDetailActivity;

/**
 * Listener explizit für die HistoryDetailActivity.
 */
public final class HistoryDetailBackListener implements View.OnClickListener {

    /**
     * Activity in der das Layout liegt.
     */
    private final HistoryDetailActivity activity;

    /**
     * Konstruktor inklusive Activity in der das Layout liegt.
     *
     * @param activity Activity in der das Layout liegt.
     */
    public HistoryDetailBackListener(HistoryDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * Muss Zurück zur vorigen Activity führen.
     */
    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }

}
