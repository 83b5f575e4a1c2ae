/*
 * Lays out children from left to right and wraps to a new row when the next child would overflow
 * the available width. One routine, flow, does both the measure-time size computation and the
 * actual positioning, so measuring and layout agree on where rows break. Children must carry
 * MarginLayoutParams. Each pass sets flowWidth, and onMeasure reads it right after the pass.
 */
package com.velberel.debude.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 从左到右排列子View，放不下时换行（子View使用MarginLayoutParams）
 */
public class FlowLayout extends ViewGroup {
	private int flowWidth;

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An unspecified width means no wrapping limit.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			// Children are measured first so that flow can read their measured sizes.
			measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0);
		}
		int height = flow(maxWidth, false);
		setMeasuredDimension(resolveSize(flowWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the same width arithmetic as onMeasure, so rows break at the same children.
		flow(r - l - getPaddingLeft() - getPaddingRight(), true);
	}

	/** 按行排列子View，返回总高度 */
	private int flow(int maxWidth, boolean layout) {
		int x = 0, y = 0, lineHeight = 0;
		flowWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Gone children take no space and never start a new row.
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The x > 0 test puts a child wider than the row on a row of its own instead of
			// leaving an empty row. For example, with a max of 100 and children 60 and 50 wide,
			// the second child starts row 2 at x 0.
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += lineHeight;
				lineHeight = 0;
			}
			if (layout) {
				int left = getPaddingLeft() + x + lp.leftMargin, top = getPaddingTop() + y + lp.topMargin;
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			}
			x += w;
			lineHeight = Math.max(lineHeight, h);
			flowWidth = Math.max(flowWidth, x);
		}
		// The height is the rows above plus the last row; with no visible children it is 0.
		return y + lineHeight;
	}
}
