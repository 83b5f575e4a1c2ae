/*
 * Binds a list of CardReply objects to rows that show the card name, reply time, replying user and
 * reply text. Each row is inflated once, its four TextViews are cached in a ListItemView tag, and
 * only their text is rebound on reuse. getView sets no click listeners and loads no images.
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
import com.velberel.debude.entity.CardReply;
import com.velberel.debude.utils.ImageDownloadTask;

import java.util.List;

public class ReplyMeAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<CardReply> listItems;
	public ReplyMeAdapter(Context context,
			List<CardReply> items) {
		this.listContainer = LayoutInflater.from(context);
		this.listItems = items;
	}

	public int getCount() {
		return this.listItems.size();
	}

	/**
	 * Returns the position rather than the CardReply, and getItemId returns 0 for every row, so
	 * callers must index listItems themselves.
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
					R.layout.list_replyme_item, null);
			listItemView.reply_card = ((TextView) contentView
					.findViewById(R.id.tv_replyme_cardname));
			listItemView.reply_time = ((TextView) contentView
					.findViewById(R.id.tv_replyme_time));
			listItemView.reply_user = ((TextView) contentView
					.findViewById(R.id.tv_replyme_user));
			listItemView.reply_content = ((TextView) contentView
					.findViewById(R.id.tv_replyme_content));
			contentView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) contentView.getTag();
		}
		// All four fields are rewritten on each bind so a recycled row keeps no text from its
		// previous position.
		listItemView.reply_card.setText(listItems.get(position).getCardname());
		listItemView.reply_time.setText(listItems.get(position).getFollowtime());
		listItemView.reply_user.setText(listItems.get(position).getFollowuser());
		listItemView.reply_content.setText(listItems.get(position).getFollowcontent());
		return contentView;
	}

	/**
	 * Passes the URL first and the target view second to an ImageDownloadTask, the same order
	 * ProgramCommentAdapter uses.
	 */
	public void setViewImage(ImageView v, String value) {
		ImageDownloadTask task = new ImageDownloadTask();
		task.execute(value, v);
	}

	public final class ListItemView {
		public TextView reply_card;
		public TextView reply_content;
		public TextView reply_time;
		public TextView reply_user;
	}
	/**
	 * Unboxes the clicked view's tag into a position before calling likeItemOnClick, so that tag
	 * must be an Integer or the cast throws ClassCastException.
	 */
	public static abstract class LikeClickListener implements View.OnClickListener {

		public void onClick(View v) {
			likeItemOnClick((Integer) v.getTag(), v);
		}

		public abstract void likeItemOnClick(int position, View v);
	}
	
}
