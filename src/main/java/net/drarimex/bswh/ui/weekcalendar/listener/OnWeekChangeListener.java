/*
 * Callback that reports the first day of the newly shown week and whether navigation moved
 * forward.
 */
package net.drarimex.bswh.ui.weekcalendar.listener;

import org.joda.time.DateTime;

public interface OnWeekChangeListener {
    void onWeekChange(DateTime firstDayOfTheWeek, boolean forward);
}
