/*
 * Asks the user to confirm logging out, using a dialog whose title and button labels are localized
 * from the fragment's preferences. It does nothing else itself. Confirming hands the captured
 * account values to LogoutListener, which sends the request.
 */
package app.fragments.click;

import android.app.AlertDialog;
import android.view.View;

import net.drarimex.bswh.fragments.SettingsFragment;
import net.drarimex.bswh.utils.Utils;

public final class LogoutConfirmListener implements View.OnClickListener {
   public final SettingsFragment fragment;
   /**
    * The dialog body text, shown as given without localization.
    */
   public final String message;
   /**
    * The account values and the two flags are only carried through, unchanged, to LogoutListener
    * and from there to its callback.
    */
   public final String token;
   public final String email;
   public final String phoneNumber;
   public final boolean onboarding;
   public final boolean pushEnabled;

   public LogoutConfirmListener(SettingsFragment fragment, String message, String token, String email, String phoneNumber, boolean onboarding, boolean pushEnabled) {
      this.fragment = fragment;
      this.message = message;
      this.token = token;
      this.email = email;
      this.phoneNumber = phoneNumber;
      this.onboarding = onboarding;
      this.pushEnabled = pushEnabled;
   }

   @Override
   public final void onClick(View view) {
      // "No" has a null listener, so it only dismisses the dialog and nothing changes.
      // "Yes" is placed on the negative button and triggers the logout
      new AlertDialog.Builder(fragment.context).setTitle(Utils.getLocalizedString("Logout", fragment.prefs)).setMessage(message)
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setNegativeButton(Utils.getLocalizedString("Yes", fragment.prefs), new LogoutListener(fragment, token, email, phoneNumber, onboarding, pushEnabled))
              .setPositiveButton(Utils.getLocalizedString("No", fragment.prefs), null).show();
   }
}
