/*
 * Read-only holder of one login row. It has no setters or constructor, so its fields are filled
 * from outside, and a field missing from the reply stays null.
 */
package net.drarimex.bswh.model;

/**
 * One login row: the user's profile and session token.
 */
public class Login {
    /**
     * Every field is a String, including bool_quickSwitch, so callers must parse any flag or
     * number themselves.
     */
    private String email, firstName, lastName, bool_quickSwitch, urlGenesys, token, select_Menu, survey, report, location, lang;

    public String getBool_quickSwitch() {
        return bool_quickSwitch;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLang() {
        return lang;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLocation() {
        return location;
    }

    public String getReport() {
        return report;
    }

    public String getSelect_Menu() {
        return select_Menu;
    }

    public String getSurvey() {
        return survey;
    }

    public String getToken() {
        return token;
    }

    public String getUrlGenesys() {
        return urlGenesys;
    }
}
