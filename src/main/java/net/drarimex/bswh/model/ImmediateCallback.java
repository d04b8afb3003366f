/*
 * Holds an access number and an id as Strings under underscore-prefixed names that the get_ and
 * set_ accessors mirror.
 */
package net.drarimex.bswh.model;

public class ImmediateCallback {
    private String _access_number, _id;

    public String get_access_number() {
        return _access_number;
    }

    public String get_id() {
        return _id;
    }

    public void set_access_number(String _access_number) {
        this._access_number = _access_number;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
