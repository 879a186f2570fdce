/*
 * Carries one OS type string through a plain getter and setter, with no checks.
 */
package com.dalvera.voj.param;

public class GetBannerParam extends BaseParam {
    String osType;

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }
}
