/*
 * Opens the fixed privacy policy page in WebViewActivity, with a toolbar and a localized title.
 */
package app.fragments.click;

import android.content.Intent;
import android.view.View;

import net.drarimex.bswh.activities.WebViewActivity;
import net.drarimex.bswh.fragments.SettingsFragment;
import net.drarimex.bswh.utils.Utils;

public final class PrivacyPolicyClickListener implements View.OnClickListener {
   public final SettingsFragment fragment;

   public PrivacyPolicyClickListener(SettingsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      SettingsFragment fragment = this.fragment;
      Intent intent = new Intent(fragment.context, WebViewActivity.class);
      intent.putExtra("link", "https://contact-portal.example/privacy-policy.html");
      // The same "link", "toolbar" and "toolbar_title" extras that the grid's Chat tile sends.
      intent.putExtra("toolbar", true);
      intent.putExtra("toolbar_title", Utils.getLocalizedString("Privacypolicy", fragment.prefs));
      fragment.startActivity(intent);
   }
}
