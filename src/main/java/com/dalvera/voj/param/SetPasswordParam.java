package com.dalvera.voj.param;

/**
 * Request payload to change the password; both passwords are hashes.
 */
public class SetPasswordParam extends BaseParam {
    private String uid;
    private String oldPassword;
    private String newPassword;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
