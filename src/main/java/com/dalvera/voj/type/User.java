/*
 * Holds one user account: login and SNS identity, personal and nick names, company and staff
 * details, car details, API and client keys, a profile image URL and an auth value. Most fields
 * have both a getter and a setter. nickname, profileThumbUrl and auth can only be read here, and
 * password can only be written.
 */
package com.dalvera.voj.type;

/**
 * A user account as the server sends it and as RegisterPreference_v2 stores it (Gson).
 * carCC must be empty or an integer string; password is only sent, never read back.
 */
public class User {
    private String uid;
    /**
     * No getter exists, so the value can leave this object only through code that reads its fields
     * directly.
     */
    private String password;
    private String snsName;
    /**
     * nickname has no setter, unlike name, so it keeps whatever was filled in from outside.
     */
    private String nickname;
    private String name;
    private String companyName;
    private String corporateNumber;
    private String department;
    private String duty;
    private String carNumber;
    private String carModel;
    private String carRegister;
    /**
     * Held as a string. setCarCC stores any value unchecked, so the empty-or-integer rule holds
     * only if every caller keeps it.
     */
    private String carCC;
    private String autoCarApi;
    /**
     * Kept next to autoCarApi; both are plain strings with getters and setters and no checks.
     */
    private String clientKey;
    private String profileThumbUrl;
    /**
     * Read-only here: no setter exists, so the device never changes it through this class.
     */
    private String auth;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSnsName() {
        return snsName;
    }

    public void setSnsName(String snsName) {
        this.snsName = snsName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCorporateNumber() {
        return corporateNumber;
    }

    public void setCorporateNumber(String corporateNumber) {
        this.corporateNumber = corporateNumber;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getCarRegister() {
        return carRegister;
    }

    public void setCarRegister(String carRegister) {
        this.carRegister = carRegister;
    }

    public String getCarCC() {
        return carCC;
    }

    public void setCarCC(String carCC) {
        this.carCC = carCC;
    }

    public String getAutoCarApi() {
        return autoCarApi;
    }

    public void setAutoCarApi(String autoCarApi) {
        this.autoCarApi = autoCarApi;
    }

    public String getClientKey() {
        return clientKey;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public String getProfileThumbUrl() {
        return profileThumbUrl;
    }

    public String getAuth() {
        return auth;
    }
}
