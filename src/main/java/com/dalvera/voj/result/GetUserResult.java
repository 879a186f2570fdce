package com.dalvera.voj.result;

import com.dalvera.voj.type.Staff;
import com.dalvera.voj.type.User;

/**
 * Result of the user look-up; user and staff may be null.
 */
public class GetUserResult extends BaseResult {
    private User user;
    private Staff staff;

    public User getUser() {
        return user;
    }

    public Staff getStaff() {
        return staff;
    }
}
