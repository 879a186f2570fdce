/*
 * Binds a list of board posts and banners to list rows, choosing between a notice row layout and a
 * post row layout. getItemViewType picks the layout from each item's type, and getView inflates it
 * once per new view and caches its child views in a BoardHolder. It then fills the row either as a
 * banner that opens its link through a view intent, or as a post with thumbnail, title colour,
 * badges and counts. Because rows are recycled, getView resets each visibility it changes on every
 * call.
 */
package com.dalvera.voj.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvera.voj.R;
import com.dalvera.voj.define.UrlDefine;
import com.dalvera.voj.type.Board;
import com.dalvera.voj.type.BoardBanner;
import com.dalvera.volley.VolleyQueue;

import java.util.List;

public class BoardAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Holds both Board and BoardBanner objects and is the caller's own list, not a copy.
	 * getItemViewType casts every entry to Board, so each entry, banners included, must be
	 * castable to Board.
	 */
	private List listArray;

	public BoardAdapter(Activity activity, List listArray) {
		this.activity = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listArray = listArray;
	}

	/**
	 * Does nothing for a null or empty link; otherwise hands the parsed URI to whichever app
	 * handles a view intent.
	 */
	private void openWeb(String value) {
		if (!TextUtils.isEmpty(value)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
			activity.startActivity(intent);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// This must be 0 or 1: getViewTypeCount is 2, and getView inflates nothing for any other
		// value. The board tab marks posts beside banners 2 or 3; they take the post row (1).
		return Math.min(((Board) listArray.get(position)).getType(), 1);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		return listArray.size();
	}

	@Override
	public Object getItem(int position) {
		// Row data is not exposed here; callers read the list they passed to the constructor.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);


		BoardHolder boardHolder;
		// A new view gets the layout for its type. A recycled view keeps the layout it was built
		// with, and the list only passes it back for the same view type.
		if (convertView == null) {

			switch (type) {
				case 0:
					convertView = inflater.inflate(R.layout.item_board_notice_list,
							parent, false);
					break;
				case 1:
					convertView = inflater.inflate(R.layout.item_board_list, parent, false);
					break;
			}

			boardHolder = new BoardHolder(convertView);
			convertView.setTag(boardHolder);

		} else {
			boardHolder = (BoardHolder) convertView.getTag();
		}


		// Reset to post defaults first, since a recycled row may still show a banner or a hidden
		// thumbnail from its last item.
		boardHolder.bannerImageView.setVisibility(View.GONE);
		boardHolder.imageView.setVisibility(View.VISIBLE);
		boardHolder.imageViewSpace.setVisibility(View.VISIBLE);

		// Banners are told apart by simple class name, so only a class named exactly BoardBanner
		// is drawn as a banner.
		if (listArray.get(position).getClass().getSimpleName().equals("BoardBanner")) {
			boardHolder.bannerImageView.setVisibility(View.VISIBLE);
			final BoardBanner boardBanner = (BoardBanner) listArray.get(position);

			boardHolder.bannerImageView.setImageUrl(UrlDefine.host("http://media.example") + "/" + boardBanner.getImgUrl(), VolleyQueue.getImageLoader());
			// The new listener captures this banner and replaces any listener left from the view's
			// previous use.
			boardHolder.bannerImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openWeb(boardBanner.getLinkUrl());
				}
			});
		} else {
			Board board = (Board) listArray.get(position);


			// With no thumbnail, the image box and its spacer both become GONE so they take no
			// space in the row.
			if (TextUtils.isEmpty(board.getThumbUrl())) {
				boardHolder.fmImageBox.setVisibility(View.GONE);
				boardHolder.imageViewSpace.setVisibility(View.GONE);
			} else {
				boardHolder.fmImageBox.setVisibility(View.VISIBLE);
				boardHolder.imageViewSpace.setVisibility(View.VISIBLE);
				boardHolder.imageView.setDefaultImageResId(R.drawable.board_list_thumb);
				boardHolder.imageView.setImageUrl(UrlDefine.DATA_SERVER + board.getThumbUrl(), VolleyQueue.getImageLoader());
			}
			// Any value other than "Y" counts as disabled and gets a grey title.
			if (board.getEnabled().equals("Y"))
				boardHolder.textViewTitle.setTextColor(Color.BLACK);
			else
				boardHolder.textViewTitle.setTextColor(Color.parseColor("#9D9D9D"));


			boardHolder.textViewTitle.setText(board.getTitle());
			boardHolder.viewHot.setVisibility(View.GONE);
			// Notices get the grey background and never the hot badge. Other posts show the badge
			// from 1000 reads: 999 reads hides it, and 1000 shows it.
			if (board.getNotice().equals("Y")) {
				boardHolder.linearBox
						.setBackgroundResource(R.drawable.background_effect_gray);

			} else {
				boardHolder.linearBox
						.setBackgroundResource(R.drawable.background_effect);
				if (board.getReadCount() >= 1000) {
					boardHolder.viewHot.setVisibility(View.VISIBLE);
				}
			}
			if (board.getCommentCount() > 0) {
				boardHolder.textViewCommentCount.setText("" + board.getCommentCount());
				boardHolder.textViewCommentCount.setVisibility(View.VISIBLE);
				boardHolder.linearViewCommentCount.setVisibility(View.VISIBLE);
			} else {
				// The text is still set while hidden, so the view holds the current count either
				// way.
				boardHolder.textViewCommentCount.setText("" + board.getCommentCount());
				boardHolder.textViewCommentCount.setVisibility(View.GONE);
				boardHolder.linearViewCommentCount.setVisibility(View.GONE);
			}
			boardHolder.textViewNickName.setText("" + board.getNickname());
			boardHolder.textViewDate.setText("" + board.getCreateDateText());
			boardHolder.textViewCount.setText("" + board.getReadCount());
			boardHolder.textViewLikeCount.setText("" + board.getGoodCount());
			// posts younger than two days are marked as new
			if (board.getCreateTime().getTime() + 172800000L > System
					.currentTimeMillis()) {
				boardHolder.newImageView.setVisibility(View.VISIBLE);
			} else {
				// 172800000 ms is 2 × 24 × 3600 × 1000. INVISIBLE rather than GONE keeps the
				// badge's space, so the row layout does not shift.
				boardHolder.newImageView.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}
}
