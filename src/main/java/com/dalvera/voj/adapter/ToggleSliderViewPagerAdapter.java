/*
 * Implements the PagerAdapter contract with the views themselves as page keys. instantiateItem
 * attaches the view at the position to the container and returns that same view, isViewFromObject
 * matches by identity, and destroyItem detaches it again. The page count is the size of the list,
 * which is held by reference.
 */
package com.dalvera.voj.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 주어진 뷰를 한 페이지에 하나씩 보여준다.
 */
public class ToggleSliderViewPagerAdapter extends PagerAdapter {

    private List<View> views;

    public ToggleSliderViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
