package app.requestcall.listeners;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.drarimex.bswh.activities.RequestCallActivity;
import net.drarimex.bswh.utils.TimeHelper;

/**
 * Applies the chosen end time and pulls the start time back when it is no longer before the end.
 */
public final class TimeSlotSetListener implements c.d.a.a.f.i_2.b_2 {
   public final RequestCallActivity activity;
   public final Calendar calendar;

   public TimeSlotSetListener(RequestCallActivity activity, Calendar calendar) {
      this.activity = activity;
      this.calendar = calendar;
   }

   @Override
   public final void a(Date date) {
      RequestCallActivity activity = this.activity;
      Calendar calendar = this.calendar;
      calendar.setTime(date);
      // Calendar field 11 is HOUR_OF_DAY (0 to 23) and field 12 is MINUTE.
      activity.toHour = calendar.get(11);
      int minute = activity.toMinute = calendar.get(12);
      activity.toTimeView.setText(TimeHelper.formatTime(activity.toHour, minute));
      int toHour = activity.toHour;
      int fromHour = activity.fromHour;
      // Keep the start time before the newly chosen end time
      if (toHour == fromHour && activity.toMinute < activity.fromMinute) {
         // Same hour with earlier end minutes moves the start back one hour. For example, start
         // 10:30 with end 10:15 gives start 09:30.
         int newFromHour = activity.fromHour = toHour - 1;
         activity.fromTimeView.setText(String.format(Locale.US, "%02d:%02d", Integer.valueOf(newFromHour), Integer.valueOf(activity.fromMinute)));
      } else if (toHour < fromHour || toHour == fromHour && activity.toMinute == activity.fromMinute) {
         // An end at or before the start moves the start to one hour earlier at the end's minutes.
         // For example, end 08:45 gives start 07:45.
         int newFromHour = activity.fromHour = toHour - 1;
         activity.fromMinute = activity.toMinute;
         // An hour of 0 counts too, so end 01:20 gives start 00:00, not 00:20.
         if (newFromHour <= 0) {
            activity.fromHour = 0;
            activity.fromMinute = 0;
         }
         activity.fromTimeView.setText(TimeHelper.formatTime(activity.fromHour, activity.fromMinute));
      }
   }
}
