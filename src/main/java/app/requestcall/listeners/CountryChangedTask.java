package app.requestcall.listeners;

import net.drarimex.bswh.activities.RequestCallActivity;

/**
 * After a country change, empties the other number so digits typed for the old country are not
 * kept, and opens the keyboard on it.
 */
public final class CountryChangedTask implements Runnable {
   public final RequestCallActivity activity;

   public CountryChangedTask(RequestCallActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      activity.otherNumberEdit.setText("");
      activity.otherNumberEdit.requestFocus();
      activity.otherNumberEdit.post(new RequestCallFocusRunnable(activity));
   }
}
