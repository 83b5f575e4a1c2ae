/*
 * Keeps one process-wide RequestQueue and ImageLoader in static fields, with bitmaps cached by
 * BitmapLruImageCache under "pics". init must run before the getters, or they return null; each
 * construction replaces both fields.
 */
package com.velberel.debude.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * 封装使用方法
 * 
 * **/
public class VolleyController {
    private static RequestQueue requestQueue;
	private static ImageLoader mImageLoader;
		
	public VolleyController(Context context){
		requestQueue=Volley.newRequestQueue(context);
		Log.v("context", context.getCacheDir()+"context");
		VolleyController.mImageLoader=new ImageLoader(requestQueue, new BitmapLruImageCache(context,"pics"));
	}
	
    /**
     * 获取队列对象
     */
    public static RequestQueue getRequestQueue(){
       return requestQueue;
    }
    
    public static void init(Context context){
    	new VolleyController(context);
    }
    

	public static ImageLoader getImageLoader() {
		return mImageLoader;
	}

}
