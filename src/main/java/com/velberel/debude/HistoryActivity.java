/*
 * Shows two history pages, cards and programs, in a ViewPager with tab labels above it and a
 * cursor image that slides under the selected tab. initViewPager builds the pager and the tab
 * listeners. initeCursor then measures the cursor and sets its start position. On each page change
 * the tabs are restyled and the cursor is animated between its two positions, with the current
 * page tracked in currentItem.
 */
package com.velberel.debude;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberel.debude.fragment.HistoryCardFragment;
import com.velberel.debude.fragment.HistoryProgramFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录的Activity类
 */
public class HistoryActivity extends FragmentActivity {
	private ViewPager viewPager;
	private FragmentPagerAdapter mAdapter;
	/**
	 * Index 0 is the card page and 1 the program page; onPageSelected and the tab click handlers
	 * rely on this order.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();

	private ImageView imageView;
	/**
	 * Page the cursor currently sits under; onPageSelected reads it to choose the animation
	 * direction, then overwrites it.
	 */
	private int currentItem;
	private int bmWidth;
	private int offSet;
	private Matrix matrix = new Matrix();
	private TextView tv_card, tv_program;
	private Bitmap cursor;
	private Animation animation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_read);

		findViewById(R.id.iv_history_back).setOnClickListener(backClick);

		initViewPager();
		// Must follow initViewPager, which looks up the tab TextViews that initeCursor styles.
		initeCursor();
	}

	private void initViewPager() {
		tv_card = (TextView) findViewById(R.id.tv_history_card);
		tv_program = (TextView) findViewById(R.id.tv_history_program);
		viewPager = (ViewPager) findViewById(R.id.history_read_viewPager);

		HistoryCardFragment card = new HistoryCardFragment();
		HistoryProgramFragment program = new HistoryProgramFragment();
		mFragments.add(card);
		mFragments.add(program);

		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
		};
		viewPager.setAdapter(mAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					if (currentItem == 1) {
						// The slide distance offSet*2+bmWidth works out to half the screen width,
						// moving the cursor from the centre of one half to the centre of the
						// other.
						animation = new TranslateAnimation(offSet * 2 + bmWidth, 0, 0, 0);
					}
					tv_card.setBackgroundResource(R.drawable.radius_textview);
					tv_program.setBackgroundResource(0);

					tv_card.setTextColor(Color.parseColor("#FFFFFF"));
					tv_program.setTextColor(Color.parseColor("#000000"));
					break;
				case 1:
					if (currentItem == 0) {
						animation = new TranslateAnimation(0, offSet * 2 + bmWidth, 0, 0);
					}
					tv_card.setBackgroundResource(0);
					tv_program.setBackgroundResource(R.drawable.radius_textview);

					tv_card.setTextColor(Color.parseColor("#000000"));
					tv_program.setTextColor(Color.parseColor("#FFFFFF"));
					break;
				}
				currentItem = position;
				animation.setDuration(300);
				// setFillAfter keeps the cursor at the end of the slide instead of snapping back
				// to where the matrix placed it.
				animation.setFillAfter(true);
				imageView.startAnimation(animation);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		tv_card.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});
		tv_program.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});
	}

	private void initeCursor() {
		imageView = (ImageView) findViewById(R.id.iv_history_cursor);
		cursor = BitmapFactory.decodeResource(getResources(), R.drawable.cursor);
		bmWidth = cursor.getWidth();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Splits the spare width into four margins so that each cursor position is centred in its
		// half of the screen. With a 1080-pixel screen and a 140-pixel cursor, offSet is
		// (1080-280)/4 = 200 and the slide distance is 200*2+140 = 540.
		offSet = (dm.widthPixels - bmWidth * 2) / 4;
		matrix.setTranslate(offSet, 0);
		imageView.setImageMatrix(matrix);

		// Starts on the card tab, matching the pager's initial page.
		currentItem = 0;
		tv_card.setBackgroundResource(R.drawable.radius_textview);
		tv_card.setTextColor(Color.parseColor("#FFFFFF"));
		tv_program.setBackgroundResource(0);
		tv_program.setTextColor(Color.parseColor("#000000"));
	}

	View.OnClickListener backClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

}
