package com.dalvera.voj.param;

/**
 * Request payload for one operating journal (seq), or for a month's list (uid, carSeq 0 = all cars, year, month 1..12).
 */
public class GetOperatingJournalParam extends BaseParam {
    private long seq;
    private String uid;
    private long carSeq;
    private int year;
    private int month;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setCarSeq(long carSeq) {
        this.carSeq = carSeq;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }
}
