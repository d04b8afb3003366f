/*
 * Wraps a list of Language entries under the field Table, null until set.
 */
package net.drarimex.bswh.model;

import java.util.List;

public class CallbackLanguages {
    private List<Language> Table;

    public List<Language> getTable() {
        return Table;
    }

    public void setTable(List<Language> Table) {
        this.Table = Table;
    }
}
