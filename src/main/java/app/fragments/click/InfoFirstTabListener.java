/*
 * Shows the first info tab by calling loadTab(1) on tap; the two sibling listeners pass 2 and 3.
 */
package app.fragments.click;

import android.view.View;

import net.drarimex.bswh.fragments.InfoFragment;

public final class InfoFirstTabListener implements View.OnClickListener {
   public final InfoFragment infoFragment;

   public InfoFirstTabListener(InfoFragment infoFragment) {
      this.infoFragment = infoFragment;
   }

   @Override
   public final void onClick(View view) {
      this.infoFragment.loadTab(1);
   }
}
