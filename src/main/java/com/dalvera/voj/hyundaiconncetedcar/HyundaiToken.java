package com.dalvera.voj.hyundaiconncetedcar;

/**
 * 현대 커넥티드카 로그인의 토큰 답 (OAuth). 저장된 것이 없으면 access_token 은 null.
 */
public class HyundaiToken {

    private String access_token;
    private String token_type;
    private long expires_in;

    public String getAccess_token() {
        return access_token;
    }
}
