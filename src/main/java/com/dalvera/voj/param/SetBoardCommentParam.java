/*
 * Carries one comment request: the acting user, the post (boardSeq), the comment ids and the text.
 * Fields a request leaves unset keep Java defaults, which for parentSeq means 0.
 */
package com.dalvera.voj.param;

/**
 * Request payload to add, edit or delete a comment; parentSeq 0 adds a top-level comment.
 */
public class SetBoardCommentParam extends BaseParam {
    private String userUid;
    private int boardSeq;
    private int seq;
    /**
     * commentSeq is the only long among the ids.
     */
    private long commentSeq;
    private int parentSeq;
    private String contents;

    public void setUserUid(String userUid) {
        this.userUid = userUid;
    }

    public void setBoardSeq(int boardSeq) {
        this.boardSeq = boardSeq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setCommentSeq(long commentSeq) {
        this.commentSeq = commentSeq;
    }

    public void setParentSeq(int parentSeq) {
        this.parentSeq = parentSeq;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }
}
