/*
 * Supplies a pager with one ImageView per URL. The view is created, and its Volley request
 * started, only when the pager asks for that page, and the view is removed when the page is
 * destroyed. The view itself is the page key, which is why isViewFromObject compares by identity.
 */
package com.velberel.debude.Adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.velberel.debude.R;
import com.velberel.debude.utils.VolleyController;

import java.util.List;

/**
 * 大图浏览: one page per image URL, loaded when the page is built.
 */
public class PicsDetailPagerAdapter extends PagerAdapter{
	private Activity context;
	private List urls;

	public PicsDetailPagerAdapter(Activity context,List urls){
		this.context=context;
		this.urls=urls;
	}

	@Override
	public int getCount(){
		// The URL list must not be null, and every element must be a String.
		return urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object){
		return view==object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position){
		ImageView imageView=new ImageView(context);
		container.addView(imageView);
		// VolleyController is created by PicDetailActivity before the pager builds its pages.
		VolleyController.getImageLoader().get((String) urls.get(position),
				ImageLoader.getImageListener(imageView, R.drawable.default_small, R.drawable.image_loadfail));
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object){
		// A page that is visited again gets a new view and a new request, unless the image
		// loader's cache already holds the image.
		container.removeView((View) object);
	}
}
