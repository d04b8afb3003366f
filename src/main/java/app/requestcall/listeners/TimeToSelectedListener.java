/*
 * Sets the end of the call window from the time picker, then moves the start if it no longer comes
 * before the end. The shared Calendar turns the picked Date into an hour and minute. Both pairs
 * are stored on the activity, and the start is shown again only when it was changed.
 */
package app.requestcall.listeners;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import datetimepicker.DateTimePicker;

import net.drarimex.bswh.activities.RequestCallActivity;
import net.drarimex.bswh.utils.TimeHelper;

public final class TimeToSelectedListener implements DateTimePicker.OnDateSelectedListener {
   public final RequestCallActivity activity;
   public final Calendar calendar;

   public TimeToSelectedListener(RequestCallActivity activity, Calendar calendar) {
      this.activity = activity;
      this.calendar = calendar;
   }

   @Override
   public final void onDateSelected(Date date) {
      RequestCallActivity activity = this.activity;
      Calendar calendar = this.calendar;
      // The calendar passed in is reused and overwritten each time a time is picked.
      calendar.setTime(date);
      activity.hourTo = calendar.get(Calendar.HOUR_OF_DAY);
      int minute = activity.minuteTo = calendar.get(Calendar.MINUTE);
      activity.timeToView.setText(TimeHelper.formatTime(activity.hourTo, minute));
      int toHour = activity.hourTo;
      int fromHour = activity.hourFrom;
      // Keep the start time before the newly chosen end time
      if (toHour == fromHour && activity.minuteTo < activity.minuteFrom) {
         // Same hour with earlier end minutes moves the start back one hour. For example, start
         // 10:30 with end 10:15 gives start 09:30; in hour 0 the start becomes 00:00.
         int newFromHour = activity.hourFrom = toHour - 1;
         if (newFromHour < 0) {
            activity.hourFrom = 0;
            activity.minuteFrom = 0;
         }
         activity.timeFromView.setText(String.format(Locale.US, "%02d:%02d", activity.hourFrom, activity.minuteFrom));
      } else if (toHour < fromHour || toHour == fromHour && activity.minuteTo == activity.minuteFrom) {
         int newFromHour = activity.hourFrom = toHour - 1;
         activity.minuteFrom = activity.minuteTo;
         // An end in hour 0 or 1 makes the start hour 0 or less, and then the start resets to
         // 00:00; for example, end 01:40 gives 00:00, not 00:40.
         if (newFromHour <= 0) {
            activity.hourFrom = 0;
            activity.minuteFrom = 0;
         }
         activity.timeFromView.setText(TimeHelper.formatTime(activity.hourFrom, activity.minuteFrom));
      }
   }
}
