/*
 * Envelope with status, logs, execution and billed times and a ContactIdTalkNice payload, each
 * exposed through a plain getter and setter.
 */
package net.drarimex.bswh.model;

/**
 * Unlike its sibling envelopes, the times here are Strings.
 */
public class CallbackTalkAgentNice {
    /**
     * Because these times are Strings, callers must parse them before doing arithmetic, and every
     * field stays null until its setter runs.
     */
    private String execTime, billedTime,status,logs;
    private ContactIdTalkNice payload;

    public String getBilledTime() {
        return billedTime;
    }

    public String getExecTime() {
        return execTime;
    }

    public String getLogs() {
        return logs;
    }

    public ContactIdTalkNice getPayload() {
        return payload;
    }

    public String getStatus() {
        return status;
    }

    public void setBilledTime(String billedTime) {
        this.billedTime = billedTime;
    }

    public void setPayload(ContactIdTalkNice payload) {
        this.payload = payload;
    }

    public void setExecTime(String execTime) {
        this.execTime = execTime;
    }

    public void setLogs(String logs) {
        this.logs = logs;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
