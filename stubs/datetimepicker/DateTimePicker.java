/*
 * Stand-in for a date-and-time picker dialog library that no registry here serves (the request-a-
 * callback screen picks its time window with it). Only what the callers use, done with Android's own
 * TimePickerDialog: a title, a default time, a minute step, hours and minutes, and a listener that
 * gets the chosen time as a Date.
 */
package datetimepicker;

import android.app.TimePickerDialog;
import android.content.Context;

import java.util.Calendar;
import java.util.Date;

public class DateTimePicker {

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }

    private final Context context;
    public String title;
    public Date defaultDate = new Date();
    public int minutesStep = 1;
    public boolean displayHours;
    public boolean displayMinutes;
    public OnDateSelectedListener listener;

    public DateTimePicker(Context context) {
        this.context = context;
    }

    /** Opens the dialog on the default time; a hidden field keeps its default, minutes snap down to the step. */
    public void display() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(defaultDate);
        TimePickerDialog dialog = new TimePickerDialog(context, (view, hour, minute) -> {
            if (displayHours) calendar.set(Calendar.HOUR_OF_DAY, hour);
            if (displayMinutes) calendar.set(Calendar.MINUTE, minute / minutesStep * minutesStep);
            if (listener != null) listener.onDateSelected(calendar.getTime());
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        dialog.setTitle(title);
        dialog.show();
    }
}
