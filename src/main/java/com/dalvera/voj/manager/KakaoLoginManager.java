/*
 * Wraps the Kakao login session for one Activity. The constructor registers a session callback and
 * tries to reopen a stored session. An opened session triggers a user profile request, and a
 * successful reply reaches the subclass through onLogin with the user id as a String; a completed
 * logout reaches onLogout. Call destroy when done, because otherwise the callback stays registered
 * on the current session.
 */
package com.dalvera.voj.manager;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.util.exception.KakaoException;

public abstract class KakaoLoginManager {

    private Activity activity;
    private ISessionCallback loginSessionCallback;

    public KakaoLoginManager(Activity activity) {
        this.activity = activity;
        loginSessionCallback = new LoginSessionCallback();
        Session.getCurrentSession().addCallback(loginSessionCallback);
        // Registering before checkAndImplicitOpen lets a session that opens at once still reach
        // onSessionOpened.
        Session.getCurrentSession().checkAndImplicitOpen();
    }

    public void destroy() {
        Session.getCurrentSession().removeCallback(loginSessionCallback);
    }

    private class LoginSessionCallback implements ISessionCallback {

        @Override
        public void onSessionOpened() {
            Log.d("test", "onSessionOpened()");
            requestMe();
        }

        @Override
        public void onSessionOpenFailed(KakaoException exception) {

        }
    }

    private void requestMe() {
        UserManagement.getInstance().me(new MeV2ResponseCallback() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                // Errors are only shown as a short toast on the activity; onLogin is not called.
                String message = errorResult.getErrorMessage();
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                Toast.makeText(activity, "SessionClosed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(MeV2Response result) {

                // onLogin fires for every signed-in user, whether hasSignedUp is TRUE, FALSE or
                // NONE. The "" prefix turns the numeric id into a String.
                onLogin("" + result.getId());
            }
        });
    }

    private void requestLogout() {
        UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
            @Override
            public void onCompleteLogout() {
                onLogout();
            }
        });
    }

    abstract public void onLogin(String userId);
    abstract public void onLogout();
}
