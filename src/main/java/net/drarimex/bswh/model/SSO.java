package net.drarimex.bswh.model;

/**
 * Single sign-on settings of a company: its code and the two URLs of the SSO redirect.
 */
public class SSO {
    private String SSOCode, RemoteEndPointUrl, LocalCallBackUrl;

    public String getLocalCallBackUrl() {
        return LocalCallBackUrl;
    }

    public String getRemoteEndPointUrl() {
        return RemoteEndPointUrl;
    }

    public String getSSOCode() {
        return SSOCode;
    }
}
