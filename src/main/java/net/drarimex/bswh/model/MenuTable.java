package net.drarimex.bswh.model;

import java.util.List;

/**
 * Holds the menu's HomeTab entries in Table. It stays null until set.
 */
public class MenuTable {
    private List<HomeTab> Table;

    public List<HomeTab> getTable() {
        return Table;
    }
}
