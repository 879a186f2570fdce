/*
 * Holds one staff record: its id, company id, department, duty and name. seq has a getter but no
 * setter, while companySeq has a setter but no getter, so seq is never changed through this class.
 */
package com.dalvera.voj.type;

/**
 * A company staff record; seq reads 0 when the server sent none.
 */
public class Staff {
    private long seq;
    private long companySeq;
    private String department;
    private String duty;
    private String name;

    public long getSeq() {
        return seq;
    }

    public void setCompanySeq(long companySeq) {
        this.companySeq = companySeq;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
