package app.requestcall.listeners;

import android.view.View;

import net.drarimex.bswh.activities.MainActivity;

/**
 * Listener explizit für die MainActivity
 */
public final class MainHideClickListener implements View.OnClickListener {

    /**
     * Activity in der das Layout liegt.
     */
    private final MainActivity activity;

    /**
     * Konstruktor inklusive Activity in der das Layout liegt.
     *
     * @param activity Activity in der das Layout liegt.
     */
    public MainHideClickListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Soll nur Toast-Ansicht Sichtbarkeit ändern.
     */
    @Override
    public void onClick(View view) {
        activity.toastLayout.setVisibility(View.GONE);
    }
}
