/*
 * Groups a mode string, a list of Long sequence numbers and a uid into one parameter object, with
 * plain accessors and no validation.
 */
package com.dalvera.voj.param;

import java.util.List;

public class SetMultipleProcParam extends BaseParam {
    /**
     * These two constants are the only mode values the class names, but setMode accepts any
     * string, so nothing here enforces them.
     */
    public static final String MODE_MERGE = "MERGE";
    public static final String MODE_MULTIPLE_REMOVE = "MULTIPLE_REMOVE";

    private String mode;
    private List<Long> checkableSeqList;
    private String uid;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public List<Long> getCheckableSeqList() {
        return checkableSeqList;
    }

    public void setCheckableSeqList(List<Long> checkableSeqList) {
        this.checkableSeqList = checkableSeqList;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
