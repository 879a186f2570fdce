/*
 * Holds the child views of one board row, found once at inflation and reused for as long as the
 * row is recycled.
 */
package com.dalvera.voj.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dalvera.voj.R;

class BoardHolder {
	LinearLayout linearBox;
	FrameLayout fmImageBox;
	ImageView newImageView;
	NetworkImageView imageView;
	/**
	 * Spacer beside the thumbnail, hidden together with fmImageBox when a post has no thumbnail.
	 */
	LinearLayout imageViewSpace;
	TextView textViewTitle, textViewNickName, textViewDate, textViewCount, textViewLikeCount;
	/**
	 * Container for the hot badge, shown only for non-notice posts with at least 1000 reads.
	 */
	LinearLayout viewHot;
	LinearLayout linearViewCommentCount;
	TextView textViewCommentCount;
	/**
	 * Hidden on every bind and shown only for banner items.
	 */
	NetworkImageView bannerImageView;
	View viewBottom;

	/**
	 * Both the notice layout and the post layout use this holder, and getView touches the banner,
	 * thumbnail, spacer and badge views on every row. Each id it uses must therefore exist in both
	 * layouts, or its field is null.
	 */
	BoardHolder(View convertView) {
		linearBox = convertView.findViewById(R.id.linearBox);
		fmImageBox = convertView.findViewById(R.id.fmImageBox);
		newImageView = convertView.findViewById(R.id.newImageView);
		imageView = convertView.findViewById(R.id.imageView);
		imageViewSpace =
				convertView.findViewById(R.id.imageViewSpace);
		textViewTitle = convertView.findViewById(R.id.textViewTitle);
		textViewNickName = convertView.findViewById(R.id.textViewNickName);
		textViewDate = convertView.findViewById(R.id.textViewDate);
		textViewCount = convertView.findViewById(R.id.textViewCount);
		textViewLikeCount =
				convertView.findViewById(R.id.textViewLikeCount);
		viewHot = convertView.findViewById(R.id.viewHot);
		linearViewCommentCount = convertView.findViewById(R.id.linearViewCommentCount);
		textViewCommentCount =
				convertView.findViewById(R.id.textViewCommentCount);
		bannerImageView = convertView.findViewById(R.id.bannerImageView);

		viewBottom = convertView.findViewById(R.id.viewBottom);
	}
}
