/*
 * Extends Volley's NetworkImageView in two ways. onMeasure sets the height from the drawable's
 * aspect ratio when the height isn't fixed. onLayout skips Volley's layout step until a URL has
 * been recorded through setImageUrl.
 */
package com.dalvera.voj.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * 폭에 맞춰 이미지 비율대로 높이를 정하는 NetworkImageView. setImageBitmap 으로 넣은 이미지는 레이아웃 때
 * 지워지지 않는다.
 */
public class NetworkFitImageView extends NetworkImageView {

    private String imageUrl;

    public NetworkFitImageView(Context context) {
        super(context);
    }

    public NetworkFitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        imageUrl = url;
        super.setImageUrl(url, imageLoader);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // Falls back to normal measuring when there is no drawable, when its intrinsic width is 0
        // (which would divide by zero), or when the parent fixes the height exactly.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Integer math: an 800x600 image in a 360px-wide slot gives 360*600/800 = 270px.
            setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Passing a null url to setImageUrl later makes layout skip again.
        if (imageUrl != null) {
            super.onLayout(changed, left, top, right, bottom);
        }
    }
}
