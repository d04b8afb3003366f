/*
 * Takes a day tapped in the week calendar, stores it as the chosen date and clears the phone
 * input.
 */
package app.requestcall.listeners;

import net.drarimex.bswh.activities.RequestCallActivity;
import net.drarimex.bswh.ui.weekcalendar.listener.OnDateClickListener;

import org.joda.time.DateTime;

public final class WeekDateClickListener implements OnDateClickListener {
   public final RequestCallActivity activity;

   public WeekDateClickListener(RequestCallActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onDateClick(DateTime time) {
      RequestCallActivity activity = this.activity;
      activity.year = time.getYear();
      // Joda months run from 1 to 12 and Calendar months from 0 to 11, so March (3) is stored as
      // 2, matching DateSetListener.
      activity.month = time.getMonthOfYear() - 1;
      activity.day = time.getDayOfMonth();
      activity.clearPhoneInput();
   }
}
