/*
 * Holds the child views of one comment row, looked up once when the row is inflated so recycled
 * rows skip findViewById.
 */
package com.dalvera.voj.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvera.voj.R;

class BoardCommentHolder {
	TextView tvArrow, tvNickName, tvDate, tvReComment, tvComment;

	ImageView ivMore;

	/**
	 * Every id must exist in the comment row layout; a missing one leaves its field null.
	 */
	BoardCommentHolder(View convertView) {
		tvArrow = convertView.findViewById(R.id.tvArrow);
		tvNickName = convertView.findViewById(R.id.tvNickName);
		tvDate = convertView.findViewById(R.id.tvDate);
		tvReComment = convertView.findViewById(R.id.tvReComment);
		tvComment = convertView.findViewById(R.id.tvComment);

		ivMore = convertView.findViewById(R.id.ivMore);
	}
}
