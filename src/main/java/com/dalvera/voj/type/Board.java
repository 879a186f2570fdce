/*
 * Holds one board post as read from the server: its id, row type, category, text, author nickname,
 * creation time (as display text and as a Date), three counters, a thumbnail URL, three "Y"/"N"
 * flags and a write-permission boolean. Only type has a setter. Every other field keeps its Java
 * default (0, null or false) unless it is filled from outside this class's methods.
 */
package com.dalvera.voj.type;

import java.util.Date;

/**
 * A board post. notice, enabled and myGood are "Y" or "N"; type is the list row type the
 * fragments set on the device.
 */
public class Board {
    private long seq;
    private int type;
    private String category;
    private String title;
    private String contents;
    private String nickname;
    /**
     * createDateText and createTime both describe the creation moment, one as text for display and
     * one as a Date. Nothing here keeps the two in agreement.
     */
    private String createDateText;
    private Date createTime;
    private int readCount;
    private int goodCount;
    private int commentCount;
    private String thumbUrl;
    private String notice;
    private String enabled;
    private String myGood;
    /**
     * Unlike notice, enabled and myGood, this flag is a real boolean, so it reads false when the
     * field is absent.
     */
    private boolean writeAuthAvailable;

    public long getSeq() {
        return seq;
    }

    public int getType() {
        return type;
    }

    /**
     * The only mutator in the class, since type is decided on the device rather than by the
     * server.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public String getContents() {
        return contents;
    }

    public String getNickname() {
        return nickname;
    }

    public String getCreateDateText() {
        return createDateText;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public int getReadCount() {
        return readCount;
    }

    public int getGoodCount() {
        return goodCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getNotice() {
        return notice;
    }

    public String getEnabled() {
        return enabled;
    }

    public String getMyGood() {
        return myGood;
    }

    public boolean isWriteAuthAvailable() {
        return writeAuthAvailable;
    }
}
