/*
 * Response envelope for a cancel request: status, logs, and integer execution and billed times,
 * with the outcome code and message nested in a CancelMessageError payload. Each field has a plain
 * getter and setter and stays null or 0 until its setter runs.
 */
package net.drarimex.bswh.model;

public class CallbackCancelNice {
    private int execTime, billedTime;
    private String status, logs;
    private CancelMessageError payload;

    public int getBilledTime() {
        return billedTime;
    }

    public int getExecTime() {
        return execTime;
    }

    public String getLogs() {
        return logs;
    }

    public CancelMessageError getPayload() {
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

    public void setPayload(CancelMessageError payload) {
        this.payload = payload;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
