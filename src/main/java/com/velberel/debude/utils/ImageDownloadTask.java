/*
 * Downloads and decodes one image on a background thread, then puts it into an ImageView on the
 * main thread. Arguments go to execute in order: the URL string, then the view.
 */
package com.velberel.debude.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * 异步下载图片：execute(url, imageView)
 */
public class ImageDownloadTask extends AsyncTask<Object, Void, Bitmap> {
	private ImageView imageView;

	@Override
	protected Bitmap doInBackground(Object... params) {
		// Kept in a field so that onPostExecute, which receives only the bitmap, can reach the
		// view.
		imageView = (ImageView) params[1];
		try {
			InputStream is = new URL((String) params[0]).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// On failure, or when the stream cannot be decoded, the view keeps its current image.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
