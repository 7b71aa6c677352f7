/*
 * Holds one Volley RequestQueue for the process, built on first use, and an ImageLoader that sends
 * its requests through that queue and keeps decoded bitmaps in memory by URL.
 */
package com.dalvavo.flycar.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The one request queue and image loader of the app, built from the application context.
 */
public class VolleySingleton {
	private static VolleySingleton instance;
	private RequestQueue requestQueue;
	private ImageLoader imageLoader;

	private VolleySingleton(Context context) {
		requestQueue = Volley.newRequestQueue(context);
		// With the default size of one per entry, the cache holds 20 bitmaps whatever their size.
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
		imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	/**
	 * Synchronized so that two threads cannot build two queues; the application context keeps no
	 * activity alive through the static field.
	 */
	public static synchronized VolleySingleton getInstance(Context context) {
		if (instance == null) {
			instance = new VolleySingleton(context.getApplicationContext());
		}
		return instance;
	}

	public RequestQueue getRuquestQueue() {
		return requestQueue;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}
}
