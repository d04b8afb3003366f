package app.requestcall.listeners;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import datetimepicker.DateTimePicker;

import net.drarimex.bswh.activities.RequestCallActivity;
import net.drarimex.bswh.utils.TimeHelper;

/**
 * Listener explizit für den Request Call
 */
public final class TimeFromSelectedListener implements DateTimePicker.OnDateSelectedListener {

    /**
     * Activity in der das Layout liegt.
     */
    private final RequestCallActivity activity;

    /**
     * @see Calendar
     */
    private final Calendar calendar;

    /**
     * Konstruktor inklusive Activity in der das Layout liegt.
     *
     * @param activity Activity in der das Layout liegt.
     * @param calendar @see Calendar
     */
    public TimeFromSelectedListener(RequestCallActivity activity, Calendar calendar) {
        this.activity = activity;
        this.calendar = calendar;
    }


    @Override
    public void onDateSelected(Date date) {
        calendar.setTime(date);

        // Soll beim Auswählen der Zeit Stunden/Minuten vergleichen & übernehmen aber auch anpassen.
        activity.hourFrom = calendar.get(Calendar.HOUR_OF_DAY);
        activity.minuteFrom = calendar.get(Calendar.MINUTE);
        activity.timeFromView.setText(TimeHelper.formatTime(activity.hourFrom, activity.minuteFrom));

        if (activity.hourFrom == activity.hourTo && activity.minuteFrom > activity.minuteTo) {
            activity.hourTo += 1;
            if (activity.hourTo > 23) {
                activity.hourTo = 23;
                activity.minuteTo = 59;
            }
            activity.timeToView.setText(String.format(Locale.US, "%02d:%02d", activity.hourTo, activity.minuteTo));
        } else if (activity.hourFrom > activity.hourTo || (activity.hourFrom == activity.hourTo && activity.minuteFrom == activity.minuteTo)) {
            activity.hourTo = activity.hourFrom + 1;
            activity.minuteTo = activity.minuteFrom;

            if (activity.hourTo >= 23) {
                activity.hourTo = 23;
                activity.minuteTo = 59;
            }

            activity.timeToView.setText(TimeHelper.formatTime(activity.hourTo, activity.minuteTo));
        }
    }
}
