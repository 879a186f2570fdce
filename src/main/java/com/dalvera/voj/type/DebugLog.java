/*
 * Holds one debug-log entry (user uid, sequence number, event time, event state and a bigo text)
 * through plain getters and setters.
 */
package com.dalvera.voj.type;

public class DebugLog {
    private String userUid;
    /**
     * The two long fields read as 0 and the Strings as null until they are set.
     */
    private long seq;
    private long eventTime;
    private String eventState;
    private String bigo;

    public String getUserUid() {
        return userUid;
    }

    public void setUserUid(String userUid) {
        this.userUid = userUid;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public String getEventState() {
        return eventState;
    }

    public void setEventState(String eventState) {
        this.eventState = eventState;
    }

    public String getBigo() {
        return bigo;
    }

    public void setBigo(String bigo) {
        this.bigo = bigo;
    }
}
