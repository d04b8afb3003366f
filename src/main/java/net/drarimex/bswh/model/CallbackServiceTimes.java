/*
 * Wraps an ArrayList of ServiceTime entries under the field Table, null until set.
 */
package net.drarimex.bswh.model;

import java.util.ArrayList;

public class CallbackServiceTimes {
    private ArrayList<ServiceTime> Table;

    public ArrayList<ServiceTime> getTable() {
        return Table;
    }

    public void setTable(ArrayList<ServiceTime> Table) {
        this.Table = Table;
    }
}
