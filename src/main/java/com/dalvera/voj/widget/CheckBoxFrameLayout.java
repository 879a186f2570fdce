/*
 * Makes a whole frame act as the toggle for the first CheckBox found among its descendants. Each
 * measure pass finds the box, stops it from taking clicks itself and syncs the checked state. If
 * setChecked was called earlier, the frame's value is pushed to the box; otherwise the frame
 * adopts the box's state from the layout. A click on the frame flips both states and reports the
 * new value to the listener, with the box as the source.
 */
package com.dalvera.voj.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Make the whole layout is clickable to check the checkBox inside the layout.
 */
public class CheckBoxFrameLayout extends FrameLayout {

    private CheckBox checkBox;
    private boolean checked;
    /**
     * Becomes true on the first setChecked call and never resets. From then on the frame's value
     * wins over the box's value.
     */
    private boolean checkedChanged = false;

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

    public CheckBoxFrameLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public CheckBoxFrameLayout(Context context) {
        this(context, null);
    }

    public CheckBoxFrameLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public void setChecked(boolean checked) {
        checkedChanged = true;

        this.checked = checked;
        // Before the first measure the box is not found yet, so the value is kept and applied in
        // onMeasure.
        if(checkBox != null) {
            checkBox.setChecked(checked);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The search is repeated on every measure pass, so a box added later is still picked up.
        checkBox = getCheckBox(this);
        if(checkBox != null) {
            // Turning off the box's own clicks and focus sends every tap to the frame's click
            // listener.
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
            checkBox.setBackgroundColor(Color.TRANSPARENT);

            if (checkedChanged) {
                checkBox.setChecked(checked);
            } else {
                checked = checkBox.isChecked();
            }
        }

        // The click listener is installed again on each measure pass, each time with the same
        // behaviour.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks do nothing until a measure pass has found a CheckBox.
                if(checkBox != null) {
                    if (checked) {
                        checked = false;
                        checkBox.setChecked(false);

                        if(onCheckedChangeListener != null) {
                            onCheckedChangeListener.onCheckedChanged(checkBox, false);
                        }
                    } else {
                        checked = true;
                        checkBox.setChecked(true);

                        if(onCheckedChangeListener != null) {
                            onCheckedChangeListener.onCheckedChanged(checkBox, true);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

    }

    /**
     * Returns the first CheckBox in depth-first order, or null if there is none.
     */
    private CheckBox getCheckBox(ViewGroup viewGroup) {
        ArrayList<View> childViews = getChildViews(viewGroup);
        for (View view : childViews) {
            if(view instanceof CheckBox) {
                return (CheckBox) view;
            }
        }

        return null;
    }

    /**
     * Collects only leaf views, walking into each nested ViewGroup. For example, a child
     * LinearLayout holding a TextView and a CheckBox gives [TextView, CheckBox].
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
