/*
 * Converts sizes for a Context: the screen width in pixels, and dp to pixels rounded to nearest.
 * For example, 60 dp at density 1.5 gives 90 px.
 */
package com.velberel.debude.utils;

import android.content.Context;

public class SysUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int Dp2Px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
