package com.dalvera.voj.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvera.voj.R;

/**
 * Caches one comment row's child views. It is stored as the row's tag, so recycled rows skip the
 * findViewById lookups.
 */
class BoardCommentHolder {
	TextView tvArrow, tvNickName, tvDate, tvReComment, tvComment;

	ImageView ivMore;

	BoardCommentHolder(View convertView) {
		tvArrow = (TextView) convertView.findViewById(R.id.tvArrow);
		tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
		tvDate = (TextView) convertView.findViewById(R.id.tvDate);
		tvReComment = (TextView) convertView.findViewById(R.id.tvReComment);
		tvComment = (TextView) convertView.findViewById(R.id.tvComment);

		ivMore = (ImageView) convertView.findViewById(R.id.ivMore);
	}
}
