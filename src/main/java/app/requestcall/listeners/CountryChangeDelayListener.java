/*
 * Responds to a country change by posting CountryChangedTask to the main thread 50 ms later,
 * rather than running it inside the picker's callback.
 */
package app.requestcall.listeners;

import android.os.Handler;

import com.hbb20.CountryCodePicker;

import net.drarimex.bswh.activities.RequestCallActivity;

public final class CountryChangeDelayListener implements CountryCodePicker.OnCountryChangeListener {
   public final RequestCallActivity activity;

   public CountryChangeDelayListener(RequestCallActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onCountrySelected() {
      RequestCallActivity activity = this.activity;
      // The task runs on the main looper only after this callback has returned.
      new Handler(activity.getMainLooper()).postDelayed(new CountryChangedTask(activity), 50L);
   }
}
