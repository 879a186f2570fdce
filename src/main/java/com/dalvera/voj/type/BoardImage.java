package com.dalvera.voj.type;

/**
 * An image of a post; both URLs are paths on UrlDefine.DATA_SERVER.
 */
public class BoardImage {
    private String fileUrl;
    private String thumbUrl;

    public String getFileUrl() {
        return fileUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
