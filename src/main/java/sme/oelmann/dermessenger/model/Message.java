/*
 * Holds one received alarm as a Serializable value, so it can sit in the list that Memory saves to
 * internal storage. Content, alarm type and first RIC come from the caller, date and time are
 * stamped from the clock at construction, and the read flag, the only field that changes, starts
 * false.
 */
package sme.oelmann.dermessenger.model;

import java.io.Serializable;

import sme.oelmann.dermessenger.helpers.StringHelper;

/**
 * Alarm POJO.
 */

public class Message implements Serializable {

    private String content;
    private String alarmType;
    private String date;
    private String time;
    private boolean read;
    private String firstRIC;


    /**
     * Package-private, so only classes in this package, such as ProcessorPOCSAG, can create
     * messages.
     */
    Message(String content, String alarmType, String firstRIC) {
        this.content = content;
        this.alarmType = alarmType;
        this.date = StringHelper.normalizeDateString();
        this.time = StringHelper.normalizeTimeString();
        this.read = false;
        this.firstRIC = firstRIC;
    }

    public String getContent() {
        return content;
    }


    public String getAlarmType() {
        return alarmType;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }


    public boolean isRead() {
        return read;
    }

    /**
     * Memory.removeOnlyRead keeps only the messages whose flag is still false.
     */
    public void setRead(boolean read) {
        this.read = read;
    }

    public String getFirstRIC() {
        return firstRIC;
    }
}
