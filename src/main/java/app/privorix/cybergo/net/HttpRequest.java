/*
 * Runs a form POST through HttpSendMothod.post on a new thread and reports back through Result on
 * the main thread. loadResult comes first, then exactly one of successResult or failResult. All
 * three callbacks go through one shared main-looper Handler, so they run in the order they were
 * posted.
 */
package app.privorix.cybergo.net;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Post请求：结果通过Result在主线程回调
 */
public class HttpRequest {

	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * 请求回调（都在主线程）
	 */
	public interface Result {
		// 请求成功，参数是返回的文字
		void successResult(String objStr);

		// 请求失败，参数是错误信息
		void failResult(String objStr);

		// 开始请求，参数是请求地址
		void loadResult(String objStr);
	}

	/**
	 * 在子线程里用表单方式Post参数，马上返回；params可以为null
	 */
	public static void httpPost(final Result result, final String url, Map<String, String> params) {
		// The map is copied before the thread starts, so the caller may change or clear params
		// once this returns.
		final Map<String, String> map = params == null ? new HashMap<String, String>()
				: new HashMap<String, String>(params);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				result.loadResult(url);
			}
		});
		new Thread() {
			@Override
			public void run() {
				try {
					final String str = HttpSendMothod.post(url, map);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							result.successResult(str);
						}
					});
				} catch (final Exception e) {
					e.printStackTrace();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// A null exception message reaches failResult as the text "null".
							result.failResult(String.valueOf(e.getMessage()));
						}
					});
				}
			}
		}.start();
	}
}
