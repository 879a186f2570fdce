// Stand-in for the Kakao login SDK v1 (not served here): the listener of the Kakao session.
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {
    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
