package com.dalvera.voj.type;

/**
 * A banner row. It extends Board because the board lists hold banners and posts together and
 * cast every row to Board.
 */
public class BoardBanner extends Board {
    private String imgUrl;
    private String linkUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
