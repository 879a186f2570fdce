package com.dalvera.voj.result;

/**
 * Like status after the toggle ("Y" liked) and the post's like count.
 */
public class SetBoardLikeResult extends BaseResult {
    private String state;
    private int count;

    public String getState() {
        return state;
    }

    public int getCount() {
        return count;
    }
}
