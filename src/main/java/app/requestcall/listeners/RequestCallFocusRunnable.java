package app.requestcall.listeners;

import net.drarimex.bswh.activities.RequestCallActivity;
import net.drarimex.bswh.utils.Utils;

/**
 * Listener explizit für den Request Call
 */
public final class RequestCallFocusRunnable implements Runnable {

    /**
     * Activity in der das Layout liegt.
     */
    private final RequestCallActivity activity;

    /**
     * Konstruktor inklusive Activity in der das Layout liegt.
     *
     * @param activity Activity in der das Layout liegt.
     */
    public RequestCallFocusRunnable(RequestCallActivity activity) {
        this.activity = activity;
    }

    /**
     * Öffnet die Tastatur für das Eingabefeld der Telefonnummer.
     */
    @Override
    public void run() {
        Utils.showKeyboard(activity.context, activity.otherNumberEdit);
    }
}
