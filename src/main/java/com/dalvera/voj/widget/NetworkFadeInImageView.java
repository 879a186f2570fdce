/*
 * NetworkImageView that fades each bitmap it receives from 30% to full opacity over one second.
 * The one- and two-argument constructors pass null attributes and style 0 to the three-argument
 * constructor.
 */
package com.dalvera.voj.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.android.volley.toolbox.NetworkImageView;

public class NetworkFadeInImageView extends NetworkImageView {

    /**
     * Length of the fade, in milliseconds.
     */
    public final static int FADE_IN_TIME_MS = 1000;

    public NetworkFadeInImageView(Context context) {
        this(context, null);
    }

    public NetworkFadeInImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkFadeInImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // The bitmap is set before the animation starts, so the fade runs on the new image.
        super.setImageBitmap(bm);

        // Runs when an image is set, not on measure passes, so a relayout does not restart the fade.
        Animation fadeInAnim = new AlphaAnimation(0.3f, 1.0f);
        fadeInAnim.setDuration(FADE_IN_TIME_MS);
        startAnimation(fadeInAnim);
    }
}
