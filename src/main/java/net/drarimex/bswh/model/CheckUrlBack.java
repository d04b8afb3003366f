/*
 * Carries a single backend URL string, null until setUrlBackend is called.
 */
package net.drarimex.bswh.model;

public class CheckUrlBack {
    private String urlBackend;

    public String getUrlBackend() {
        return urlBackend;
    }

    public void setUrlBackend(String urlBackend) {
        this.urlBackend = urlBackend;
    }
}
