// Stand-in for the Kakao login SDK v1 (not served here): a failed Kakao sign-in.
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {
    public KakaoException(String message) {
        super(message);
    }
}
