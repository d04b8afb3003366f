package net.drarimex.bswh.model;

/**
 * A location (URL-encoded, as the server sends it) and its UTC offset in hours and minutes.
 */
public class ServiceTime {
    private final int offsetHours, offsetMinutes;
    private final String location;

    public ServiceTime(int offsetHours, int offsetMinutes, String location) {
        this.offsetHours = offsetHours;
        this.offsetMinutes = offsetMinutes;
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public int getOffsetHours() {
        return offsetHours;
    }

    public int getOffsetMinutes() {
        return offsetMinutes;
    }
}
