// Stand-in for the Kakao login SDK v1 (not served here): the Kakao session. open() signs in the
// Kakao account named by the system property kakao.account (its numeric user id); without it the
// sign-in fails. Callbacks arrive on the main looper.
package com.kakao.auth;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static final Session currentSession = new Session();

    private final List<ISessionCallback> callbacks = new ArrayList<>();
    private String account;

    public static Session getCurrentSession() {
        return currentSession;
    }

    public void addCallback(ISessionCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    // The stand-in's sign-in starts no activity, so there is no result for it to take.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void checkAndImplicitOpen() {
        if (account != null) {
            notifyCallbacks();
        }
    }

    public void open() {
        account = System.getProperty("kakao.account");
        notifyCallbacks();
    }

    public void close() {
        account = null;
    }

    public String getAccount() {
        return account;
    }

    private void notifyCallbacks() {
        final boolean opened = account != null;
        for (final ISessionCallback callback : new ArrayList<>(callbacks)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (opened) {
                        callback.onSessionOpened();
                    } else {
                        callback.onSessionOpenFailed(new KakaoException("카카오 계정이 설정되지 않았습니다."));
                    }
                }
            });
        }
    }
}
