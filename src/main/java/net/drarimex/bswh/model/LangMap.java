/*
 * Links an isoone code, a display name and a gmsCode, all set in the constructor and each
 * changeable through its own setter.
 */
package net.drarimex.bswh.model;

public class LangMap {
    private String isoone;
    private String name;
    private String gmsCode;

    public LangMap(String isoone, String name, String gmsCode) {
        this.isoone = isoone;
        this.name = name;
        this.gmsCode = gmsCode;
    }

    public String getGmsCode() {
        return gmsCode;
    }

    public String getIsoone() {
        return isoone;
    }

    public String getName() {
        return name;
    }

    public void setGmsCode(String gmsCode) {
        this.gmsCode = gmsCode;
    }

    public void setIsoone(String isoone) {
        this.isoone = isoone;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Renders the name followed by gmsCode in parentheses; for example, name "French" with
        // code "fr" gives "French (fr)". A null field prints as the text null.
        return name + " (" + gmsCode + ")";
    }
}
