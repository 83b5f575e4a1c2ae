/*
 * Reuses the gossip publish screen with its own layout and records the rating bar's value as an
 * integer score. The layout is swapped in the constructor so that the parent inflates it in
 * onCreateView.
 */
package com.velberel.debude.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.velberel.debude.R;

/**
 * 发布影评：八卦页加上影片名称和评分。评分条5颗星，score 为星数的两倍（列表显示 score / 2 颗星），
 * rbFromUser 表示用户是否评过分。
 */
public class PublishProgramFragment extends PublishGossipFragment {
	public int score = 0;
	public boolean rbFromUser = false;

	public PublishProgramFragment() {
		layout = R.layout.fragment_publish_program;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		((RatingBar) view.findViewById(R.id.publish_progran_score)).setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Doubling turns half stars into whole numbers. For example, 3.5 stars gives 7 and
				// 0 stars gives 0.
				score = Math.round(rating * 2);
				// False when the rating was set by code rather than by a touch.
				rbFromUser = fromUser;
			}
		});
		return view;
	}
}
