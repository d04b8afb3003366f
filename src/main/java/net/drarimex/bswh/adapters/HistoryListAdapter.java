/*
 * Fills history_row list items for a ListView from History records, reusing convertView when one
 * is passed. For each row it picks an icon from the action type, marks callback rows that did not
 * succeed with a cancelled icon, and tints unsuccessful techbar rows. It then shows the request
 * time split into a date label and a time label, plus the subject text.
 */
package net.drarimex.bswh.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.drarimex.bswh.App;
import net.drarimex.bswh.R;
import net.drarimex.bswh.model.History;
import net.drarimex.bswh.utils.Utils;

public class HistoryListAdapter extends BaseAdapter implements ListAdapter {

    public List<History> histories = new ArrayList<>();
    public Context context;

    public HistoryListAdapter(List<History> histories, Context context) {
        this.histories = histories;
        this.context = context;
    }

    @Override
    public int getCount() {
        return histories.size();
    }

    @Override
    public Object getItem(int position) {
        return histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.history_row, parent, false);
        }

        ImageView icon = view.findViewById(R.id.history_icon);
        String actionType = histories.get(position).getActionType();

        context.getSharedPreferences("BSWH", Context.MODE_PRIVATE);
        // Rows are recycled, so a tint left by an earlier techbar row has to be removed before any
        // icon is chosen.
        icon.clearColorFilter();
        // Any other action type sets no icon, so a reused row keeps its previous image.
        if (actionType.contentEquals("email")){
            icon.setImageDrawable(Utils.getDrawable(R.drawable.ic_envelope));
        } else if (actionType.contentEquals("chat")){
            icon.setImageDrawable(Utils.getDrawable(R.drawable.ic_chat));
        } else if (actionType.contentEquals("talk")){
            icon.setImageDrawable(Utils.getDrawable(R.drawable.ic_call));
        } else if(actionType.contentEquals("callback")) {
            icon.setImageDrawable(Utils.getDrawable(R.drawable.ic_callback));
            // Status is lowercased before comparing, so SUCCESS and success both keep the normal
            // callback icon.
            if(!(histories.get(position).getStatus().toLowerCase().equals("success"))) {
                icon.setImageDrawable(Utils.getDrawable(R.drawable.ic_callback_cancelled));
            }
        }
        else if(actionType.contentEquals("techbar")) {
            icon.setImageDrawable(Utils.getDrawable(R.drawable.ic_techbar));
            if(!(histories.get(position).getStatus().toLowerCase().equals("success"))) {
                // The tint is applied only here and cleared above for every other row.
                icon.setColorFilter(App.instance.getResources().getColor(R.color.colorPrimary, null));
            }
        }

        //format date and time
        String format = "yyyy-MM-dd HH:mm:ss";
        String desiredFormat = "MMM, dd, yyyy HH:mm";
        String dateTime = Utils.convertDateFormat(histories.get(position).getRequestDateTime(), format, desiredFormat);
        // Strips every period from the formatted text so the fixed offsets below line up with the
        // pattern.
        if(dateTime.contains(".")) {
            dateTime = dateTime.replace(".","");
        }
        // The pattern MMM, dd, yyyy fills 13 characters when the month abbreviation has three
        // letters, and index 13 is the space before HH:mm, hence the cut points 13 and 14.
        String date = Utils.formatName(dateTime.substring(0,13));
        String time = dateTime.substring(14);

        TextView history_cal = view.findViewById(R.id.history_cal);
        history_cal.setText(date);

        TextView history_time = view.findViewById(R.id.history_time);
        history_time.setText(time);

        //set history message
        String message = histories.get(position).getSubject();
        TextView history_message = view.findViewById(R.id.history_message);
        history_message.setText(message);

        return view;
    }
}
