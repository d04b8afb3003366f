package app.requestcall.listeners;

import android.content.DialogInterface;

import net.drarimex.bswh.activities.SplashScreenActivity;

/**
 * Listener explizit für den Splash-Alert Dialog.
 */
public final class SplashDialogFinishListener implements android.content.DialogInterface.OnClickListener {

    /**
     * Activity in der das Layout liegt.
     */
    private final SplashScreenActivity activity;

    /**
     * Konstruktor inklusive Activity in der das Layout liegt.
     *
     * @param activity Activity in der das Layout liegt.
     */
    public SplashDialogFinishListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    /**
     * Muss die Activity beenden.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
