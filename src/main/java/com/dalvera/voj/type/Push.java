/*
 * Holds one push message: its id, send and push types, title and body, a link, two image URLs, an
 * alarm type and a screen-on value. Every field has a setter. Only body, linkUrl, imgPopupUrl,
 * alarmType and screenOn have getters, so seq, sendType, pushType, title and imgNotiUrl can be
 * written but not read back through this class.
 */
package com.dalvera.voj.type;

/**
 * A push message, passed between screens and stored as Gson JSON. seq stays 0 when the message
 * has none.
 */
public class Push {
    private long seq;
    private String sendType;
    private String pushType;
    private String title;
    private String body;
    private String linkUrl;
    /**
     * The notification image and the popup image are kept apart, and only the popup one has a
     * getter here.
     */
    private String imgNotiUrl;
    private String imgPopupUrl;
    private String alarmType;
    /**
     * alarmType and screenOn are free strings; no set of allowed values is checked in this class.
     */
    private String screenOn;

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setImgNotiUrl(String imgNotiUrl) {
        this.imgNotiUrl = imgNotiUrl;
    }

    public String getImgPopupUrl() {
        return imgPopupUrl;
    }

    public void setImgPopupUrl(String imgPopupUrl) {
        this.imgPopupUrl = imgPopupUrl;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public String getScreenOn() {
        return screenOn;
    }

    public void setScreenOn(String screenOn) {
        this.screenOn = screenOn;
    }
}
