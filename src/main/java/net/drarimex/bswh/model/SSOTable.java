package net.drarimex.bswh.model;

import java.util.List;

/**
 * Holds SSO rows in Table. It stays null until set.
 */
public class SSOTable {
    private List<SSO> Table;

    public List<SSO> getTable() {
        return Table;
    }
}
