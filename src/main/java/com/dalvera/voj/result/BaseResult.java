package com.dalvera.voj.result;

/**
 * Root of the responses: resultCode 0 means done, and a non-empty resultMessage is text for the
 * user.
 */
public class BaseResult {
    private int resultCode;
    private String resultMessage;

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }
}
