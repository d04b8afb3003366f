/*
 * Syncs the push-notification switch with the server. When online, it saves the new state locally
 * and reports it. When offline, it flips the switch back and shows a connectivity toast.
 */
package app.fragments.click;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import common.ui.ToastHelper;

import net.drarimex.bswh.R;
import net.drarimex.bswh.fragments.SettingsFragment;
import net.drarimex.bswh.fragments.NoOpCallback;
import net.drarimex.bswh.rest.RestClient;
import net.drarimex.bswh.utils.NetworkState;
import net.drarimex.bswh.utils.Utils;

public final class NotificationToggleListener implements CompoundButton.OnCheckedChangeListener {
   public final SettingsFragment fragment;

   public NotificationToggleListener(SettingsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      SettingsFragment fragment = this.fragment;
      if (NetworkState.instance.connected) {
         SharedPreferences.Editor editor = fragment.prefs.edit();
         editor.putBoolean("pushNotifications", isChecked);
         // commit writes the value synchronously, so the read a few lines below returns the new
         // value and the default true is never used.
         editor.commit();
         // The server's reply goes to NoOpCallback.
         NoOpCallback callback = new NoOpCallback(fragment);
         new RestClient().getApiService()
                 .updateSubscribeNotifications("UpdateSubscribeNotifications", Utils.decrypt(fragment.prefs.getString("token", "")),
                 fragment.prefs.getBoolean("pushNotifications", true) ? "1" : "0").enqueue(callback);
      } else {
         // No connection: revert the switch
         fragment.pushSwitch.setChecked(!isChecked);
         ToastHelper.showResource(fragment.context, R.string.error_poor_connectivity);
      }
   }
}
