/*
 * Binds a list of string-keyed maps to related-program rows, each showing an image, a title and a
 * play count. Rows are inflated once and their views are cached in a ListItemView tag. On each
 * bind the row's LinearLayout is tagged with its position and given a click handler that passes
 * the clicked view to the RelateClickListener from the constructor. Images load through the
 * FinalBitmap set up in the constructor, which shows def_program_photo while loading.
 */
package com.velberel.debude.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velberel.debude.R;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class RelatedProgramAdapter extends BaseAdapter {

	private LayoutInflater listContainer;

	private List<Map<String, Object>> listItems;

	public RelateClickListener relateListener;

	private Context context;

	/**
	 * The callback gets only the clicked LinearLayout; the row position has to be read from that
	 * view's Integer tag.
	 */
	public static interface RelateClickListener {
		public void clickListener( View view);
	}

	public RelatedProgramAdapter(Context context,
			List<Map<String, Object>> items, RelateClickListener listener) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.listItems = items;
		this.relateListener = listener;
		// Assigns the finalBitmap field declared at the end of the class; getView depends on this
		// setup having run first.
		finalBitmap = FinalBitmap.create(context);
		finalBitmap.configDiskCachePath(context.getFilesDir().toString());
		finalBitmap.configDiskCacheSize(100);
		finalBitmap.configLoadingImage(R.drawable.def_program_photo);
	}

	public int getCount() {
		return this.listItems.size();
	}

	/**
	 * Returns the position, not the map, and getItemId returns 0 for every row.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return 0L;
	}

	public View getView(final int position, View contentView,
			ViewGroup parent) {
		ListItemView listItemView = null;
		if (contentView == null) {
			listItemView = new ListItemView();
			contentView = this.listContainer.inflate(
					R.layout.list_video_program_item, null);
			listItemView.image = ((ImageView) contentView
					.findViewById(R.id.video_image));
			listItemView.title = ((TextView) contentView
					.findViewById(R.id.video_title));
			listItemView.play_count = ((TextView) contentView
					.findViewById(R.id.video_play_count));
			listItemView.ll_program=((LinearLayout)contentView.findViewById(R.id.ll_program));
			contentView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) contentView.getTag();
		}
		// Set before the click handler is attached, so the view the listener receives carries the
		// current position even when the row was recycled.
		listItemView.ll_program.setTag(position);
		// String.valueOf turns a missing "title" or "play_count" into the text "null" instead of
		// throwing. The "image" key, read with toString below, throws NullPointerException when
		// missing.
		listItemView.title.setText(String.valueOf(this.listItems.get(position).get("title")));
		listItemView.play_count.setText(String.valueOf(this.listItems.get(position)
				.get("play_count")));
		String imageUrl=this.listItems.get(position).get("image").toString();
		Log.v("imageUrl", imageUrl);
		finalBitmap.display(listItemView.image,imageUrl);
		// A new anonymous handler is made on each bind; it only forwards the view to
		// relateListener.
		listItemView.ll_program.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				relateListener.clickListener(v);
				
			}
		});
		return contentView;
	}

	public final class ListItemView {
		public ImageView image;
		public LinearLayout ll_program;

		public TextView play_count;
		public TextView title;

		public ListItemView() {
		}
	}

	FinalBitmap finalBitmap;

	
}
