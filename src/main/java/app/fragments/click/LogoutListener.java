/*
 * Sends the logout request when the user confirms. The request reads the token and email again
 * from preferences and decrypts them. The values captured in the constructor go only to
 * LogoutCallback, which handles the response.
 */
package app.fragments.click;

import android.content.DialogInterface;

import net.drarimex.bswh.fragments.SettingsFragment;
import net.drarimex.bswh.fragments.LogoutCallback;
import net.drarimex.bswh.rest.RestClient;
import net.drarimex.bswh.utils.Utils;

public final class LogoutListener implements DialogInterface.OnClickListener {
   public final SettingsFragment fragment;
   /**
    * None of these fields is sent to the server; they are passed to LogoutCallback as they are.
    */
   public final String token;
   public final String email;
   public final String phoneNumber;
   public final boolean onboarding;
   public final boolean pushEnabled;

   public LogoutListener(SettingsFragment fragment, String token, String email, String phoneNumber, boolean onboarding, boolean pushEnabled) {
      this.fragment = fragment;
      this.token = token;
      this.email = email;
      this.phoneNumber = phoneNumber;
      this.onboarding = onboarding;
      this.pushEnabled = pushEnabled;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // enqueue runs the call asynchronously, so the dialog closes without waiting for the
      // response.
      new RestClient().getApiService()
              .logout("logOut", Utils.decrypt(fragment.prefs.getString("token", "")), Utils.decrypt(fragment.prefs.getString("email", "")))
              .enqueue(new LogoutCallback(fragment, token, email, phoneNumber, onboarding, pushEnabled));
   }
}
