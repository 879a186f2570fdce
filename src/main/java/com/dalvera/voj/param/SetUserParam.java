/*
 * Collects whatever an account call needs: the user, staff and device objects, plus the uid,
 * clientKey and ikey strings. Every field can only be written through its setter. The objects are
 * stored by reference, not copied.
 */
package com.dalvera.voj.param;

import com.dalvera.voj.type.Device;
import com.dalvera.voj.type.Staff;
import com.dalvera.voj.type.User;

/**
 * Request payload for the account calls; each call fills only the fields it needs.
 */
public class SetUserParam extends BaseParam {
    private User user;
    private Staff staff;
    private Device device;
    private String uid;
    private String clientKey;
    private String ikey;

    public void setUser(User user) {
        this.user = user;
    }

    public void setStaff(Staff staff) {
        this.staff = staff;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public void setIkey(String ikey) {
        this.ikey = ikey;
    }
}
