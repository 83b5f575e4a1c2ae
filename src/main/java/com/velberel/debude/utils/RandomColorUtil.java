/*
 * Produces random light colours: each RGB channel is drawn from 128 to 255, so black text on them
 * stays readable.
 */
package com.velberel.debude.utils;

import android.graphics.Color;

import java.util.Random;

public class RandomColorUtil {
	private static final Random random = new Random();

	/** 随机浅色，上面的黑字仍清楚 */
	public static int getColor() {
		return Color.rgb(128 + random.nextInt(128), 128 + random.nextInt(128), 128 + random.nextInt(128));
	}
}
