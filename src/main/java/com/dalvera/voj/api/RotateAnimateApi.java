/*
 * Starts and stops an endless spin on views. A static list holds the spinning views, so a view
 * whose id is already listed is not started twice.
 */
package com.dalvera.voj.api;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RotateAnimateApi
{
    /**
     * Shared by all callers and matched by view id rather than identity, so two views with the
     * same id count as one.
     */
    private static List<View> views = null;

    public static void start(View v)
    {
        if (views == null)
        {
            views = new ArrayList<>();
        }

        Iterator<View> iterator = views.iterator();
        while (iterator.hasNext())
        {
            View next = iterator.next();
            if (next.getId() == v.getId())
            {
                return;
            }
        }

        // One full turn about the view's center, lasting one second, repeating forever and slowing
        // toward the end of each turn.
        RotateAnimation anim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(1000);
        v.startAnimation(anim);

        views.add(v);

    }

    public static void stop(View v)
    {
        if (views != null)
        {
            Iterator<View> iterator = views.iterator();
            while (iterator.hasNext())
            {
                View next = iterator.next();
                if (next.getId() == v.getId())
                {
                    next.clearAnimation();
                    // The break right after remove keeps the iterator from being used once the
                    // list has changed.
                    views.remove(next);
                    break;
                }
            }
        }
    }
}
