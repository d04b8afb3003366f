/*
 * Binds History records into RecyclerView rows from the item_history_home layout. onBindViewHolder
 * picks a label and icon from the action type, with labels localized through the supplied
 * preferences. It then reformats the device timestamp into a date cell and a time cell with an
 * am/pm suffix. MyViewHolder looks up the four views once per inflated row, so binding only sets
 * their contents.
 */
package net.drarimex.bswh.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.drarimex.bswh.R;
import net.drarimex.bswh.model.History;
import net.drarimex.bswh.utils.Utils;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

   public List<History> histories;
   public Context context;
   public SharedPreferences preferences;

   public HistoryAdapter(Context context, SharedPreferences preferences, List<History> histories) {
      this.context = context;
      this.histories = histories;
      this.preferences = preferences;
   }

   @NonNull
   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_home, parent, false);
      return new MyViewHolder(view);
   }

   @Override
   public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      MyViewHolder myViewHolder = (MyViewHolder) holder;

      // Action types are matched case-sensitively; any other value leaves the text and icon as the
      // recycled holder last had them.
      switch (histories.get(position).getActionType()) {
         case "email":
            myViewHolder.typeText.setText(Utils.getLocalizedString("Sendanemail", preferences));
            myViewHolder.iconView.setImageDrawable(context.getDrawable(R.drawable.ic_email));
            break;
         case "callback":
            myViewHolder.typeText.setText(Utils.getLocalizedString("Requestacall", preferences));

            // If success set Success icon, otherwise show Callback cancelled icon
            if (histories.get(position).getStatus().equals("SUCCESS")) {
               // The status check is case-sensitive, so only the exact text SUCCESS selects this
               // icon.
               myViewHolder.iconView.setImageDrawable(context.getDrawable(R.drawable.ic_callback));
            } else {
               myViewHolder.iconView.setImageDrawable(context.getDrawable(R.drawable.ic_callback_cancelled));
            }
            break;
         case "chat":
            myViewHolder.typeText.setText(Utils.getLocalizedString("Chatwithanagent", preferences));
            myViewHolder.iconView.setImageDrawable(context.getDrawable(R.drawable.ic_chat));
            break;
         case "techbar":
            myViewHolder.typeText.setText(Utils.getLocalizedString("ScheduleWithTechBar", preferences));
            myViewHolder.iconView.setImageDrawable(context.getDrawable(R.drawable.ic_techbar));
            break;
         case "talk":
            myViewHolder.typeText.setText(Utils.getLocalizedString("Talkwithanagent", preferences));
            myViewHolder.iconView.setImageDrawable(context.getDrawable(R.drawable.ic_call));
            break;
      }

      // Convert to date string
      String dateStr =  Utils.convertDateFormat(histories.get(position).getDeviceDatetime(), "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy HH:mm");
      // Splitting on the single space separates the dd-MM-yyyy part from HH:mm; if the converted
      // text has no space, the row keeps whatever date and time it showed before.
      String[] dateTime = dateStr.split(" ");
      if (dateTime.length < 2) {
         return;
      }

      myViewHolder.dateText.setText(dateTime[0]);

      // Set time in the expected format
      String[] timeStr = dateTime[1].split(":");
      // A time without a colon stops here, after the date has already been set.
      if (timeStr.length < 2) {
         return;
      }

      String amPm = " am";
      // Only the suffix depends on the hour; the digits are shown as converted, so 09:15 gives
      // "09:15 am" and 12:00 gives "12:00 pm".
      int hours = Integer.parseInt(timeStr[0]);
      if (hours >= 12) {
         amPm = " pm";
      }

      myViewHolder.timeText.setText(timeStr[0] + ":" + timeStr[1] + amPm);
   }

   @Override
   public int getItemCount() {
      return histories.size();
   }

   /**
    * Caches the row's type, date and time labels and its icon, so binding avoids repeated
    * findViewById calls.
    */
   public static class MyViewHolder extends RecyclerView.ViewHolder {
      public TextView typeText;
      public TextView dateText;
      public TextView timeText;
      public ImageView iconView;

      public MyViewHolder(@NonNull View itemView) {
         super(itemView);

         typeText = itemView.findViewById(R.id.tv_hh_type);
         dateText = itemView.findViewById(R.id.tv_hh_date);
         timeText = itemView.findViewById(R.id.tv_hh_time);
         iconView = itemView.findViewById(R.id.iv_hh_image);
      }
   }
}
