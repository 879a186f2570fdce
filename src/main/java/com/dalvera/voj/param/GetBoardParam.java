/*
 * Serves two requests with one object. A list page is described by lastSeq, keyword and category,
 * and a single post by seq, readAccess and uid. Fields a request leaves unset keep their Java
 * defaults.
 */
package com.dalvera.voj.param;

/**
 * Request payload for the board list (lastSeq, keyword, category) or one post (seq, readAccess,
 * uid).
 */
public class GetBoardParam extends BaseParam {
    private long lastSeq;
    private String keyword;
    private String category;
    private int seq;
    private boolean readAccess;
    private String uid;

    /**
     * lastSeq is the only field that can be read back.
     */
    public long getLastSeq() {
        return lastSeq;
    }

    public void setLastSeq(long lastSeq) {
        this.lastSeq = lastSeq;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setReadAccess(boolean readAccess) {
        this.readAccess = readAccess;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
