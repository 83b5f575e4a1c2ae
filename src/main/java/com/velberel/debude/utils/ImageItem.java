/*
 * Pairs a picked image's file path with a small thumbnail that is decoded on first request and
 * then kept.
 */
package com.velberel.debude.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 选中的一张图片：文件路径（上传用）和网格里的缩略图
 */
public class ImageItem {
	private String imagePath;
	private Bitmap bitmap;

	public ImageItem(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImagePath() {
		return imagePath;
	}

	/** 首次取用时按约200像素缩小解码 */
	public Bitmap getBitmap() {
		if (bitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			// The factor comes from the longer side. For example, a 4000x3000 image gives 4000 /
			// 200 = 20, which the decoder rounds down to a power of two. Images under 400 px on
			// the longer side keep a factor of 1.
			options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 200);
			options.inJustDecodeBounds = false;
			// A file that cannot be decoded leaves bitmap null, so the next call tries again.
			bitmap = BitmapFactory.decodeFile(imagePath, options);
		}
		return bitmap;
	}
}
