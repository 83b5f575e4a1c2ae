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

/**
 * Text-only rows built from CardReply; no images or click handlers are bound.
 */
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

	public Object getItem(int paramInt) {
		// Returns the position as a boxed Integer, not the CardReply.
		return paramInt;
	}

	public long getItemId(int paramInt) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0L;
	}

	public View getView(int paramInt, View contentView, ViewGroup paramViewGroup) {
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
		// All four fields are set on every bind so a recycled row shows none of its previous
		// reply.
		listItemView.reply_card.setText(listItems.get(paramInt).getCardname());
		listItemView.reply_time.setText(listItems.get(paramInt).getFollowtime());
		listItemView.reply_user.setText(listItems.get(paramInt).getFollowuser());
		listItemView.reply_content.setText(listItems.get(paramInt).getFollowcontent());
		return contentView;
	}

	public void setViewImage(ImageView paramImageView, String paramString) {
		ImageDownloadTask localImageDownloadTask = new ImageDownloadTask();
		localImageDownloadTask.execute(paramString, paramImageView);
	}

	public final class ListItemView {
		public TextView reply_card;
		public TextView reply_content;
		public TextView reply_time;
		public TextView reply_user;

		public ListItemView() {
		}
	}
	public static abstract class LikeClickListener implements View.OnClickListener {

		public void onClick(View v) {
			likeItemOnClick((Integer) v.getTag(), v);
		}

		public abstract void likeItemOnClick(int position, View v);
	}
	
}
