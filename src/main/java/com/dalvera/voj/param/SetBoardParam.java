package com.dalvera.voj.param;

/**
 * Request payload to delete a post.
 */
public class SetBoardParam extends BaseParam {
    private String userUid;
    private int seq;

    public void setUserUid(String userUid) {
        this.userUid = userUid;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}
