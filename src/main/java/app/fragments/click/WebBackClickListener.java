/*
 * Handles the toolbar back button: the web fragment gets the first chance, and only when its
 * onBackPressed returns false does the activity's back handling run.
 */
package app.fragments.click;

import android.view.View;

import net.drarimex.bswh.fragments.WebViewFragment;

public final class WebBackClickListener implements View.OnClickListener {
   public final WebViewFragment fragment;

   public WebBackClickListener(WebViewFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      WebViewFragment fragment = this.fragment;
      if (!fragment.onBackPressed()) {
         fragment.activity.onBackPressed();
      }

   }
}
