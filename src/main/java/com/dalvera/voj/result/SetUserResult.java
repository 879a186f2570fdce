package com.dalvera.voj.result;

import com.dalvera.voj.type.Car;
import com.dalvera.voj.type.Setting;
import com.dalvera.voj.type.Staff;
import com.dalvera.voj.type.User;

import java.util.List;

/**
 * Result of the account calls: the user, staff, settings and cars the app stores.
 */
public class SetUserResult extends BaseResult {
    private User user;
    private Staff staff;
    private List<Setting> settings;
    private List<Car> cars;

    public User getUser() {
        return user;
    }

    public Staff getStaff() {
        return staff;
    }

    public List<Setting> getSettings() {
        return settings;
    }

    public List<Car> getCars() {
        return cars;
    }
}
