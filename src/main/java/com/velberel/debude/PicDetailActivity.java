/*
 * Shows a swipeable pager of pictures passed in the intent under "picture", opened at the index
 * given as "position". A text counter reads "current/total" and is updated from onPageSelected as
 * the user swipes.
 */
package com.velberel.debude;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.velberel.debude.Adapter.PicsDetailPagerAdapter;
import com.velberel.debude.utils.VolleyController;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PicDetailActivity extends Activity implements ViewPager.OnPageChangeListener{
	private ViewPager viewPager;
	private TextView textView;
	private List pictureList = new ArrayList();
	private int allcount = 0;
	private int position = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_detail);
		Intent intent = getIntent();
		// Replaces the empty initial list; its size becomes the counter's total.
		pictureList = intent.getStringArrayListExtra("picture");
		position = intent.getIntExtra("position",0);
		Log.v("pictureList",""+pictureList);
		Log.v("position",""+position);
		Log.v("position1",""+intent.getLongExtra("position1",0));
		allcount = pictureList.size();
		init();
	}

	public void init(){
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setOnPageChangeListener(this);
		textView = (TextView) findViewById(R.id.page_text);
		PicsDetailPagerAdapter picsDetailPagerAdapter = new PicsDetailPagerAdapter(this, pictureList);
		viewPager.setAdapter(picsDetailPagerAdapter);
		viewPager.setCurrentItem(position);
		viewPager.setVisibility(View.VISIBLE);
		// The index is 0-based but shown 1-based: position 2 of 5 pictures reads "3/5".
		textView.setText((position + 1) + "/" + allcount);
		// Only the constructor call is made; the instance is not kept.
		new VolleyController(getApplicationContext());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pic_detail, menu);
		return true;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int page) {
		viewPager.setCurrentItem(page);
		// Keeps the counter in step with the page the user swiped to.
		textView.setText((page + 1) + "/" + allcount);
		
	} 

}
