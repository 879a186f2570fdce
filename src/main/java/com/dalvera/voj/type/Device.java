package com.dalvera.voj.type;

/**
 * Device details sent with register, login and unregister requests.
 */
public class Device {
    private String versionName;
    // 푸시 토큰
    private String tokenId;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }
}
