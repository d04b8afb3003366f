package net.drarimex.bswh.notification;

/**
 * The latest push message: its type (URL, FILE, HTML or FLASH), title, url and message text.
 */
public class PushNotification {
    private String msgType;
    private String title;
    private String url;
    private String msg;

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
