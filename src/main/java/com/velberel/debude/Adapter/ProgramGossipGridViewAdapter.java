/*
 * Shows TblProgram entries as grid cells with an image and a title, sized to fit two columns
 * across the screen. The constructor works out the cell size from the screen width once and sets
 * up one FinalBitmap loader that every cell shares: three load threads, a 10 MB disk cache in the
 * app's files directory, and placeholder and failure images. getView reuses the cells through a
 * Holder tag and rebinds the image, title and size on each call.
 */
package com.velberel.debude.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberel.debude.R;
import com.velberel.debude.entity.TblProgram;
import com.velberel.debude.utils.SysUtils;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class ProgramGossipGridViewAdapter extends BaseAdapter{
	Activity context;
	ArrayList<TblProgram> list;
	private FinalBitmap finalImageLoader;
	private int w;
	private int h;

	public ProgramGossipGridViewAdapter(Activity context,ArrayList<TblProgram> tblPrograms){
		this.context=context;
		// Height is 0.375 of the screen width. Width subtracts three 4dp gaps and halves the rest.
		// For example, on a 1080px screen where 4dp is 12px, w = (1080 - 36) / 2 = 522 and h =
		// 405.
		this.h=(int) (SysUtils.getScreenWidth(context)*0.375);
		this.w=(SysUtils.getScreenWidth(context)-SysUtils.Dp2Px(context, 4.0F)*3)/2;
		this.list=tblPrograms;
        finalImageLoader = FinalBitmap.create(context);
        finalImageLoader.configBitmapLoadThreadSize(3);
        finalImageLoader.configDiskCachePath(context.getFilesDir().toString());
        finalImageLoader.configDiskCacheSize(1024*1024*10);
        finalImageLoader.configLoadingImage(R.drawable.comment_default_small);
        finalImageLoader.configLoadfailImage(R.drawable.image_loadfail); 
	}

	@Override
	public int getCount(){
		return list.size();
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
		Holder holder=null;
		if (convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.list_gridview_gossip_item, null);
			holder=new Holder();
			holder.imageView=(ImageView) convertView.findViewById(R.id.iv_gossip);
			holder.tv_title=(TextView) convertView.findViewById(R.id.tv_gossip_title);
			convertView.setTag(holder);
		}
		else
		{
			holder=(Holder) convertView.getTag();
		}
		// getProgramImage holds comma-separated URLs, and this grid shows the first one. A value
		// with no comma is used whole, and a null value throws NullPointerException.
		finalImageLoader.display(holder.imageView,((list.get(position).getProgramImage()).split(","))[0]);
		holder.tv_title.setText(list.get(position).getProgramName());
		 // Layout params are set on every bind so fresh and recycled cells all take the size
		 // computed in the constructor.
		 AbsListView.LayoutParams param = new AbsListView.LayoutParams(w, h);
	        convertView.setLayoutParams(param);
		return convertView;
	}

	class Holder{
		ImageView imageView;
		TextView tv_title;
	}
}
