/*
 * Carries operating-journal data on top of BaseResult: a count, a single journal and a list, each
 * held in its own field with a plain getter and setter.
 */
package com.dalvera.voj.result;

import com.dalvera.voj.type.OperatingJournal;

import java.util.List;

public class GetOperatingJournalResult extends BaseResult {

    // 새로운 게시물 갯수
    private int newPostCount;

    // 운행일지 상세 내용
    private OperatingJournal operatingJournal;

    // 운행일지 리스트 내용
    private List<OperatingJournal> operatingJournals;

    /**
     * Returns 0 both when the count was never set and when it was set to 0.
     */
    public int getNewPostCount() {
        return newPostCount;
    }

    public void setNewPostCount(int newPostCount) {
        this.newPostCount = newPostCount;
    }

    public OperatingJournal getOperatingJournal() {
        return operatingJournal;
    }

    public void setOperatingJournal(OperatingJournal operatingJournal) {
        this.operatingJournal = operatingJournal;
    }

    public List<OperatingJournal> getOperatingJournals() {
        return operatingJournals;
    }

    public void setOperatingJournals(List<OperatingJournal> operatingJournals) {
        this.operatingJournals = operatingJournals;
    }
}
