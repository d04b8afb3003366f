package net.drarimex.bswh.model;

/**
 * One free callback slot: its day, its time window and whether the user has checked it.
 */
public class SelectTimeslot {
    private String day;
    private String time;
    private boolean checked;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
