// Stand-in for the Kakao login SDK v1 (not served here): the signed-in user's profile and logout.
// me() answers with the session's account id and the profile image paths named by the system
// properties kakao.thumbnail and kakao.profile. Callbacks arrive on the main looper.
package com.kakao.usermgmt;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;

public class UserManagement {
    private static final UserManagement instance = new UserManagement();

    public static UserManagement getInstance() {
        return instance;
    }

    public void me(final MeV2ResponseCallback callback) {
        final String account = Session.getCurrentSession().getAccount();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    callback.onSessionClosed(new ErrorResult("카카오 로그인 세션이 닫혔습니다."));
                } else {
                    callback.onSuccess(new MeV2Response(Long.parseLong(account),
                            System.getProperty("kakao.thumbnail"), System.getProperty("kakao.profile")));
                }
            }
        });
    }

    public void requestLogout(final LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleteLogout();
            }
        });
    }
}
