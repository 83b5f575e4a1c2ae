/*
 * Caches decoded Volley bitmaps in memory by URL. Once their total size in KB passes an eighth of
 * the heap limit, the least recently used ones are evicted.
 */
package com.velberel.debude.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley图片的内存LRU缓存，大小为可用内存的1/8
 */
public class BitmapLruImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	public BitmapLruImageCache(Context context, String name) {
		// The limit is in KB. For example, a 256 MB heap limit gives 262144 / 8 = 32768 KB.
		super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Uses the same KB unit as the limit. For example, a 200x100 ARGB_8888 bitmap has 800 row
		// bytes, so it counts as 80000 / 1024 = 78.
		return value.getRowBytes() * value.getHeight() / 1024;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
