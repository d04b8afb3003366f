/*
 * Pairs a numeric code with a MessageCallbackError message and is the payload type of
 * CallbackCancelNice; code stays 0 until set.
 */
package net.drarimex.bswh.model;

public class CancelMessageError {
    private int code;
    private MessageCallbackError msg;

    public int getCode() {
        return code;
    }

    public MessageCallbackError getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(MessageCallbackError msg) {
        this.msg = msg;
    }
}
