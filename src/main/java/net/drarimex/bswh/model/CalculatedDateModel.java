/*
 * Holds a current UTC time, a day-of-week number and a service start and end time, set once in the
 * constructor and exposed only through getters.
 */
package net.drarimex.bswh.model;

import org.joda.time.DateTime;

public class CalculatedDateModel {
    private DateTime myUTCCurTime;
    /**
     * No range is enforced on this value here.
     */
    private int myDayOfWeek;
    private DateTime srvcStart,srvcEnd;

    public CalculatedDateModel(DateTime myUTCCurTime, int myDayOfWeek, DateTime srvcStart, DateTime srvcEnd){
        this.myUTCCurTime = myUTCCurTime;
        this.myDayOfWeek = myDayOfWeek;
        this.srvcStart = srvcStart;
        this.srvcEnd = srvcEnd;
    }

    public int getMyDayOfWeek() {
        return myDayOfWeek;
    }

    public DateTime getMyUTCCurTime() {
        return myUTCCurTime;
    }

    public DateTime getSrvcEnd() {
        return srvcEnd;
    }

    public DateTime getSrvcStart() {
        return srvcStart;
    }

}
