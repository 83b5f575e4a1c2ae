/*
 * Shows TblProgram entries as grid cells with an image and a title, sized to fit three columns
 * across the screen. The constructor computes one cell size from the screen width and sets up a
 * FinalBitmap loader that all cells share: three threads, a 10 MB disk cache in the app's files
 * directory, and loading and failure images. Cells are reused through a Holder tag, and each bind
 * loads the second image URL and sets the title and size.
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

public class ProgramGridViewAdapter extends BaseAdapter{
	Activity context;
	ArrayList<TblProgram> list;
	private FinalBitmap finalImageLoader;
	private int w;
	private int h;

	public ProgramGridViewAdapter(Activity context,ArrayList<TblProgram> tblPrograms){
		this.context=context;
		// Width subtracts four 2dp gaps (2dp times 2, times 2) and splits the rest three ways;
		// height is 0.6 of the screen width. For example, on a 1080px screen where 2dp is 6px, w =
		// (1080 - 24) / 3 = 352 and h = 648.
		this.w=(SysUtils.getScreenWidth(context)-(SysUtils.Dp2Px(context, 2)*2)*2)/3;
		this.h=(int) (SysUtils.getScreenWidth(context)*0.6);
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
			convertView=LayoutInflater.from(context).inflate(R.layout.list_gridview_program_item, null);
			holder=new Holder();
			holder.imageView=(ImageView) convertView.findViewById(R.id.iv_program);
			holder.tv_title=(TextView) convertView.findViewById(R.id.tv_program_title);
			convertView.setTag(holder);
		}
		else
		{
			holder=(Holder) convertView.getTag();
		}
		// Index 1 needs at least two comma-separated URLs in getProgramImage; a value with no
		// comma throws ArrayIndexOutOfBoundsException.
		finalImageLoader.display(holder.imageView,((list.get(position).getProgramImage()).split(","))[1]);
		holder.tv_title.setText(list.get(position).getProgramName());
	      // Applied on every bind so a recycled cell keeps the fixed size computed in the
	      // constructor.
	      AbsListView.LayoutParams param = new AbsListView.LayoutParams(w, h);
		convertView.setLayoutParams(param);
		return convertView;
	}

	class Holder{
		ImageView imageView;
		TextView tv_title;
	}
}
