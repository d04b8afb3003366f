/*
 * Links the mobile and other-number radios on the call request screen and resets how the
 * other-number input looks.
 */
package app.requestcall.listeners;

import android.graphics.Color;
import android.widget.CompoundButton;

import net.drarimex.bswh.activities.RequestCallActivity;
import net.drarimex.bswh.utils.Utils;

/**
 * Makes the mobile radio follow this switch and the other-number radio its opposite, so exactly
 * one of the two is checked.
 */
public final class MobileRadioCheckedListener implements CompoundButton.OnCheckedChangeListener {
   public final RequestCallActivity activity;

   public MobileRadioCheckedListener(RequestCallActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      RequestCallActivity activity = this.activity;
      activity.otherNumberRadio.setChecked(!isChecked);
      activity.mobileRadio.setChecked(isChecked);
      // The mobile label turns black and the other label gets the fixed color value, whatever
      // isChecked is.
      activity.mobileRadio.setTextColor(Color.BLACK);
      activity.otherNumberRadio.setTextColor(-6447715);
      activity.otherNumberEdit.clearFocus();
      // The other-number field is enabled and the country picker made clickable on every change,
      // either way.
      activity.otherNumberEdit.setEnabled(true);
      activity.countryCodePicker.setCcpClickable(true);
      // Focus is cleared first, then the keyboard is hidden for that field.
      Utils.hideKeyboard(activity.context, activity.otherNumberEdit);
   }
}
