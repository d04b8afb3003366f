/*
 * Takes the date chosen in the picker, shows it in the activity's date field and stores its parts
 * for the request.
 */
package app.requestcall.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

import net.drarimex.bswh.activities.RequestCallActivity;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
   public final RequestCallActivity activity;

   public DateSetListener(RequestCallActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onDateSet(DatePicker picker, int year, int month, int day) {
      RequestCallActivity activity = this.activity;
      Calendar selected = Calendar.getInstance();
      // The month is 0-based both in DatePicker and in Calendar, and the time of day stays at the
      // current time.
      selected.set(year, month, day);
      String formatted = activity.dateFormat.format(selected.getTime());
      activity.dateView.setText(formatted);
      // These year, month and day fields are the same ones WeekDateClickListener sets, so
      // whichever source ran last decides the date.
      activity.year = year;
      activity.month = month;
      activity.day = day;
   }
}
