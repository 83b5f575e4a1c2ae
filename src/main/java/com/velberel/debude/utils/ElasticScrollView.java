/*
 * ScrollView subclass with only the attribute-taking constructor used when inflating from XML. It
 * adds no behavior.
 */
package com.velberel.debude.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 节目页的ScrollView
 */
public class ElasticScrollView extends ScrollView {

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
