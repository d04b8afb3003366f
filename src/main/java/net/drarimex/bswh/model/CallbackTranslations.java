/*
 * Holds two Texts sets, one for the requested language and one under EN, each with a plain getter
 * and setter.
 */
package net.drarimex.bswh.model;

public class CallbackTranslations {
    private Texts requestedLang, EN;

    public Texts getEN() {
        return EN;
    }

    public Texts getRequestedLang() {
        return requestedLang;
    }

    public void setEN(Texts EN) {
        this.EN = EN;
    }

    public void setRequestedLang(Texts requestedLang) {
        this.requestedLang = requestedLang;
    }
}
