/*
 * Opens a date picker that starts at the activity's calendar date and allows today up to one week
 * ahead. A chosen date goes to DateSetListener.
 */
package app.requestcall.listeners;

import android.app.DatePickerDialog;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

import net.drarimex.bswh.activities.RequestCallActivity;
import net.drarimex.bswh.utils.Utils;

public final class DatePickerClickListener implements View.OnClickListener {
   public final RequestCallActivity activity;

   public DatePickerClickListener(RequestCallActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      RequestCallActivity activity = this.activity;
      // The starting year, month and day come from activity.calendar, not from the last date
      // picked.
      DatePickerDialog dialog = new DatePickerDialog(activity, new DateSetListener(activity), activity.calendar.get(Calendar.YEAR), activity.calendar.get(Calendar.MONTH), activity.calendar.get(Calendar.DAY_OF_MONTH));
      dialog.setTitle(Utils.getLocalizedString("Selectdate", activity.preferences));
      // The lower limit is ten seconds before now, which keeps today within range.
      dialog.getDatePicker().setMinDate((new Date()).getTime() - 10000L);
      // Allow picking a date up to one week ahead
      Calendar maxDate = Calendar.getInstance();
      // Calendar is lenient by default, so going past the month end rolls over: January 28 plus 7
      // gives day 35, which becomes February 4.
      maxDate.set(Calendar.DAY_OF_MONTH, maxDate.get(Calendar.DAY_OF_MONTH) + 7);
      dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
      dialog.show();
   }
}
