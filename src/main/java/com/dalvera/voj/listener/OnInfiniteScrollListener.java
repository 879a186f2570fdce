/*
 * Calls onNext when a list scrolls near its end, for loading the next page. startHttpConnect and
 * endHttpConnect bracket each load, and finishListener and restartListener toggle a stop flag;
 * either flag blocks onNext.
 */
package com.dalvera.voj.listener;

import android.widget.AbsListView;

public abstract class OnInfiniteScrollListener implements AbsListView.OnScrollListener {

	/** 최대 목록 수 */
	private int maxListCount;
	private boolean httpConnecting = false;
	private boolean finished = false;

	private static final int SENSOR_POINT = 10;

	protected OnInfiniteScrollListener(int maxListCount) {
		this.maxListCount = maxListCount;
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires within 10 rows of the end: with 30 rows, first visible 12 and 8 visible,
		// 12+8+10=30 triggers if 30 is below maxListCount. Lists of 10 rows or fewer never
		// trigger.
		if (firstVisibleItem + visibleItemCount + SENSOR_POINT >= totalItemCount 
				&& totalItemCount > SENSOR_POINT 
				&& totalItemCount < maxListCount 
				&& httpConnecting == false 
				&& finished == false) {
			onNext();
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void startHttpConnect() {
		httpConnecting = true;
	}

	public void endHttpConnect() {
		httpConnecting = false;
	}

	public void finishListener() {
		finished = true;
	}

	public void restartListener() {
		finished = false;
	}

	public abstract void onNext();

}
