package app.requestcall.listeners;

import android.widget.CompoundButton;

import net.drarimex.bswh.activities.LoginActivity;

/**
 * Listener explizit für die LoginActivity.
 */
public final class FingerprintToggleListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Activity in der das Layout liegt.
     */
    private final LoginActivity activity;

    /**
     * Konstruktor inklusive Activity in der das Layout liegt.
     *
     * @param activity Activity in der das Layout liegt.
     */
    public FingerprintToggleListener(LoginActivity activity) {
        this.activity = activity;
    }

    /**
     * Soll die Biometriedaten Auswahl speichern.
     */
    @Override
    public void onCheckedChanged(CompoundButton view, boolean checked) {
        activity.prefs.edit().putBoolean("fingerprint", checked).commit();
    }
}
