/*
 * Swaps an Activity's month info area for a spinning progress indicator with either a save or a
 * loading caption, and back again. The constructor looks up the views, which must exist in the
 * activity's layout, and starts in the idle state. start and stop can then be called repeatedly
 * and in any order.
 */
package com.dalvera.voj.manager;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvera.voj.R;

public class ProgressBarManager {

    public static final int STATE_SAVE = 0;
    public static final int STATE_LOADING = 1;

    private LinearLayout layoutMonthInfo;
    private LinearLayout layoutProgressBar;
    private ImageView imageViewProgressBar;
    private TextView textViewSave;
    private TextView textViewLoading;

    private Animation animationRotate;

    public ProgressBarManager(Activity activity) {
        layoutMonthInfo = activity.findViewById(R.id.layoutMonthInfo);
        layoutProgressBar = activity.findViewById(R.id.layoutProgressBar);

        layoutMonthInfo.setVisibility(View.VISIBLE);
        layoutProgressBar.setVisibility(View.GONE);

        imageViewProgressBar = activity.findViewById(R.id.imageViewProgressBar);
        textViewSave = activity.findViewById(R.id.textViewSave);
        textViewLoading = activity.findViewById(R.id.textViewLoading);

        // Turns once around the view's centre (pivot 0.5, 0.5 of its own size) every 1000 ms,
        // repeating forever and slowing toward the end of each turn.
        animationRotate = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationRotate.setRepeatCount(Animation.INFINITE);
        animationRotate.setInterpolator(new DecelerateInterpolator());
        animationRotate.setDuration(1000);
    }

    public void start(int state) {
        // A state other than STATE_SAVE or STATE_LOADING leaves both captions as they were but
        // still shows the progress layout.
        if(state == STATE_SAVE) {
            textViewSave.setVisibility(View.VISIBLE);
            textViewLoading.setVisibility(View.GONE);
        } else if(state == STATE_LOADING) {
            textViewSave.setVisibility(View.GONE);
            textViewLoading.setVisibility(View.VISIBLE);
        }
        layoutMonthInfo.setVisibility(View.GONE);
        layoutProgressBar.setVisibility(View.VISIBLE);
        // Skipping when an animation is attached keeps repeated start calls from restarting the
        // spin; stop clears it, so the next start begins afresh.
        if(imageViewProgressBar.getAnimation() == null) {
            imageViewProgressBar.startAnimation(animationRotate);
        }
    }

    public void stop() {
        layoutMonthInfo.setVisibility(View.VISIBLE);
        layoutProgressBar.setVisibility(View.GONE);
        imageViewProgressBar.clearAnimation();
    }
}
