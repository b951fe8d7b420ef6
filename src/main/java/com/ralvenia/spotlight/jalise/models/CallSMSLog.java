package com.ralvenia.spotlight.jalise.models;

import java.io.Serializable;

/**
 * One call or text from the phone's logs, as kept in call_sms_log. source_id is the id of the
 * entry in the phone's own log, and isCall tells a call from a text.
 */
public class CallSMSLog extends DbObject implements Serializable {

    private int source_id;
    private String name;
    private String number;
    private boolean isCall;
    private int type;
    private String subject_matter_uniqueID;

    public int getSource_id() { return source_id; }
    public void setSource_id(int source_id) { this.source_id = source_id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public boolean getIsCall() { return isCall; }
    public void setIsCall(boolean isCall) { this.isCall = isCall; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getSubject_matter_uniqueID() { return subject_matter_uniqueID; }
    public void setSubject_matter_uniqueID(String subject_matter_uniqueID) { this.subject_matter_uniqueID = subject_matter_uniqueID; }
}
