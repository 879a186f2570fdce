/*
 * Holds the result of turning a coordinate into an address: the full text, its parts from country
 * down to detail, and the latitude and longitude. Every field has a setter. country, detail,
 * latitude and longitude have no getters, so they are write-only through this class.
 */
package com.dalvera.voj.type;

/**
 * A reverse-geocoded address; blank is true when no address was found.
 */
public class MyAddress {
    private String fullAddress;
    private String country;
    private String sido;
    private String gugun;
    private String dongLee;
    private String detail;
    private double latitude;
    private double longitude;
    /**
     * Defaults to false, so a new instance reads as a found address until setBlank(true) is
     * called.
     */
    private boolean blank;

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getSido() {
        return sido;
    }

    public void setSido(String sido) {
        this.sido = sido;
    }

    public String getGugun() {
        return gugun;
    }

    public void setGugun(String gugun) {
        this.gugun = gugun;
    }

    public String getDongLee() {
        return dongLee;
    }

    public void setDongLee(String dongLee) {
        this.dongLee = dongLee;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isBlank() {
        return blank;
    }

    public void setBlank(boolean blank) {
        this.blank = blank;
    }
}
