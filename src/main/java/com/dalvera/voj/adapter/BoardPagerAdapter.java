/*
 * Supplies a view pager with board list pages and keeps a reference to each page fragment, so the
 * host can pass search text or a reload request to the page at a given position. Page count and
 * titles both come from the titles array. getItem builds the fragment for a position, and
 * instantiateItem records the fragment the pager actually uses. setSearchText and listReload then
 * call through that recorded reference.
 */
package com.dalvera.voj.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalvera.voj.fragment.BoardAllFragment;
import com.dalvera.voj.fragment.BoardConfirmFragment;
import com.dalvera.voj.fragment.BoardNormalFragment;
import com.dalvera.voj.fragment.BoardQuestionFragment;

public class BoardPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Drives both getCount and getPageTitle, so the pager shows one page per entry.
	 */
	private final String[] titles = {"전체글"};

	Activity activity;
	Context mContext;

	/**
	 * These fields are set in instantiateItem from the fragment it returns: the one getItem made, or
	 * the one the manager restored after the activity was recreated (getItem is not called then).
	 * setSearchText and listReload need the matching field to be set.
	 */
	BoardAllFragment boardAllFragment;
	BoardNormalFragment boardNormalFragment;
	BoardConfirmFragment boardConfirmFragment;
	BoardQuestionFragment boardQuestionFragment;

	public BoardPagerAdapter(FragmentManager fm, Activity activity) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The position must be a valid index into titles.
		return titles[position];
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Fragment getItem(int position) {
		// Positions outside 0 to 3 get null.
		switch (position) {
			case 0:
				boardAllFragment = new BoardAllFragment(mContext);
				return boardAllFragment;
			case 1:
				boardNormalFragment = new BoardNormalFragment(mContext);
				return boardNormalFragment;
			case 2:
				boardConfirmFragment = new BoardConfirmFragment(mContext);
				return boardConfirmFragment;
			case 3:
				boardQuestionFragment = new BoardQuestionFragment(mContext);
				return boardQuestionFragment;

		}
		return null;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object fragment = super.instantiateItem(container, position);
		// Fragments are matched by type rather than by position, so each one lands in its own
		// field whatever order the pages are created in.
		if (fragment instanceof BoardAllFragment) boardAllFragment = (BoardAllFragment) fragment;
		if (fragment instanceof BoardNormalFragment) boardNormalFragment = (BoardNormalFragment) fragment;
		if (fragment instanceof BoardConfirmFragment) boardConfirmFragment = (BoardConfirmFragment) fragment;
		if (fragment instanceof BoardQuestionFragment) boardQuestionFragment = (BoardQuestionFragment) fragment;
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public int getItemPosition(Object object) {


		return super.getItemPosition(object);
	}

	public void initBoard(int position) {
	}

	public void setSearchText(String text, int position) {
		// Positions outside 0 to 3 are ignored.
		switch (position) {
			case 0:
				boardAllFragment.setSearchText(text);
				break;
			case 1:
				boardNormalFragment.setSearchText(text);
				break;
			case 2:
				boardConfirmFragment.setSearchText(text);
				break;
			case 3:
				boardQuestionFragment.setSearchText(text);
				break;

		}
	}

	public void listReload(int position) {
		// As in setSearchText, only positions 0 to 3 act; other positions are ignored.
		switch (position) {
			case 0:
				boardAllFragment.listReload();
				break;
			case 1:
				boardNormalFragment.listReload();
				break;
			case 2:
				boardConfirmFragment.listReload();
				break;
			case 3:
				boardQuestionFragment.listReload();
				break;

		}
	}

}
