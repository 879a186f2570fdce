package com.dalvera.voj.result;

/**
 * Result of the Excel export; fileUrl is an absolute URL.
 */
public class CreateExcelFileResult extends BaseResult {
    private String fileUrl;

    public String getFileUrl() {
        return fileUrl;
    }
}
