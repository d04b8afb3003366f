/*
 * Shows the second info tab by calling loadTab(2) on tap, alongside the listeners for tabs 1 and
 * 3.
 */
package app.fragments.click;

import android.view.View;

import net.drarimex.bswh.fragments.InfoFragment;

public final class InfoSecondTabListener implements View.OnClickListener {
   public final InfoFragment infoFragment;

   public InfoSecondTabListener(InfoFragment infoFragment) {
      this.infoFragment = infoFragment;
   }

   @Override
   public final void onClick(View view) {
      this.infoFragment.loadTab(2);
   }
}
