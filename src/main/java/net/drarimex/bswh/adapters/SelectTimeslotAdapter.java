/*
 * Lists SelectTimeslot entries as rows showing the day, a reformatted time range and a check mark
 * for the checked slot. Binding also writes selectedIndex into the hosting
 * SelectTimeslotActivity's selectedSlot and switches its request button between the ok and gray
 * backgrounds, so the context must be that activity. Taps on a row go to a TimeslotClickListener
 * given this adapter, the row's check view and its position.
 */
package net.drarimex.bswh.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapters.click.TimeslotClickListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.drarimex.bswh.R;
import net.drarimex.bswh.activities.SelectTimeslotActivity;
import net.drarimex.bswh.model.SelectTimeslot;

public class SelectTimeslotAdapter extends BaseAdapter implements ListAdapter {

    public ArrayList<SelectTimeslot> timeslots;
    /**
     * -1 means no slot is selected; any other value counts as a selection for the button styling.
     */
    public int selectedIndex = -1;
    public Context context;

    public SelectTimeslotAdapter(Context context, ArrayList<SelectTimeslot> timeslots) {
        this.timeslots = timeslots;
        this.context = context;
    }

    @Override
    public int getCount() {
        return timeslots.size();
    }

    @Override
    public Object getItem(int position) {
        return timeslots.get(position);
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
            view = layoutInflater.inflate(R.layout.select_callback_date_item, parent, false);
        }

        TextView tvDate = view.findViewById(R.id.tv_date);
        tvDate.setText(timeslots.get(position).getDay());

        TextView tvTime = view.findViewById(R.id.tv_time);
        // The time text is split on spaces, and tokens 0 and 2 are read as start and end, so "9:00
        // - 17:30" yields start "9:00" and end "17:30".
        String[] timesStr = timeslots.get(position).getTime().split(" ");
        String timeFrom = "";
        String timeTo = "";
        try {
            SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm");
            Date time = timeFormat.parse(timesStr[0]);
            // The output keeps the 24-hour digits and adds the locale's day-period marker, so
            // 17:30 becomes "17:30 PM" in an English locale.
            timeFrom = new SimpleDateFormat("HH:mm aa").format(time);

            time = timeFormat.parse(timesStr[2]);
            timeTo = new SimpleDateFormat("HH:mm aa").format(time);

        } catch (ParseException e) {
            // If parsing fails, the range shows whatever was set before the failure, at worst " -
            // " with both sides empty.
            e.printStackTrace();
        }
        tvTime.setText(timeFrom+" - "+ timeTo);

        ImageView checkView = view.findViewById(R.id.iv_checked);
        if(timeslots.get(position).isChecked()) {
            checkView.setVisibility(View.VISIBLE);
        }else {
            checkView.setVisibility(View.GONE);
        }

        SelectTimeslotActivity selectTimeslotActivity = (SelectTimeslotActivity)context;
        // Recomputed on every bind, so the button state follows selectedIndex as of the latest row
        // drawn.
        boolean isTimeSlotSelected = (selectedIndex != -1) ? true : false;
        selectTimeslotActivity.selectedSlot = selectedIndex;
        if(isTimeSlotSelected)  {
            selectTimeslotActivity.requestButton.setBackground(selectTimeslotActivity.getResources().getDrawable(R.drawable.border_layout_ok_button,null));
        }else {
            selectTimeslotActivity.requestButton.setBackground(selectTimeslotActivity.getResources().getDrawable(R.drawable.border_rounded_gray,null));
        }

        RelativeLayout itemLayout = view.findViewById(R.id.callback_item);
        itemLayout.setOnClickListener(new TimeslotClickListener(this, checkView, position));
        return view;
    }
}
