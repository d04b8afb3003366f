/*
 * Opens a dialog for editing the stored phone number. The dialog has a country picker and a number
 * field, and is filled with the decrypted saved number. OK passes the picker to PhoneSaveListener.
 * Cancel has no listener and only closes the dialog.
 */
package app.fragments.click;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.hbb20.CountryCodePicker;

import net.drarimex.bswh.R;
import net.drarimex.bswh.fragments.SettingsFragment;
import net.drarimex.bswh.utils.Utils;

public final class PhoneEditClickListener implements View.OnClickListener {
   public final SettingsFragment fragment;

   public PhoneEditClickListener(SettingsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      SettingsFragment fragment = this.fragment;
      String title = Utils.getLocalizedString("Phone", fragment.prefs);
      String okLabel = Utils.getLocalizedString("Ok", fragment.prefs);
      String cancelLabel = Utils.getLocalizedString("Cancel", fragment.prefs);
      // The null root is there because the dialog provides the parent view.
      View dialogView = LayoutInflater.from(fragment.context).inflate(R.layout.dialog_edit_phone, null);
      CountryCodePicker picker = dialogView.findViewById(R.id.ccp);
      EditText phoneEdit = dialogView.findViewById(R.id.phone_et);
      // Changing the country clears the typed digits.
      picker.setOnCountryChangeListener(new CountryChangeClearListener(phoneEdit));
      // Linking the field lets the picker join its country code with the typed digits, which
      // getFullNumber relies on when saving.
      picker.registerCarrierNumberEditText(phoneEdit);
      // Runs after the field is linked, so the picker can split the saved number into a country
      // and the local digits.
      picker.setFullNumber(Utils.decrypt(fragment.prefs.getString("phoneNumber", "")));
      new AlertDialog.Builder(fragment.context).setView(dialogView).setTitle(title).setPositiveButton(okLabel, new PhoneSaveListener(fragment, picker))
              .setNegativeButton(cancelLabel, null).show();
   }
}
