/*
 * Shows the images chosen for a new post in a grid whose last cell is always an add button, and
 * adds a gallery pick to the shared Bimp list when the picker returns. The grid reads
 * Bimp.tempSelectBitmap directly, so the list is static, shared and outlives this fragment;
 * updateAtapter must be called after any outside change to redraw the grid. A subclass chooses the
 * layout by setting layout before onCreateView runs, and the layout must hold a grid with id
 * publish_images.
 */
package com.velberel.debude.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.velberel.debude.PublishActivity;
import com.velberel.debude.R;
import com.velberel.debude.utils.Bimp;
import com.velberel.debude.utils.ImageItem;

/**
 * 发布八卦：帖子名称、内容和所选图片（Bimp.tempSelectBitmap），最后一格从相册添加图片。
 * PublishProgramFragment 在此之上加影片名称和评分。
 */
public class PublishGossipFragment extends Fragment {
	protected int layout = R.layout.fragment_publish_gossip;

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			// One extra cell holds the add button. With 2 images the grid has 3 cells: positions 0
			// and 1 show images and position 2 is the button.
			return Bimp.tempSelectBitmap.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// The add cell has no item and returns null.
			return position < Bimp.tempSelectBitmap.size() ? Bimp.tempSelectBitmap.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = (ImageView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_publish_image, parent, false));
			// Thumbnails come from ImageItem.getBitmap, decoded on first use. The add cell shows
			// PublishActivity.bimap.
			iv.setImageBitmap(position < Bimp.tempSelectBitmap.size() ? Bimp.tempSelectBitmap.get(position).getBitmap()
					: PublishActivity.bimap);
			return iv;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(layout, container, false);
		GridView gv = (GridView) view.findViewById(R.id.publish_images);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Only the trailing add cell, whose position equals the image count, opens the
				// picker; taps on images do nothing.
				if (position == Bimp.tempSelectBitmap.size()) {
					startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
				}
			}
		});
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, so any OK result that carries data is taken as a pick.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		Uri uri = data.getData();
		// The URI's own path is the fallback when the query gives no file path.
		String path = uri.getPath();
		// The DATA column turns a content URI into a file path that ImageItem can decode.
		Cursor cursor = getActivity().getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		Bimp.tempSelectBitmap.add(new ImageItem(path));
		// Incremented together with each add here, so the count follows the list.
		Bimp.max++;
		updateAtapter();
	}

	public void updateAtapter() {
		adapter.notifyDataSetChanged();
	}
}
