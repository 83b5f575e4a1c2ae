/*
 * Groups small static helpers used across the app: short toasts, timestamp formatting, reading the
 * app's version name as a number, flattening a simple XML document into a map, and opening the
 * system share chooser. No helper keeps state between calls.
 */
package com.velberel.debude.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 常用方法：提示、时间、版本号、版本xml解析、分享
 */
public class Common {

	public static void Toast(Context context, String msg) {
		android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show();
	}

	public static String getTime(long time) {
		// time is in epoch milliseconds and is formatted in the default time zone to minute
		// precision.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}

	/** 当前应用的版本号（versionName） */
	public static double getVersionId(Context context) {
		try {
			// The version name must parse as a double, such as 1.2. A name such as 1.2.3 makes
			// parseDouble throw NumberFormatException, which this catch does not cover.
			return Double.parseDouble(context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			// Returns 0 when the package cannot be found.
			return 0;
		}
	}

	/** 根节点下各子节点的名称和内容 */
	public static HashMap<String, String> parseXml(InputStream is) throws Exception {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(is).getDocumentElement().getChildNodes();
		// Only the root's direct child elements are read, so a nested element's text is folded
		// into its parent's value, and a repeated name keeps the last value.
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				hashMap.put(node.getNodeName(), node.getTextContent());
			}
		}
		return hashMap;
	}

	/** 系统分享，imgPath为null时只分享文字 */
	public static void shareMsg(Context context, String activityTitle, String msgTitle, String msgText, String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (imgPath == null) {
			intent.setType("text/plain");
		} else {
			intent.setType("image/*");
			// The file URI is built straight from the path, and the subject and text are attached
			// in both cases.
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgPath)));
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		context.startActivity(Intent.createChooser(intent, activityTitle));
	}
}
