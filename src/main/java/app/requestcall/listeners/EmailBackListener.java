package app.requestcall.listeners;

import android.view.View;

import net.drarimex.bswh.activities.EmailActivity;

/**
 * Listener explizit für die EmailActivity.
 */
public final class EmailBackListener implements View.OnClickListener {

    /**
     * Activity in der das Layout liegt.
     */
    private final EmailActivity activity;

    /**
     * Konstruktor inklusive Activity in der das Layout liegt.
     *
     * @param activity Activity in der das Layout liegt.
     */
    public EmailBackListener(EmailActivity activity) {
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
