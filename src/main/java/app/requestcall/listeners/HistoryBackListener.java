package app.requestcall.listeners;

import android.view.View;

import net.drarimex.bswh.activities.HistoryActivity;

/**
 * Listener explizit für die HistoryActivity
 */
public final class HistoryBackListener implements View.OnClickListener {

    /**
     * Activity in der das Layout liegt.
     */
    private final HistoryActivity activity;

    /**
     * Konstruktor inklusive Activity in der das Layout liegt.
     *
     * @param activity Activity in der das Layout liegt.
     */
    public HistoryBackListener(HistoryActivity activity) {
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
