// Stand-in for the Kakao login SDK v1 (not served here): the answer to UserManagement.requestLogout().
package com.kakao.usermgmt.callback;

public abstract class LogoutResponseCallback {
    public abstract void onCompleteLogout();
}
