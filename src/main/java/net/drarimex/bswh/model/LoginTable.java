package net.drarimex.bswh.model;

import java.util.List;

/**
 * Holds Login rows in Table. It stays null when the server sends no table (a rejected login).
 */
public class LoginTable {
    private List<Login> Table;

    public List<Login> getTable() {
        return Table;
    }
}
