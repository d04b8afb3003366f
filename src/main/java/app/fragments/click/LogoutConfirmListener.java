package app.fragments.click;

import android.app.AlertDialog;
import android.view.View;

import net.drarimex.bswh.fragments.SettingsFragment;
import net.drarimex.bswh.utils.Utils;

/**
 * Asks for confirmation before logging out. The captured values pass unchanged to LogoutListener,
 * which runs only when the user answers yes.
 */
public final class LogoutConfirmListener implements View.OnClickListener {
   public final SettingsFragment fragment;
   public final String message;
   public final String token;
   public final String email;
   public final String label;
   public final boolean pushEnabled;
   public final boolean fingerprintEnabled;

   public LogoutConfirmListener(SettingsFragment fragment, String message, String token, String email, String label, boolean pushEnabled, boolean fingerprintEnabled) {
      this.fragment = fragment;
      this.message = message;
      this.token = token;
      this.email = email;
      this.label = label;
      this.pushEnabled = pushEnabled;
      this.fingerprintEnabled = fingerprintEnabled;
   }

   @Override
   public final void onClick(View view) {
      // "No" has a null listener, so it only dismisses the dialog and nothing changes.
      SettingsFragment fragment = this.fragment;
      String message = this.message;
      String token = this.token;
      String email = this.email;
      String label = this.label;
      boolean pushEnabled = this.pushEnabled;
      boolean fingerprintEnabled = this.fingerprintEnabled;
      // "Yes" is placed on the negative button and triggers the logout
      new AlertDialog.Builder(fragment.context).setTitle(Utils.getLocalizedString("Logout", fragment.prefs)).setMessage(message)
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setNegativeButton(Utils.getLocalizedString("Yes", fragment.prefs), new LogoutListener(fragment, token, email, label, pushEnabled, fingerprintEnabled))
              .setPositiveButton(Utils.getLocalizedString("No", fragment.prefs), null).show();
   }
}
