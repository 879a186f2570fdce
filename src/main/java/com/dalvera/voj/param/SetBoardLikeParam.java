package com.dalvera.voj.param;

/**
 * Request payload to toggle the like of uid on a post.
 */
public class SetBoardLikeParam extends BaseParam {
    private int boardSeq;
    private String uid;

    public void setBoardSeq(int boardSeq) {
        this.boardSeq = boardSeq;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
