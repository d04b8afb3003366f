package app.requestcall.listeners;

import android.view.View;

import java.util.Calendar;
import java.util.Date;

import datetimepicker.DateTimePicker;

import net.drarimex.bswh.activities.RequestCallActivity;
import net.drarimex.bswh.utils.Utils;

/**
 * Listener explizit für den Request Call
 */
public final class TimeToClickListener implements View.OnClickListener {

    /**
     * Activity in der das Layout liegt.
     */
    private final RequestCallActivity activity;

    /**
     * Konstruktor inklusive Activity in der das Layout liegt.
     *
     * @param activity Activity in der das Layout liegt.
     */
    public TimeToClickListener(RequestCallActivity activity) {
        this.activity = activity;
    }

    /**
     * Soll die aktuellen Zeitpunkte setzen & den Timepicker öffnen (Callback @see TimeToSelectedListener).
     */
    @Override
    public void onClick(View view) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, activity.hourTo);
        calendar.set(Calendar.MINUTE, activity.minuteTo);

        activity.clearPhoneInput();

        Date time = calendar.getTime();
        String title = Utils.getLocalizedString("Selecttime", activity.preferences);
        TimeToSelectedListener listener = new TimeToSelectedListener(activity, calendar);

        // open the time picker
        DateTimePicker picker = new DateTimePicker(activity.context);
        picker.title = title;
        picker.listener = listener;
        picker.minutesStep = 30;
        picker.defaultDate = time;
        picker.displayHours = true;
        picker.displayMinutes = true;
        picker.display();
    }
}
