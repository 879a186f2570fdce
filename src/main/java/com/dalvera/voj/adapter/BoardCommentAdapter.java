/*
 * Binds board comments to rows of one layout, caching child views in a BoardCommentHolder. A
 * comment whose seq equals its parentSeq is drawn as a top-level comment, with a reply button
 * wired to the listener passed in; any other comment is drawn as a reply with an arrow. When a
 * comment reports write authority, a more button appears, and its popup menu sends edit or delete
 * for that comment to the host activity.
 */
package com.dalvera.voj.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupMenu;

import com.dalvera.voj.R;
import com.dalvera.voj.activitys_v2.BoardViewActivity_v2;
import com.dalvera.voj.type.BoardComment;

import java.util.List;

public class BoardCommentAdapter extends BaseAdapter {
	/**
	 * Must be a BoardViewActivity_v2, because the popup menu casts it to that type to run edit and
	 * delete.
	 */
	private Activity activity;
	private LayoutInflater inflater;
	private List<BoardComment> boardComments;
	/**
	 * One listener instance serves every reply button; each button carries its row position in its
	 * tag.
	 */
	private View.OnClickListener commentReplyClickListener;


	public BoardCommentAdapter(Activity activity, List<BoardComment> boardComments, View.OnClickListener commentReplyClickListener) {
		this.activity = activity;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.boardComments = boardComments;
		this.commentReplyClickListener = commentReplyClickListener;
	}

	@Override
	public int getCount() {
		return boardComments.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BoardComment boardComment = boardComments.get(position);
		BoardCommentHolder boardCommentHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_board_comment_list, parent, false);

			boardCommentHolder = new BoardCommentHolder(convertView);

			convertView.setTag(boardCommentHolder);
		} else {
			boardCommentHolder = (BoardCommentHolder) convertView.getTag();
		}

		boardCommentHolder.tvDate.setText(boardComment.getCreateDateText());
		boardCommentHolder.tvNickName.setText(boardComment.getNickname());
		boardCommentHolder.tvComment.setText(boardComment.getContents());

		if (boardComment.getSeq() == boardComment.getParentSeq()) {
			boardCommentHolder.tvArrow.setVisibility(View.GONE);
			boardCommentHolder.tvReComment.setVisibility(View.VISIBLE);
			// The tag is reset on each bind, so a recycled button carries the position of the row
			// it now shows.
			boardCommentHolder.tvReComment.setTag(position);
			boardCommentHolder.tvReComment.setOnClickListener(commentReplyClickListener);
		} else {
			boardCommentHolder.tvArrow.setVisibility(View.VISIBLE);
			boardCommentHolder.tvReComment.setVisibility(View.GONE);
		}

		if (boardComment.isWriteAuthAvailable()) {
			boardCommentHolder.ivMore.setVisibility(View.VISIBLE);
		} else {
			boardCommentHolder.ivMore.setVisibility(View.GONE);
		}

		// A new listener is set on every bind, so a recycled row's menu acts on the comment now
		// shown, not the one the row last held.
		boardCommentHolder.ivMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupMenu popup = new PopupMenu(activity, boardCommentHolder.ivMore);
				//Inflating the Popup using xml file
				popup.getMenuInflater().inflate(R.menu.board_list_menu, popup.getMenu());
				popup.show();
				//registering popup with OnMenuItemClickListener
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						int itemId = item.getItemId();
						// Menu items other than edit and delete do nothing.
						if (itemId == R.id.edit) {
							((BoardViewActivity_v2) activity).moveToBoardCommentEdit((int) boardComment.getSeq(), boardComment.getContents());
						} else if (itemId == R.id.delete) {
							((BoardViewActivity_v2) activity).deleteComment((int) boardComment.getSeq());
						}
						// Returning false reports the click as not consumed.
						return false;
					}
				});
			}
		});

		return convertView;
	}
}
