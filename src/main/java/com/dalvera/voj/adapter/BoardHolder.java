package com.dalvera.voj.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dalvera.voj.R;

/**
 * Serves both row layouts. getView touches bannerImageView, imageView and imageViewSpace on every
 * row, and the other fields on post rows. Any layout used here must define those ids, or the calls
 * hit a null view.
 */
class BoardHolder {
	LinearLayout linearBox;
	FrameLayout fmImageBox;
	ImageView newImageView;
	NetworkImageView imageView;
	LinearLayout imageViewSpace;
	TextView textViewTitle, textViewNickName, textViewDate, textViewCount, textViewLikeCount;
	LinearLayout viewHot;
	LinearLayout linearViewCommentCount;
	TextView textViewCommentCount;
	NetworkImageView bannerImageView;
	View viewBottom;

	BoardHolder(View convertView) {
		linearBox = (LinearLayout) convertView.findViewById(R.id.linearBox);
		fmImageBox = (FrameLayout) convertView.findViewById(R.id.fmImageBox);
		newImageView = (ImageView) convertView.findViewById(R.id.newImageView);
		imageView = (NetworkImageView) convertView.findViewById(R.id.imageView);
		imageViewSpace =
				(LinearLayout) convertView.findViewById(R.id.imageViewSpace);
		textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
		textViewNickName = (TextView) convertView.findViewById(R.id.textViewNickName);
		textViewDate = (TextView) convertView.findViewById(R.id.textViewDate);
		textViewCount = (TextView) convertView.findViewById(R.id.textViewCount);
		textViewLikeCount =
				(TextView) convertView.findViewById(R.id.textViewLikeCount);
		viewHot = (LinearLayout) convertView.findViewById(R.id.viewHot);
		linearViewCommentCount = (LinearLayout) convertView.findViewById(R.id.linearViewCommentCount);
		textViewCommentCount =
				(TextView) convertView.findViewById(R.id.textViewCommentCount);
		bannerImageView = (NetworkImageView) convertView.findViewById(R.id.bannerImageView);

		viewBottom = convertView.findViewById(R.id.viewBottom);
	}
}
