package app.requestcall.listeners;

import net.drarimex.bswh.activities.SelectTimeslotActivity;
import net.drarimex.bswh.utils.Utils;

/**
 * Runnable, das das Anfragedatum der History setzt.
 */
public final class HistoryDateTimeSetter implements Runnable {

    /**
     * @see SelectTimeslotActivity
     */
    private final SelectTimeslotActivity activity;

    /**
     * Datum und Uhrzeit im Format yyyy-MM-dd'T'HH:mm:ss.
     */
    private final String dateTime;

    /**
     * Konstruktor inklusive Datum und Uhrzeit.
     *
     * @param activity @see SelectTimeslotActivity
     * @param dateTime Datum und Uhrzeit im Format yyyy-MM-dd'T'HH:mm:ss.
     */
    public HistoryDateTimeSetter(SelectTimeslotActivity activity, String dateTime) {
        this.activity = activity;
        this.dateTime = dateTime;
    }

    /**
     * Setzt das umformatierte Datum als Anfragezeitpunkt der History.
     */
    @Override
    public void run() {
        activity.history.setRequestDateTime(Utils.convertDateFormat(dateTime, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));
    }
}
