/*
 * Subclasses the platform SlidingDrawer without changing its behaviour. Both constructors pass
 * their arguments straight to the platform constructors.
 */
package com.dalvera.voj.util;

import android.content.Context;
import android.util.AttributeSet;

public class SlidingDrawer extends android.widget.SlidingDrawer {

    public SlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
