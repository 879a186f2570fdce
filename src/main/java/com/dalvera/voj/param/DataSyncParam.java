/*
 * Mutable parameter object that carries a list of OperatingJournal records together with a uid
 * string, set and read through plain accessors with no validation.
 */
package com.dalvera.voj.param;

import com.dalvera.voj.type.OperatingJournal;

import java.util.List;

public class DataSyncParam extends BaseParam {
    private List<OperatingJournal> operatingJournals;
    private String uid;

    public List<OperatingJournal> getOperatingJournals() {
        return operatingJournals;
    }

    public void setOperatingJournals(List<OperatingJournal> operatingJournals) {
        this.operatingJournals = operatingJournals;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

}
