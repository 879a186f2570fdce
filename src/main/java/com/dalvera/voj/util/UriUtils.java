package com.dalvera.voj.util;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 다른 앱에 넘길 파일의 content Uri (ExcelSaveDialogFragment 와 같은 provider).
 */
public class UriUtils {

    public static Uri fromFile(Context context, File file) {
        return FileProvider.getUriForFile(context, "com.dalvera.voj.provider", file);
    }
}
