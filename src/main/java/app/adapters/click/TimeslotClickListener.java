/*
 * Keeps a single-choice selection over the timeslot list, using the tapped row's check icon as
 * that row's current state.
 */
package app.adapters.click;

import android.view.View;
import android.widget.ImageView;

import net.drarimex.bswh.adapters.SelectTimeslotAdapter;

/**
 * Toggles one timeslot. At most one slot stays checked, and adapter.selectedIndex holds it, or
 * -1 for none.
 */
public final class TimeslotClickListener implements View.OnClickListener {
   public final SelectTimeslotAdapter adapter;
   public final ImageView checkIcon;
   public final int position;

   public TimeslotClickListener(SelectTimeslotAdapter adapter, ImageView checkIcon, int position) {
      this.adapter = adapter;
      this.checkIcon = checkIcon;
      this.position = position;
   }

   @Override
   public final void onClick(View view) {
      SelectTimeslotAdapter adapter = this.adapter;
      ImageView checkIcon = this.checkIcon;
      int position = this.position;
      // The icon's visibility is read, not the model's checked flag, to decide between selecting
      // and clearing.
      if (checkIcon.getVisibility() != View.VISIBLE) {
         checkIcon.setVisibility(View.VISIBLE);
         adapter.timeslots.get(position).setChecked(true);
         // Example: slot 2 is checked and slot 5 is tapped; slot 5 is marked, slot 2 is unmarked
         // and selectedIndex becomes 5.
         int previous = adapter.selectedIndex;
         if (previous != -1) {
            adapter.timeslots.get(previous).setChecked(false);
         }
         adapter.selectedIndex = position;
      } else {
         checkIcon.setVisibility(View.GONE);
         adapter.timeslots.get(position).setChecked(false);
         adapter.selectedIndex = -1;
      }
      // Rebinding every row hides the old row's icon, which the model change alone does not touch.
      adapter.notifyDataSetChanged();
   }
}
