package app.requestcall.listeners;

import android.view.View;

import net.drarimex.bswh.activities.ViewAllActivity;

/**
 * Listener explizit für die ViewAllActivity.
 */
public final class ViewAllBackListener implements View.OnClickListener {

    /**
     * Activity in der das Layout liegt.
     */
    private final ViewAllActivity activity;

    /**
     * Konstruktor inklusive Activity in der das Layout liegt.
     *
     * @param activity Activity in der das Layout liegt.
     */
    public ViewAllBackListener(ViewAllActivity activity) {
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
