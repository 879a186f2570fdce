/*
 * Carries a list of operating journals on top of BaseResult through one getter and one setter.
 */
package com.dalvera.voj.result;

import com.dalvera.voj.type.OperatingJournal;

import java.util.List;

public class DataSyncResult extends BaseResult {

    // 운행일지 리스트
    private List<OperatingJournal> operatingJournals;

    public List<OperatingJournal> getOperatingJournals() {
        return operatingJournals;
    }

    /**
     * Stores the caller's list reference as given, and null is accepted.
     */
    public void setOperatingJournals(List<OperatingJournal> operatingJournals) {
        this.operatingJournals = operatingJournals;
    }
}
