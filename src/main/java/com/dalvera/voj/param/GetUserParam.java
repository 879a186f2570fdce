/*
 * Holds a uid, a numeric staffSeq and an ikey string; until set, the strings stay null and
 * staffSeq stays 0, so a real 0 cannot be told from unset.
 */
package com.dalvera.voj.param;

public class GetUserParam extends BaseParam {
    private String uid;
    private long staffSeq;
    private String ikey;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getStaffSeq() {
        return staffSeq;
    }

    public void setStaffSeq(long staffSeq) {
        this.staffSeq = staffSeq;
    }

    public String getIkey() {
        return ikey;
    }

    public void setIkey(String ikey) {
        this.ikey = ikey;
    }
}
