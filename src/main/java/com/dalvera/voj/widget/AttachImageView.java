/*
 * Shows either a network image loaded by Volley or a local file decoded so its longer side is at
 * most MAX_SIZE pixels. imageUrl records the last value given in either case. Network values go
 * through the overridden two-argument setImageUrl. Other values first run clean, then decode the
 * file directly into the view.
 */
package com.dalvera.voj.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dalvera.volley.VolleyQueue;

/**
 * 첨부 이미지 칸. 서버 이미지(http 주소)나 갤러리에서 고른 파일 경로를 보여주고, 마지막으로 넣은 값을
 * getImageUrl 로 돌려준다. http 주소가 아닐 때는 레이아웃 때 Volley 가 이미지를 지우지 않게 한다.
 */
public class AttachImageView extends NetworkImageView {

    /**
     * Upper bound in pixels on the longer side of a decoded local image after subsampling.
     */
    private static final int MAX_SIZE = 1024;

    private String imageUrl;

    public AttachImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        imageUrl = url;
        super.setImageUrl(url, imageLoader);
    }

    public void setImageUrl(String urlOrPath) {
        // Any value starting with "http", https included, counts as network; null falls to the
        // file branch.
        if (urlOrPath != null && urlOrPath.startsWith("http")) {
            setImageUrl(urlOrPath, VolleyQueue.getImageLoader());
        } else {
            // clean must run before imageUrl is set, because it passes null through the overridden
            // setter and would wipe the path.
            clean();
            imageUrl = urlOrPath;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only fills outWidth and outHeight and allocates no bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(urlOrPath, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits. For 4000x3000, 4000 and then
            // 2000 are too large, and 1000 fits at 4, giving a 1000x750 bitmap. If the file can't
            // be read, the sizes stay -1 and the loop doesn't run.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            setImageBitmap(BitmapFactory.decodeFile(urlOrPath, options));
        }
    }

    public void clean() {
        setImageUrl(null, VolleyQueue.getImageLoader());
        // Drops any locally decoded bitmap after the Volley URL has been cleared.
        setImageBitmap(null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (imageUrl != null && imageUrl.startsWith("http")) {
            super.onLayout(changed, left, top, right, bottom);
        }
    }
}
