/*
 * Carries the sequence number of an inserted comment on top of BaseResult.
 */
package com.dalvera.voj.result;

public class SetBoardCommentResult extends BaseResult {

    // 추가된 게시물 댓글 Index(seq)
    private long insertSeq;

    /**
     * Returns 0 until set.
     */
    public long getInsertSeq() {
        return insertSeq;
    }

    public void setInsertSeq(long insertSeq) {
        this.insertSeq = insertSeq;
    }
}
