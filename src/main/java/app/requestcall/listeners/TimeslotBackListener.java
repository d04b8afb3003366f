package app.requestcall.listeners;

import android.view.View;

import net.drarimex.bswh.activities.SelectTimeslotActivity;

/**
 * Listener explizit für die SelectTimeslotActivity.
 */
public final class TimeslotBackListener implements View.OnClickListener {

    /**
     * Activity in der das Layout liegt.
     */
    private final SelectTimeslotActivity activity;

    /**
     * Konstruktor inklusive Activity in der das Layout liegt.
     *
     * @param activity Activity in der das Layout liegt.
     */
    public TimeslotBackListener(SelectTimeslotActivity activity) {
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
