package app.requestcall.listeners;

import android.graphics.Color;
import android.widget.CompoundButton;

import net.drarimex.bswh.activities.RequestCallActivity;
import net.drarimex.bswh.utils.Utils;

/**
 * Listener explizit für den Request Call
 */
public final class OtherNumberRadioCheckedListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Activity in der das Layout liegt.
     */
    private final RequestCallActivity activity;

    /**
     * Konstruktor inklusive Activity in der das Layout liegt.
     *
     * @param activity Activity in der das Layout liegt.
     */
    public OtherNumberRadioCheckedListener(RequestCallActivity activity) {
        this.activity = activity;
    }

    /**
     * Soll beim Umschalten die Nutzeroberfläche aktualisieren & Fokus auf das Eingabefeld für
     * die Telefonnummer geben.
     */
    @Override
    public void onCheckedChanged(CompoundButton view, boolean checked) {
        activity.otherNumberRadio.setChecked(checked);
        activity.mobileRadio.setChecked(!checked);

        activity.mobileRadio.setTextColor(0xFF9D9D9D);
        activity.otherNumberRadio.setTextColor(Color.BLACK);

        activity.otherNumberEdit.requestFocus();
        activity.otherNumberEdit.setSelection(activity.otherNumberEdit.getText().length());

        activity.otherNumberEdit.setEnabled(true);
        activity.countryCodePicker.setCcpClickable(true);

        Utils.showKeyboard(activity.context, activity.otherNumberEdit);
    }
}
