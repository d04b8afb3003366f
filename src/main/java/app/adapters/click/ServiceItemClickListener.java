/*
 * Routes a tap on a service grid tile, chosen by the tile's type and name. For tiles of type "srv"
 * (matched ignoring case), VOICE opens CallActivity once a services table exists and has VOICE
 * subjects, and CALLBACK opens RequestCallActivity. Any other "srv" name does nothing. A tile
 * named "Chat" opens WebViewActivity with the stored email and token put into its link. Every
 * other tile swaps a WebViewFragment into MainActivity's home content, so in that case the
 * adapter's activity must be a MainActivity.
 */
package app.adapters.click;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import common.ui.ToastHelper;

import java.util.List;

import net.drarimex.bswh.App;
import net.drarimex.bswh.R;
import net.drarimex.bswh.activities.CallActivity;
import net.drarimex.bswh.activities.MainActivity;
import net.drarimex.bswh.activities.RequestCallActivity;
import net.drarimex.bswh.activities.WebViewActivity;
import net.drarimex.bswh.adapters.GridAdapter;
import net.drarimex.bswh.fragments.WebViewFragment;
import net.drarimex.bswh.model.ServicesTable;
import net.drarimex.bswh.utils.Utils;

public final class ServiceItemClickListener implements View.OnClickListener {
   /**
    * Supplies the tile list, activity, context and preferences that each branch reads.
    */
   public final GridAdapter adapter;
   /**
    * Index into adapter.tabs, fixed when the listener is created for one grid cell.
    */
   public final int position;

   public ServiceItemClickListener(GridAdapter adapter, int position) {
      this.adapter = adapter;
      this.position = position;
   }

   @Override
   public final void onClick(View view) {
      GridAdapter adapter = this.adapter;
      int position = this.position;
      if (adapter.tabs.get(position).getType().equalsIgnoreCase("srv")) {
         String name = adapter.tabs.get(position).getName();
         // Name checks are exact and case-sensitive, unlike the type check above, so "voice"
         // matches neither branch and returns early.
         if (!name.equals("VOICE")) {
            if (!name.equals("CALLBACK")) {
               return;
            }
            Intent intent = new Intent(adapter.activity, RequestCallActivity.class);
            // The "serviceType" extra tells RequestCallActivity which service started it.
            intent.putExtra("serviceType", "CALLBACK");
            adapter.activity.startActivity(intent);
         } else {
            ServicesTable servicesTable = App.instance.servicesTable;
            // With no services table yet, redirectToLogin opens sign-in and finishes this screen.
            if (servicesTable == null) {
               Utils.redirectToLogin(adapter.context);
               return;
            }
            // If the subject list is null or empty, a localized toast is shown and the screen
            // stays open.
            List<String> subjects = ServicesTable.toSubjectsTxt(servicesTable.getSubjects("VOICE"), "VOICE");
            if (subjects == null || subjects.isEmpty()) {
               ToastHelper.showText(adapter.context, Utils.getLocalizedString("Thisserviceisnotavailableforyourlocationorlanguage", adapter.preferences));
               return;
            }
            adapter.context.startActivity(new Intent(adapter.activity, CallActivity.class));
         }
         // Reached only after VOICE or CALLBACK has started its activity, because every early
         // return skips it; the grid's activity is then closed.
         adapter.activity.finish();
      } else if (adapter.tabs.get(position).getName().equals("Chat")) {
         // Reads the "BSWH" preferences file directly, while the last branch uses adapter.preferences.
         SharedPreferences sharedPreferences = adapter.context.getSharedPreferences("BSWH", Context.MODE_PRIVATE);
         String link = adapter.tabs.get(position).getLink();
         String label = adapter.tabs.get(position).getLabel();
         // Each "{email}" and "{token}" placeholder in the link is replaced with the decrypted
         // stored value; a missing key reads as an empty string before decryption.
         String url = link.replace("{email}", Utils.decrypt(sharedPreferences.getString("email", "")))
                 .replace("{token}", Utils.decrypt(sharedPreferences.getString("token", "")));
         Intent intent = new Intent(adapter.activity, WebViewActivity.class);
         intent.putExtra("link", url);
         intent.putExtra("toolbar", true);
         // The tile label is used as a key for the localized toolbar title.
         intent.putExtra("toolbar_title", Utils.getLocalizedString(label, sharedPreferences));
         adapter.activity.startActivity(intent);
      } else {
         String url = adapter.tabs.get(position).getLink().replace("{email}", Utils.decrypt(adapter.preferences.getString("email", "")))
                 .replace("{token}", Utils.decrypt(adapter.preferences.getString("token", "")));
         String title = Utils.getLocalizedString(adapter.tabs.get(position).getLabel(), adapter.preferences);
         // The cast throws ClassCastException if the grid is hosted by any activity other than
         // MainActivity.
         MainActivity mainActivity = (MainActivity) adapter.activity;
         String label = adapter.tabs.get(position).getLabel();
         WebViewFragment fragment = new WebViewFragment();
         fragment.url = url;
         fragment.title = title;
         // The label, not the name, decides this, so a tile whose label is "Chat" but whose name
         // is not still gets here with back disabled.
         fragment.backDisabled = label.equals("Chat");
         // currentFragment is set before the transaction, so MainActivity already refers to the
         // new page when it is committed.
         mainActivity.currentFragment = fragment;
         FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
         // Replace the home content with the web page
         FragmentTransaction transaction = fragmentManager.beginTransaction();
         transaction.replace(R.id.home_content, mainActivity.currentFragment, null);
         transaction.commit();
      }
   }
}
