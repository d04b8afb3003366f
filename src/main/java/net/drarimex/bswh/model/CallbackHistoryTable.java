/*
 * Wraps a list of History records under the field Table, null until set.
 */
package net.drarimex.bswh.model;

import java.util.List;

public class CallbackHistoryTable {
    private List<History> Table;
    public List<History> getTable ()
    {
        return Table;
    }
    public void setTable (List<History> Table)
    {
        this.Table = Table;
    }

}
