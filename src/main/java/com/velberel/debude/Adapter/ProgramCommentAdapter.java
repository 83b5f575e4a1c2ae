/*
 * Binds a list of string-keyed maps to comment rows that show a user avatar, name, like count,
 * comment text and a like icon. Each row is inflated once, and its child views are cached in a
 * ListItemView kept as the row's tag, so a recycled row is only rebound. Taps on the like icon go
 * to the LikeClickListener given to the constructor, which reads the row position back from the
 * icon's tag. Avatars load through an ImageDownloadTask on every bind.
 */
package com.velberel.debude.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberel.debude.R;
import com.velberel.debude.utils.ImageDownloadTask;

import java.util.List;
import java.util.Map;

public class ProgramCommentAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<Map<String, Object>> listItems;

	public ProgramCommentAdapter(Context context,
			List<Map<String, Object>> items, ProgramCommentAdapter.LikeClickListener listener) {
		this.listContainer = LayoutInflater.from(context);
		this.listItems = items;
		this.likeListener = listener;
	}

	public int getCount() {
		return this.listItems.size();
	}

	/**
	 * Returns the position itself, not the map at that position, and getItemId returns 0 for every
	 * row, so neither can be used to look up data.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return 0L;
	}

	public View getView(int position, View contentView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (contentView == null) {
			listItemView = new ListItemView();
			contentView = this.listContainer.inflate(
					R.layout.list_video_comment_item, null);
			listItemView.user_face = ((ImageView) contentView
					.findViewById(R.id.video_user_face));
			listItemView.user_name = ((TextView) contentView
					.findViewById(R.id.video_user_name));
			listItemView.user_like = ((ImageView) contentView
					.findViewById(R.id.video_comment_like));
			listItemView.comment_count = ((TextView) contentView
					.findViewById(R.id.video_comment_like_count));
			listItemView.comment_content = ((TextView) contentView
					.findViewById(R.id.video_comment_content));
			contentView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) contentView.getTag();
		}
		// The "user_like" value must be the text of an integer drawable resource id, because
		// parseInt throws NumberFormatException on anything else. A missing key throws
		// NullPointerException here and in the toString calls below.
		listItemView.user_like.setBackgroundResource(Integer
				.parseInt(this.listItems.get(position).get("user_like").toString()));
		listItemView.user_name.setText(this.listItems.get(position)
				.get("user_name").toString());
		listItemView.comment_count.setText(this.listItems.get(position)
				.get("comment_count").toString());
		listItemView.comment_content.setText(this.listItems.get(position)
				.get("comment_content").toString());
		// The position tag is reset on every bind because a recycled icon may have shown a
		// different row; LikeClickListener reads this tag to report the position.
		listItemView.user_like.setTag(position);
		listItemView.user_like.setOnClickListener(likeListener);
		// A new download task starts on every bind, including when a recycled row is reused for
		// another position.
		setViewImage(listItemView.user_face,this.listItems.get(position).get("user_face").toString());
		return contentView;
	}

	public void setViewImage(ImageView v, String value) {
		new ImageDownloadTask().execute(value, v);
	}

	public final class ListItemView {
		public ImageView user_face;
		public ImageView user_like;
		public TextView comment_content;
		public TextView comment_count;
		public TextView user_name;

		public ListItemView() {
		}
	}
	/**
	 * Turns a click into a position callback by unboxing the view's tag, so any view it is
	 * attached to must carry an Integer tag; otherwise the cast throws ClassCastException.
	 */
	public static abstract class LikeClickListener implements View.OnClickListener {

		public void onClick(View v) {
			likeItemOnClick((Integer) v.getTag(), v);
		}

		public abstract void likeItemOnClick(int position, View v);
	}
	/**
	 * Set from the constructor and attached to every like icon.
	 */
	public LikeClickListener likeListener;
}
