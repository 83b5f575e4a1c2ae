/*
 * Feeds a grid with one square image cell per URL, loading each image through a FinalBitmap loader
 * that the constructor configures once. The cell side is computed once at construction, so a later
 * change in screen width keeps the old size. A null list gives an empty grid.
 */
package com.velberel.debude.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velberel.debude.R;
import com.velberel.debude.utils.SysUtils;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * 帖子图片九宫格: one square cell per thumbnail URL.
 */
public class CommentGridViewAdapter extends BaseAdapter{
	Activity context;
	ArrayList<String> list;
	private FinalBitmap finalImageLoader;
	private int wh;

	public CommentGridViewAdapter(Activity context,ArrayList<String> imageUrls){
		this.context=context;
		this.list=imageUrls;
		// The same cell width the callers size the grid with.
		this.wh=(SysUtils.getScreenWidth(context)-SysUtils.Dp2Px(context, 99))/3;
		finalImageLoader = FinalBitmap.create(context);
		// At most three loads run at once, and cached files go under the app's private files
		// directory, capped at 1024*1024*10 bytes (10 MB).
		finalImageLoader.configBitmapLoadThreadSize(3);
		finalImageLoader.configDiskCachePath(context.getFilesDir().toString());
		finalImageLoader.configDiskCacheSize(1024*1024*10);
		finalImageLoader.configLoadingImage(R.drawable.default_small);
		finalImageLoader.configLoadfailImage(R.drawable.image_loadfail);
	}

	@Override
	public int getCount(){
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position){
		return list.get(position);
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		if (convertView==null){
			// Inflated without a parent, so the size has to be set explicitly below.
			convertView=LayoutInflater.from(context).inflate(R.layout.list_comment_grid_item, null);
		}
		ImageView imageView=(ImageView) convertView.findViewById(R.id.iv_comment_grid_image);
		finalImageLoader.display(imageView,list.get(position));
		// Reapplied on every bind, so recycled cells also stay square.
		convertView.setLayoutParams(new AbsListView.LayoutParams(wh, wh));
		return convertView;
	}
}
