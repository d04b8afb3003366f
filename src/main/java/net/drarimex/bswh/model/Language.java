/*
 * Language entry holding a code, international and native names, a flag value and an isoone code,
 * none of which can change after construction.
 */
package net.drarimex.bswh.model;

public class Language {
    private final String GMS_Code, Name_Native, Name_International, Flag, isoone;

    /**
     * The parameters list Name_International before Name_Native, the reverse of the field
     * declaration, so arguments must follow this order.
     */
    public Language(String GMS_Code, String Name_International, String Name_Native, String Flag,String isoone) {
        this.GMS_Code = GMS_Code;
        this.Name_International = Name_International;
        this.Name_Native = Name_Native;
        this.Flag = Flag;
        this.isoone = isoone;
    }

    /**
     * The short form fills both names and Flag with empty strings rather than null, so their
     * getters return empty text for such an entry.
     */
    public Language(String GMS_Code, String isoone) {
        this.GMS_Code = GMS_Code;
        Name_International="";
        Name_Native="";
        this.Flag = "";
        this.isoone = isoone;

    }

    public String getFlag() {
        return Flag;
    }

    public String getGMS_Code() {
        return GMS_Code;
    }

    public String getIsoone() {
        return isoone;
    }

    public String getName_International() {
        return Name_International;
    }

    public String getName_Native() {
        return Name_Native;
    }
}
