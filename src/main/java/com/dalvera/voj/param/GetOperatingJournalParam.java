package com.dalvera.voj.param;

/**
 * Request payload for one operating journal.
 */
public class GetOperatingJournalParam extends BaseParam {
    private long seq;

    public void setSeq(long seq) {
        this.seq = seq;
    }
}
