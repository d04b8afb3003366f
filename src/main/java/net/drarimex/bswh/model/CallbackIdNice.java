/*
 * Carries a numeric code, a callback id and a MessageCallbackError message; it is the payload type
 * of CallbackRequestCallNice.
 */
package net.drarimex.bswh.model;

public class CallbackIdNice {
    /**
     * Both ints stay 0 when never set.
     */
    private int code, callbackId;
    private MessageCallbackError msg;

    public int getCallbackId() {
        return callbackId;
    }

    public int getCode() {
        return code;
    }

    public MessageCallbackError getMsg() {
        return msg;
    }

    public void setCallbackId(int callbackId) {
        this.callbackId = callbackId;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(MessageCallbackError msg) {
        this.msg = msg;
    }

}
