package com.dalvera.voj.manager;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileManager {

    public static boolean copy(String src, String dest) {
        return copy(new File(src), dest);
    }

    /**
     * Returns false when src is absent or a read or write fails (the exception is printed). Both
     * files are closed either way.
     */
    private static boolean copy(File src, String dest) {

        boolean result = false;

        if(src != null && src.exists()) {
            try (FileInputStream input = new FileInputStream(src);
                 FileOutputStream output = new FileOutputStream(dest)) {

                // Only length bytes are written from each 1024-byte read, so the final partial
                // chunk is not padded.
                byte[] buffer = new byte[1024];
                int length;

                while((length = input.read(buffer, 0, 1024)) != -1) {
                    output.write(buffer, 0, length);
                }

                result = true;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /** Android갤러리에서 uri로 넘어온 것으로 부터 rael file path 얻기*/
    public static String getPath(Activity activity, Uri uri) {
        // file uri 는 조회할 곳이 없어 (query 가 null) 그 경로 그대로
        if ("file".equals(uri.getScheme())) return uri.getPath();
        Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
        // Only the first row of the result is read.
        cursor.moveToNext();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }

    /** 실제 file path를 uri로 변환*/
    public static Uri getUri(Activity activity, String path) {
        Uri fileUri = Uri.parse(path);
        String filePath = fileUri.getPath();
        // Matches the media row whose _data column equals the path part of the parsed string. The
        // first match's _id is appended to the external images URI; null when no row matches.
        Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[] { filePath }, null);
        boolean found = c.moveToNext();
        int id = found ? c.getInt(c.getColumnIndex("_id")) : 0;
        c.close();
        if (!found) return null;
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }
}
