/*
 * Describes one history record as fifteen String fields: request kind, contact details, subject,
 * customer, language, timestamps, status, target, location, message content and ids. Every value,
 * including the date-times, is kept as an unparsed String with a plain getter and setter.
 * Implementing Serializable lets a record be written whole with Java serialization, for example as
 * an Intent extra.
 */
package net.drarimex.bswh.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding, removing
 * or renaming a field changes it, and records serialized before such a change will not load.
 */
public class History implements Serializable {

    private String actionType;

    private String email;

    private String phone;

    private String subject;

    private String customer;

    /**
     * This and the other date-time fields are plain Strings; the class enforces no format, so
     * readers must parse them.
     */
    private String deviceDatetime;

    /**
     * The field keeps the name R_Language, with accessors getR_Language and setR_Language;
     * renaming it also changes the serialized form.
     */
    private String R_Language;

    private String id;

    private String lastUpdate;

    private String target;

    private String msgContent;

    private String requestDateTime;

    private String location;

    private String genesysRequestID;

    private String status;

    public String getActionType() {
        return actionType;
    }

    public String getCustomer() {
        return customer;
    }

    public String getDeviceDatetime() {
        return deviceDatetime;
    }

    public String getEmail() {
        return email;
    }

    public String getGenesysRequestID() {
        return genesysRequestID;
    }

    public String getId() {
        return id;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public String getLocation() {
        return location;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public String getPhone() {
        return phone;
    }

    public String getR_Language() {
        return R_Language;
    }

    public String getRequestDateTime() {
        return requestDateTime;
    }

    public String getStatus() {
        return status;
    }

    public String getSubject() {
        return subject;
    }

    public String getTarget() {
        return target;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public void setDeviceDatetime(String deviceDatetime) {
        this.deviceDatetime = deviceDatetime;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGenesysRequestID(String genesysRequestID) {
        this.genesysRequestID = genesysRequestID;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Assigns the field without this. because the parameter r_Language differs from the field name
     * by its lower-case first letter.
     */
    public void setR_Language(String r_Language) {
        R_Language = r_Language;
    }

    public void setRequestDateTime(String requestDateTime) {
        this.requestDateTime = requestDateTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
