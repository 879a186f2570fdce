/*
 * Holds the Excel export request: the user, a begin and end date, and the purposes to include.
 * Each is set through a setter, and there are no getters to read them back.
 */
package com.dalvera.voj.param;

import com.dalvera.voj.type.User;

import java.util.List;

/**
 * Request payload for the Excel export; dates are "yyyy-MM-dd" strings.
 */
public class CreateExcelFileParam extends BaseParam {
    private User user;
    private String beginDate;
    private String endDate;
    private List<String> purposeList;

    public void setUser(User user) {
        this.user = user;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setPurposeList(List<String> purposeList) {
        this.purposeList = purposeList;
    }
}
