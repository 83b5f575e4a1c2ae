package net.tsz.afinal;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Stand-in for afinal's FinalBitmap (afinal is served by no registry): the members the app calls,
 * handing the loading to Universal Image Loader 1.8.6. UIL's threads and disc cache are set once
 * for the process, so the thread-size and disk-cache settings are accepted and left to UIL.
 */
public class FinalBitmap {
	private int loadingImage;
	private int loadfailImage;

	public static FinalBitmap create(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		}
		return new FinalBitmap();
	}

	public void configLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configLoadfailImage(int resId) {
		loadfailImage = resId;
	}

	/**
	 * The body is empty, so the size is dropped; in afinal this call sets the size of the pool of
	 * threads that load bitmaps.
	 */
	public void configBitmapLoadThreadSize(int size) {
	}

	public void configDiskCachePath(String path) {
	}

	public void configDiskCacheSize(int size) {
	}

	public void display(ImageView imageView, String uri) {
		ImageLoader.getInstance().displayImage(uri, imageView, new DisplayImageOptions.Builder()
				.showStubImage(loadingImage).showImageOnFail(loadfailImage)
				.cacheInMemory(true).cacheOnDisc(true).build());
	}
}
