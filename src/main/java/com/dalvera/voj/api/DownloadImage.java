/*
 * Runs on its own thread. URLs are queued with add before start, and run then opens and decodes
 * each one in turn on that thread. The finished list is handed over in a single post to the main
 * looper. The listener therefore runs once on the UI thread, after every URL has been tried, with
 * one entry per URL in add order.
 */
package com.dalvera.voj.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * add 한 주소의 이미지를 순서대로 받아 메인 스레드에서 listener 에 넘긴다. 받지 못한 이미지는 null.
 */
public class DownloadImage extends Thread {

    private OnDownloadImageListener listener;
    private List<String> urls = new ArrayList<>();

    public DownloadImage(OnDownloadImageListener listener) {
        this.listener = listener;
    }

    public void add(String url) {
        urls.add(url);
    }

    @Override
    public void run() {
        final List<Bitmap> images = new ArrayList<>();
        for (String url : urls) {
            Bitmap bitmap = null;
            try {
                InputStream in = new URL(url).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            images.add(bitmap);
        }
        // A Handler on the main looper lets the listener work with views directly.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDownload(images);
            }
        });
    }

    public interface OnDownloadImageListener {
        void onDownload(List<Bitmap> images);
    }
}
