/*
 * Callback interface that receives the date a user tapped, as a Joda DateTime.
 */
package net.drarimex.bswh.ui.weekcalendar.listener;

import org.joda.time.DateTime;

public interface OnDateClickListener {
    void onDateClick(DateTime date);
}
