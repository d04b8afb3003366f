/*
 * Saves the fingerprint switch state under the "fingerprint" key, using commit so it is written
 * synchronously.
 */
package app.fragments.click;

import android.widget.CompoundButton;

import net.drarimex.bswh.fragments.SettingsFragment;

public final class FingerprintToggleListener implements CompoundButton.OnCheckedChangeListener {
   public final SettingsFragment fragment;

   public FingerprintToggleListener(SettingsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      this.fragment.prefs.edit().putBoolean("fingerprint", isChecked).commit();
   }
}
