/*
 * Envelope with status, logs, and integer execution and billed times, whose payload is a
 * CallbackIdNice carrying a code, callback id and message. It has the same shape as
 * CallbackCancelNice except for the payload type, and its fields stay null or 0 until their
 * setters run.
 */
package net.drarimex.bswh.model;

public class CallbackRequestCallNice {
    private int  execTime, billedTime;
    private String status, logs;
    private CallbackIdNice payload;

    public int getBilledTime() {
        return billedTime;
    }

    public int getExecTime() {
        return execTime;
    }

    public String getLogs() {
        return logs;
    }

    public CallbackIdNice getPayload() {
        return payload;
    }

    public String getStatus() {
        return status;
    }

    public void setBilledTime(int billedTime) {
        this.billedTime = billedTime;
    }

    public void setExecTime(int execTime) {
        this.execTime = execTime;
    }

    public void setLogs(String logs) {
        this.logs = logs;
    }

    public void setPayload(CallbackIdNice payload) {
        this.payload = payload;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
