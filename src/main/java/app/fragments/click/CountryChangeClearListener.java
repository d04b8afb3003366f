/*
 * Empties the given phone field each time another country is picked, so digits typed for the old
 * code are not kept.
 */
package app.fragments.click;

import android.widget.EditText;

import com.hbb20.CountryCodePicker;

public final class CountryChangeClearListener implements CountryCodePicker.OnCountryChangeListener {
   public final EditText input;

   public CountryChangeClearListener(EditText input) {
      this.input = input;
   }

   @Override
   public final void onCountrySelected() {
      this.input.setText("");
   }
}
