/*
 * Opens the history screen from the contact page's "view more" area, then closes the hosting
 * activity.
 */
package app.fragments.click;

import android.content.Intent;
import android.view.View;

import net.drarimex.bswh.activities.HistoryActivity;
import net.drarimex.bswh.fragments.ContactFragment;

public final class HistoryNavListener implements View.OnClickListener {
   public final ContactFragment fragment;

   public HistoryNavListener(ContactFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      ContactFragment fragment = this.fragment;
      // Removing the listener first stops a second quick tap from starting another
      // HistoryActivity.
      fragment.viewMoreLayout.setOnClickListener(null);
      fragment.startActivity(new Intent(fragment.activity, HistoryActivity.class));
      // Finishing takes the contact screen off the back stack.
      fragment.activity.finish();
   }
}
