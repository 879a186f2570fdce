package com.dalvera.voj.hyundaiconncetedcar;

/**
 * 토큰 답에 함께 오는 리프레쉬 토큰.
 */
public class HyundaiRefreshToken {

    private String refresh_token;
}
