/*
 * Any touch on the view clears the phone input; returning false leaves the event unconsumed, so
 * the view still handles it normally.
 */
package app.requestcall.listeners;

import android.view.MotionEvent;
import android.view.View;

import net.drarimex.bswh.activities.RequestCallActivity;

public final class ActivityTouchListener implements View.OnTouchListener {
   public final RequestCallActivity activity;

   public ActivityTouchListener(RequestCallActivity activity) {
      this.activity = activity;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      this.activity.clearPhoneInput();
      return false;
   }
}
