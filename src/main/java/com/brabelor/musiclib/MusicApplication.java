/*
 * Application subclass that holds one Volley request queue and one image loader for the whole
 * process, each created lazily on first use. onCreate stores the instance in a static field that
 * getInstance returns, so getInstance gives null until onCreate has run.
 */
package com.brabelor.musiclib;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.brabelor.musiclib.utilities.LruBitmapCache;

public class MusicApplication extends Application {

	public static final String TAG = "MusicApplication";
	private RequestQueue requestQueue;
	private ImageLoader imageLoader;

	private static MusicApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static synchronized MusicApplication getInstance() {
		return instance;
	}

	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}

		return requestQueue;
	}

	public ImageLoader getImageLoader() {
		// Ensures the queue exists before the loader is built on it.
		getRequestQueue();
		if (imageLoader == null) {
			imageLoader = new ImageLoader(this.requestQueue, new LruBitmapCache());
		}
		return this.imageLoader;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) cancels those
		// requests as well.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	public void cancelPendingRequests(Object tag) {
		try {
			// When no queue has been created yet, there is nothing to cancel.
			if (requestQueue != null) {
				requestQueue.cancelAll(tag);
			}
		} catch ( Exception e) {
			e.printStackTrace();
		}
	}

}
