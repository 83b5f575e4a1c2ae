/*
 * Holds open Activities in one shared static list so they can be closed together.
 */
package com.velberel.debude.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开着的发帖界面，发帖结束时一并关闭
 */
public class PublicWay {
	public static List<Activity> activityList = new ArrayList<Activity>();
}
