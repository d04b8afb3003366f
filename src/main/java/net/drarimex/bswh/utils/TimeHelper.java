/*
 * Converts UTC timestamps to the device's time zone and formats hours as 12-hour clock text.
 */
package net.drarimex.bswh.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

/**
 * Helper methods for time and date
 */

public class TimeHelper {
    public static final int ZERO = 0;

    static {
        DateTimeFormat.forPattern("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS'Z'").withZone(DateTimeZone.UTC);
    }

    /**
     * Parses a UTC timestamp with milliseconds and a literal Z, then prints the same instant in
     * the default zone with an offset such as +02:00 appended. Any parse failure returns the fixed
     * fallback string.
     */
    public static String convertUtcToLocal(String dtStart){
        String output = "01-01-2000 00:00";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = format.parse(dtStart);
            SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);
            TimeZone tz = TimeZone.getDefault();
            newFormat.setTimeZone(tz);
            output = newFormat.format(date);
        } catch (Exception e) {}
        return output;
    }

    /**
     * Maps a 24-hour value to 12-hour text: hour 0 becomes 12 AM, 12 stays 12 PM and 13 becomes 1
     * PM, so (13, 7) gives 1:07 PM.
     */
    public static String formatTime(int hour, int minute){
        String amPm;
        if (hour < 12){
            amPm = "AM";
        }else{
            amPm = "PM";
        }

        if (hour == 0){
            hour = 12;
        }else if (hour > 12){
            hour -= 12;
        }

        return String.format(Locale.US, "%d:%02d %s", hour, minute, amPm);
    }
}
