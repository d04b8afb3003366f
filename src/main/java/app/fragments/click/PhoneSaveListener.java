/*
 * Validates the number in the edit-phone dialog and sends it to the server; PhoneUpdateCallback
 * handles the reply.
 */
package app.fragments.click;

import android.content.DialogInterface;

import com.hbb20.CountryCodePicker;

import common.ui.ToastHelper;

import net.drarimex.bswh.fragments.SettingsFragment;
import net.drarimex.bswh.fragments.PhoneUpdateCallback;
import net.drarimex.bswh.rest.RestClient;
import net.drarimex.bswh.utils.Utils;

public final class PhoneSaveListener implements DialogInterface.OnClickListener {
   public final SettingsFragment fragment;
   public final CountryCodePicker phoneInput;

   public PhoneSaveListener(SettingsFragment fragment, CountryCodePicker phoneInput) {
      this.fragment = fragment;
      this.phoneInput = phoneInput;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      SettingsFragment fragment = this.fragment;
      CountryCodePicker phoneInput = this.phoneInput;
      // Both forms are read before validation: the plain one is sent, and both are passed to the
      // callback.
      String fullNumber = phoneInput.getFullNumber();
      String formattedFullNumber = phoneInput.getFormattedFullNumber();
      // The check runs before any "+" is added, so "12345" (5 characters) is rejected with a
      // localized toast.
      if (fullNumber.length() < 6) {
         ToastHelper.showText(fragment.context, Utils.getLocalizedString("EnterValidNumber", fragment.prefs));
      } else {
         // Makes sure the number sent has a leading "+", for example "447700900123" becomes
         // "+447700900123".
         if (!fullNumber.startsWith("+")) {
            fullNumber = "+" + fullNumber;
         }
         new RestClient().getApiService().updatePhone("UpdateUserPhone", Utils.decrypt(fragment.prefs.getString("token", "")), fullNumber)
                 .enqueue(new PhoneUpdateCallback(fragment, fullNumber, formattedFullNumber));
      }
   }
}
