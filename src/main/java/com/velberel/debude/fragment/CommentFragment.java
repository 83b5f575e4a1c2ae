/*
 * Hosts a three-page comment screen: a ViewPager over hot, program and gossip child fragments,
 * three tab labels that switch pages, and a sliding cursor image under the tabs. onCreateView
 * inflates the layout, wires the search and menu buttons, fills the page list and sizes the
 * cursor, and only then builds the adapter. Page changes, whether by swipe or tab tap, reach
 * pageChangeListener. It animates the cursor from the slot held in currentItem to the new one and
 * restyles the tabs. The menu button opens a PopupMenu whose item title picks SettingActivity, the
 * history or login screen, or UserBackActivity.
 */
package com.velberel.debude.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberel.debude.HistoryActivity;
import com.velberel.debude.LoginActivity;
import com.velberel.debude.R;
import com.velberel.debude.SearchActivity;
import com.velberel.debude.SettingActivity;
import com.velberel.debude.UserBackActivity;
import com.velberel.debude.utils.PopupMenu;

import java.util.ArrayList;
import java.util.List;

public class CommentFragment extends Fragment {
	/**
	 * Popup item titles are compared with the clicked title; any other title falls through to
	 * UserBackActivity.
	 */
	private static final String HISTORY = "历史";
	private static final String SETTING = "设置";
	private TextView tv_hot;
	private TextView tv_program;
	private TextView tv_gossip;
	private ViewPager viewPager;
	/**
	 * Page order here is the tab order: index 0 hot, 1 program, 2 gossip, matching the tab clicks
	 * and the cursor slots.
	 */
	private List<Fragment> commentFragments = new ArrayList<Fragment>();
	private FragmentPagerAdapter commentAdapter;
	private ImageView imageView ;
	private Bitmap cursor;
	private int bmWidth ;
	private int offSet ;
	private Matrix matrix = new Matrix();
	/**
	 * Index of the page the cursor currently sits on; onPageSelected reads it to choose the
	 * animation start before overwriting it.
	 */
	private int currentItem ;
	private Animation animation ;
	private View viewCotent;
	private ImageView iv_menu;
	private ImageView search_view;
	private PopupMenu popupMenu;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		viewCotent = inflater.inflate(R.layout.fragment_comment, container, false);
		search_view=(ImageView)viewCotent.findViewById(R.id.comment_search);
		search_view.setOnClickListener(click_search);
		popupMenu = new PopupMenu(getActivity());
		iv_menu = (ImageView) viewCotent.findViewById(R.id.iv_comment_setting);
		iv_menu.setOnClickListener(menu);
		// Must run before initeCursor, which styles tv_hot, tv_program and tv_gossip that are
		// looked up here. It must also run before the adapter is built, since the adapter reads
		// commentFragments.
		initViewPager();
		initeCursor();
		// The child fragment manager is used because the pages live inside this fragment rather
		// than in the activity.
		commentAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				return commentFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return commentFragments.get(position);
			}
		};
		// A limit of 2 with three pages keeps every page created and held while any one is shown.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(commentAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
		tv_hot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				viewPager.setCurrentItem(0);
			}
		});
		tv_program.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				viewPager.setCurrentItem(1);
			}
		});
		tv_gossip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				viewPager.setCurrentItem(2);
			}
		});
		return viewCotent;
	}

	private void initViewPager() {
		tv_hot = (TextView) viewCotent.findViewById(R.id.ll_comment_hot);
		tv_program = (TextView) viewCotent.findViewById(R.id.ll_comment_program);
		tv_gossip = (TextView) viewCotent.findViewById(R.id.ll_comment_gossip);
		viewPager = (ViewPager) viewCotent.findViewById(R.id.vp_comment);
		CommentHotFragment hotFragment = new CommentHotFragment();
		CommentProgramFragment programFragment = new CommentProgramFragment();
		CommentGossipFragment gossipFragment = new CommentGossipFragment();
		commentFragments.add(hotFragment);
		commentFragments.add(programFragment);
		commentFragments.add(gossipFragment);
	}

	private void initeCursor() {
		imageView = (ImageView)viewCotent.findViewById(R.id.cursor);
		cursor = BitmapFactory.decodeResource(getResources(),R.drawable.cursor);
		bmWidth = cursor.getWidth();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Splits the screen into three equal slots and centres the cursor in each. With width 1080
		// and a 120-pixel bitmap, offSet is (1080 - 360) / 6 = 120, so the cursor starts at x 120
		// and its centre, 120 + 60, is slot 0's centre at 180.
		offSet = (dm.widthPixels  -  bmWidth * 3) / 6;
		// The matrix only places slot 0; later moves are TranslateAnimation deltas from this base.
		// Slot 1 sits offSet*2 + bmWidth further along (360 in the example) and slot 2 sits
		// offSet*4 + bmWidth*2 further (720).
		matrix.setTranslate(offSet, 0);
		imageView.setImageMatrix(matrix);
		// Starts on page 0 to match the initial highlight of tv_hot.
		currentItem = 0;
		tv_hot.setBackgroundResource(R.drawable.radius_textview);
		tv_program.setBackgroundResource(0);
		tv_gossip.setBackgroundResource(0);
		tv_hot.setTextColor(Color.parseColor("#FFFFFF"));
		tv_program.setTextColor(Color.parseColor("#000000"));
		tv_gossip.setTextColor(Color.parseColor("#000000"));
	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			switch (position) {
				case 0:
					// Each branch animates from the slot of currentItem to the slot of position,
					// both measured from slot 0.
					if (currentItem == 1) {
						animation = new TranslateAnimation(offSet * 2
								+ bmWidth, 0, 0, 0);
					} else if (currentItem == 2) {
						animation = new TranslateAnimation(offSet * 4
								+ bmWidth * 2, 0, 0, 0);
					}
					// The selected tab gets the rounded background and white text; the other two
					// get no background and black text.
					tv_gossip.setBackgroundResource(0);
					tv_program.setBackgroundResource(0);
					tv_hot.setBackgroundResource(R.drawable.radius_textview);
					tv_hot.setTextColor(Color.parseColor("#FFFFFF"));
					tv_program.setTextColor(Color.parseColor("#000000"));
					tv_gossip.setTextColor(Color.parseColor("#000000"));
					break;
				case 1:
					if (currentItem == 0) {
						animation = new TranslateAnimation(0, offSet * 2 + bmWidth,
								0, 0);
					} else if (currentItem == 2) {
						animation = new TranslateAnimation(offSet * 4 + bmWidth * 2,
								offSet * 2 + bmWidth, 0, 0);
					}
					tv_gossip.setBackgroundResource(0);
					tv_program.setBackgroundResource(R.drawable.radius_textview);
					tv_hot.setBackgroundResource(0);
					tv_hot.setTextColor(Color.parseColor("#000000"));
					tv_program.setTextColor(Color.parseColor("#FFFFFF"));
					tv_gossip.setTextColor(Color.parseColor("#000000"));
					break;
				case 2:
					if (currentItem == 0) {
						animation = new TranslateAnimation(0, offSet * 4 + bmWidth
								* 2, 0, 0);
					} else if (currentItem == 1) {
						animation = new TranslateAnimation(offSet * 2 + bmWidth,
								offSet * 4 + bmWidth * 2, 0, 0);
					}
					tv_gossip.setBackgroundResource(R.drawable.radius_textview);
					tv_program.setBackgroundResource(0);
					tv_hot.setBackgroundResource(0);
					tv_hot.setTextColor(Color.parseColor("#000000"));
					tv_program.setTextColor(Color.parseColor("#000000"));
					tv_gossip.setTextColor(Color.parseColor("#FFFFFF"));
					break;
			}

			// Updated after the switch so the branches above still see the previous page.
			currentItem = position;
			animation.setDuration(300);
			// Keeps the cursor drawn at the end position, since a view animation does not move the
			// ImageView itself.
			animation.setFillAfter(true);
			imageView.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
/**
 * 响应菜单点击事件
 */
	View.OnClickListener menu = new View.OnClickListener() {
		// Shows the popup anchored to the menu icon, then registers a fresh item listener each
		// time it opens.
		@Override
		public void onClick(View view) {
			// 显示弹出式菜单
			popupMenu.showLocation(R.id.iv_comment_setting);
			// 设置每个菜单的点击事件
			popupMenu.setOnItemClickListener(new PopupMenu.OnItemClickListener() {
				@Override
				public void onClick(PopupMenu.MENUITEM menuItem, String title) {
					if (SETTING.equals(title)) {
						Intent intent = new Intent(getActivity(),
								SettingActivity.class);
						startActivity(intent);
					} else if (HISTORY.equals(title)) {
						// History requires a stored email in the "user" preferences; with none,
						// LoginActivity opens instead of HistoryActivity.
						SharedPreferences prefer = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
						String username = prefer.getString("email","");
						if("".equals(username)||username==null){
							Intent intent = new Intent(getActivity(),LoginActivity.class);
							startActivity(intent);
						}else {
							Intent intent = new Intent(getActivity(),
									HistoryActivity.class);
							startActivity(intent);
						}

					}else{
						Intent intent = new Intent(getActivity(),UserBackActivity.class);
						startActivity(intent);
					}
				}
			});
		}
	}; View.OnClickListener click_search=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent=new Intent(getActivity(), SearchActivity.class);
			startActivity(intent);
		}
	};
}
