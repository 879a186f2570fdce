package com.dalvera.voj.type;

/**
 * A comment on a post. A top-level comment has parentSeq equal to its own seq.
 */
public class BoardComment {
    private long seq;
    private long parentSeq;
    private String nickname;
    private String contents;
    private String createDateText;
    private boolean writeAuthAvailable;

    public long getSeq() {
        return seq;
    }

    public long getParentSeq() {
        return parentSeq;
    }

    public String getNickname() {
        return nickname;
    }

    public String getContents() {
        return contents;
    }

    public String getCreateDateText() {
        return createDateText;
    }

    public boolean isWriteAuthAvailable() {
        return writeAuthAvailable;
    }
}
