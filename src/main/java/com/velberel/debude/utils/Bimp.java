/*
 * Static holder, shared app-wide, for the images picked for the post being composed and their
 * count.
 */
package com.velberel.debude.utils;

import java.util.ArrayList;

/**
 * 发帖时选中的图片
 */
public class Bimp {
	public static int max = 0;// 已选图片数
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
