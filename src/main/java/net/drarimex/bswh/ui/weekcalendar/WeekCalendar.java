/*
 * Builds seven day cells in a row, starting at today's midnight, and tags each cell with its
 * DateTime. A tap shades only the tapped cell and passes that cell's tag to the listener, if one
 * has been set.
 */
package net.drarimex.bswh.ui.weekcalendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.drarimex.bswh.ui.weekcalendar.listener.OnDateClickListener;

import org.joda.time.DateTime;

/**
 * A strip of the seven days from today; a tapped day is marked and handed to the
 * OnDateClickListener.
 */
public class WeekCalendar extends LinearLayout implements View.OnClickListener {
    /**
     * May stay null; onClick checks it before each call.
     */
    private OnDateClickListener listener;

    public WeekCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starting at midnight gives each tag a time of 00:00, so the tags stand for whole days.
        DateTime today = DateTime.now().withTimeAtStartOfDay();
        for (int i = 0; i < 7; i++) {
            TextView dayView = new TextView(context);
            dayView.setTag(today.plusDays(i));
            // "EEE\nd" puts the short weekday name over the day number, on two lines.
            dayView.setText(today.plusDays(i).toString("EEE\nd"));
            dayView.setGravity(Gravity.CENTER);
            dayView.setOnClickListener(this);
            // Zero width with weight 1 splits the strip's width evenly among the seven cells.
            addView(dayView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnDateClickListener(OnDateClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Every child is repainted, so at most one cell stays shaded after any tap.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundColor(getChildAt(i) == view ? 0xFFDDDDDD : Color.TRANSPARENT);
        }
        if (listener != null) {
            // The cast holds while the only children are the cells added in the constructor, each
            // tagged with a DateTime.
            listener.onDateClick((DateTime) view.getTag());
        }
    }
}
