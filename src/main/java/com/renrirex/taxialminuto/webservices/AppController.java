/*
 * Application subclass that makes itself reachable through a static reference and lazily builds
 * one shared Volley request queue and one image loader on top of it. The loader keeps downloaded
 * bitmaps in memory, keyed by URL, in a cache capped at an eighth of the heap.
 */
package com.renrirex.taxialminuto.webservices;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Aplicacion: da la cola de Volley y el cargador de imagenes con cache.
 */
public class AppController extends Application {

	private static AppController mInstance;

	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		// The static instance exists only after the framework calls onCreate; before that
		// getInstance returns null.
		mInstance = this;
	}

	public static synchronized AppController getInstance() {
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			// Creating the loader also creates the request queue if needed, so images and requests
			// share one queue.
			mImageLoader = new ImageLoader(getRequestQueue(), new LruBitmapCache());
		}
		return mImageLoader;
	}

	/**
	 * Cache en memoria de las imagenes descargadas.
	 */
	private static class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

		LruBitmapCache() {
			// Capacity is in KiB: with a 64 MiB heap, 67108864 / 1024 / 8 = 8192 KiB.
			super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Must use the same KiB unit as the capacity: a 100 x 100 ARGB_8888 bitmap has
			// 400-byte rows, so 400 * 100 / 1024 = 39 KiB.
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
}
