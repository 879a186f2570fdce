/*
 * Makes a whole frame act as the toggle for the first SwitchCompat found among its descendants.
 * Each layout pass finds the switch, stops it from taking clicks itself and syncs the checked
 * state. If setChecked was called earlier, the frame's value is pushed to the switch; otherwise
 * the frame adopts the switch's state. A listener on the switch copies every change back into the
 * frame, and a click on the frame flips the state and reports it to the caller's listener.
 */
package com.dalvera.voj.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;

/**
 * Make the whole layout is clickable to check the switchButton inside the layout.
 */
public class SwitchCompatFrameLayout extends FrameLayout {

    private SwitchCompat switchCompat;
    private boolean checked;
    /**
     * Becomes true on the first setChecked call and stays true, so from then on the frame's value
     * overrides the switch's value.
     */
    private boolean checkedChanged = false;

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

    public SwitchCompatFrameLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public SwitchCompatFrameLayout(Context context) {
        this(context, null);
    }

    public SwitchCompatFrameLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public void setChecked(boolean checked) {
        checkedChanged = true;

        this.checked = checked;
        // Before the first layout pass the switch is not found yet, so the value is applied later
        // in onLayout.
        if(switchCompat != null) {
            switchCompat.setChecked(checked);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The search is repeated on every layout pass, so a switch added later is still found.
        switchCompat = getSwitchCompat(this);
        if (switchCompat != null) {
            switchCompat.setClickable(false);
            switchCompat.setFocusable(false);
            switchCompat.setBackgroundColor(Color.TRANSPARENT);
            if (checkedChanged) {
                switchCompat.setChecked(checked);
            } else {
                checked = switchCompat.isChecked();
            }

            // Keeps checked in step with changes made to the switch directly. This replaces any
            // listener already set on the switch.
            switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    checked = b;
                }
            });
        }

        // The click listener is installed again on each layout pass, each time with the same
        // behaviour.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks do nothing until a layout pass has found a SwitchCompat.
                if (switchCompat != null) {
                    if (checked) {
                        checked = false;
                        switchCompat.setChecked(false);

                        if (onCheckedChangeListener != null) {
                            onCheckedChangeListener.onCheckedChanged(switchCompat, false);
                        }
                    } else {
                        checked = true;
                        switchCompat.setChecked(true);

                        if (onCheckedChangeListener != null) {
                            onCheckedChangeListener.onCheckedChanged(switchCompat, true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the first SwitchCompat in depth-first order, or null if there is none.
     */
    private SwitchCompat getSwitchCompat(ViewGroup viewGroup) {
        ArrayList<View> childViews = getChildViews(viewGroup);
        for (View view : childViews) {
            if(view instanceof SwitchCompat) {
                return (SwitchCompat) view;
            }
        }

        return null;
    }

    /**
     * Returns only leaf views, walking into each nested ViewGroup and leaving the groups
     * themselves out.
     */
    private ArrayList<View> getChildViews(ViewGroup viewGroup) {
        ArrayList<View> childViews = new ArrayList<>();
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = viewGroup.getChildAt(i);
            if(childAt instanceof ViewGroup) {
                ArrayList<View> hChildViews = getChildViews((ViewGroup) childAt);
                childViews.addAll(hChildViews);
            } else {
                childViews.add(childAt);
            }
        }
        return childViews;
    }

}
