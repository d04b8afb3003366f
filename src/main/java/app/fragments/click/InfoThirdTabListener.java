/*
 * Shows the third info tab by calling loadTab(3) on tap, alongside the listeners for tabs 1 and 2.
 */
package app.fragments.click;

import android.view.View;

import net.drarimex.bswh.fragments.InfoFragment;

public final class InfoThirdTabListener implements View.OnClickListener {
   public final InfoFragment infoFragment;

   public InfoThirdTabListener(InfoFragment infoFragment) {
      this.infoFragment = infoFragment;
   }

   @Override
   public final void onClick(View view) {
      this.infoFragment.loadTab(3);
   }
}
