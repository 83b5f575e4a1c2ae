/*
 * Hosts three program lists in one ViewPager and keeps a row of three tab labels in step with it.
 * Tapping a tab moves the pager, and any page change, whether by swipe or by tap, repaints the
 * tabs. The page fragments are created once with this fragment and handed to the adapter by
 * position, so tabs[i] and pages[i] must stay in the same order.
 */
package com.velberel.debude.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velberel.debude.R;

/**
 * 节目：电影、电视剧、短视频三个标签共用一个ViewPager，选中的标签用圆角背景和白色文字标出。
 * 每页在可见时（setUserVisibleHint）自己加载数据。
 */
public class ProgramFragment extends Fragment {
	private Fragment[] pages = { new ProgramProgramFragment(), new ProgramTvFragment(), new ProgramGossipFragment() };
	private TextView[] tabs = new TextView[3];
	private ViewPager viewPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View viewContent = inflater.inflate(R.layout.fragment_program, container, false);
		tabs[0] = (TextView) viewContent.findViewById(R.id.tv_program_movie);
		tabs[1] = (TextView) viewContent.findViewById(R.id.tv_program_tv);
		tabs[2] = (TextView) viewContent.findViewById(R.id.tv_program_short);
		viewPager = (ViewPager) viewContent.findViewById(R.id.vp_program);
		// A limit of 2 keeps all three pages alive once they are built, so switching tabs does not
		// rebuild them.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int i) {
				selectTab(i);
			}
		});
		for (int i = 0; i < tabs.length; i++) {
			// Copied into a final local so that each listener keeps its own index.
			final int page = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					viewPager.setCurrentItem(page);
				}
			});
		}
		// The pager starts on page 0, and onPageSelected is not sent for the initial page, so the
		// first tab is highlighted by hand.
		selectTab(0);
		return viewContent;
	}

	private void selectTab(int index) {
		for (int i = 0; i < tabs.length; i++) {
			// Resource id 0 clears the background on the tabs that are not selected.
			tabs[i].setBackgroundResource(i == index ? R.drawable.radius_textview : 0);
			tabs[i].setTextColor(i == index ? Color.WHITE : Color.BLACK);
		}
	}
}
