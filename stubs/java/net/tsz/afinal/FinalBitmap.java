/*
 * Stand-in for afinal's net.tsz.afinal.FinalBitmap -- not the library.
 * Only the members the app calls: create(Context) and display(View, String).
 * display loads the URL over HTTP off the main thread, decodes it with BitmapFactory and sets it on
 * the main thread (image of an ImageView, background of any other View). An empty or failing URL
 * leaves the view as it is. No disk or memory cache.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalBitmap {
	private static final int TIMEOUT = 10000;

	/** 下载线程（守护线程） */
	private static final ExecutorService loader = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalBitmap");
			t.setDaemon(true);
			return t;
		}
	});

	/** 每个View最后一次要显示的地址：列表复用View时，只显示最后一次的图片 */
	private static final Map<View, String> lastUrl = Collections
			.synchronizedMap(new WeakHashMap<View, String>());

	private Context context;

	private FinalBitmap(Context context) {
		this.context = context.getApplicationContext();
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public void display(final View view, final String url) {
		lastUrl.put(view, url);
		if (url == null || url.length() == 0) {
			return;
		}
		// Until the load finishes the view keeps its old picture; afinal sets its configured
		// loading image at once, or none when no loading image is set.
		loader.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap == null) {
					return;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(lastUrl.get(view))) {
							return;
						}
						if (view instanceof ImageView) {
							((ImageView) view).setImageBitmap(bitmap);
						} else {
							view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			InputStream in = conn.getInputStream();
			try {
				// Decodes at full size, where afinal's loader scales images down to the configured
				// display size, so large images use more memory here.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
