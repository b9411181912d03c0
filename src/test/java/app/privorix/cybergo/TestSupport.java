/*
 * Shared helpers for Robolectric tests that run against a local StubServer. startServer resets the
 * server and the app's static state before each test. idleUntil and settle drive the main looper
 * until a condition holds or all background work has stopped. startTab, text and type drive the
 * activities, while post and loggedInUser call the backend directly to prepare data.
 */
package app.privorix.cybergo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import app.privorix.cybergo.activity.MainActivity;
import app.privorix.cybergo.util.CyberGoCanst;

import com.talrolor.go.jp.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** 测试公用: 启动替身后台, 等待网络回复, 以 TabHost 的方式启动标签页, 直接调用后台 */
public final class TestSupport {

	private TestSupport() {
	}

	/** 启动(或复位)替身后台, 全局状态复位为 LaunchActivity 启动后的样子(未登录, 首页标签) */
	public static void startServer() {
		// Static fields outlive a single test in the same JVM, so every field the app reads for
		// login, tab and search state is put back here.
		StubServer.start(8099).reset();
		Context ctx = RuntimeEnvironment.getApplication();
		CyberGoCanst.REQUEST_URL = CyberGoCanst.getUrl(ctx);
		CyberGoCanst.userId = 0;
		CyberGoCanst.account = "";
		CyberGoCanst.mCurTabId = R.id.indexImage;
		CyberGoCanst.isRegister = false;
		CyberGoCanst.isUpdate = false;
		CyberGoCanst.recommend = CyberGoCanst.imageList = CyberGoCanst.loc_info = "";
		CyberGoCanst.LOCLAT = CyberGoCanst.LOCLNG = "";
		CyberGoCanst.map_search_type = CyberGoCanst.map_search_name = "";
	}

	/** 反复处理主线程消息, 直到条件成立(网络回复在主线程到达) */
	public static void idleUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				assertTrue("timed out waiting", System.currentTimeMillis() < end);
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// The deadline check throws an AssertionError, which this catch does not take, so a
			// timeout fails as itself. Exceptions from the condition or the sleep are wrapped.
			throw new AssertionError(e);
		}
	}

	/**
	 * 让后台线程的请求和图片加载都处理完: 没有这样的线程在跑, 主线程消息也处理完(回复可能再发请求).
	 * 每个测试结束时调用, 免得迟到的回复落到下一个测试里.
	 */
	public static void settle() {
		int quiet = 0;
		long end = System.currentTimeMillis() + 15000;
		// It takes three quiet polls in a row (about 60 ms), because one quiet sample can fall
		// between a reply reaching the main thread and the request that reply starts. For example,
		// busy, quiet, quiet, busy, quiet, quiet, quiet ends after the seventh poll.
		while (quiet < 3) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			quiet = requestRunning() ? 0 : quiet + 1;
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
		}
	}

	private static boolean requestRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			// The test thread is skipped because its own stack always holds app.privorix.cybergo
			// test frames.
			if (e.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement f : e.getValue()) {
				// Any other thread with a frame in the app or afinal packages counts as busy,
				// whether it is sending a request or loading an image.
				if (f.getClassName().startsWith("app.privorix.cybergo.") || f.getClassName().startsWith("net.tsz.afinal.")) {
					return true;
				}
			}
		}
		return false;
	}

	/** 界面上某个文字控件显示的文字 */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 在输入框里输入文字 */
	public static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** 以 TabHost 启动标签页的方式启动 MainActivity 的子页面 */
	public static <T extends Activity> T startTab(Class<T> tab, MainActivity main) {
		ActivityController<T> c = Robolectric.buildActivity(tab);
		// The parent is set before setup(), so the tab activity already sees MainActivity as its
		// parent while it is created, as under a TabHost.
		shadowOf(c.get()).setParent(main);
		return c.setup().get();
	}

	/** 直接向替身后台发请求, 返回回复的 JSON (测试准备数据用) */
	public static JSONObject post(String path, String... keyValues) {
		try {
			StringBuilder body = new StringBuilder();
			// Arguments come in key, value pairs and only values are URL-encoded, so ("type",
			// "regist", "username", "a b") becomes type=regist&username=a+b. An odd count runs
			// past the array and ends as an AssertionError.
			for (int i = 0; i < keyValues.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
						.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			}
			Context ctx = RuntimeEnvironment.getApplication();
			// Uses the request_url resource rather than CyberGoCanst.REQUEST_URL, so setup calls
			// do not depend on app state. Writing output makes this a POST, and a non-2xx status
			// makes getInputStream throw.
			HttpURLConnection conn = (HttpURLConnection) new URL(ctx.getString(R.string.request_url) + path).openConnection();
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			return new JSONObject(bytes.toString("UTF-8"));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** 在后台注册一个用户并设为已登录, 返回其 id */
	public static int loggedInUser(String phone) {
		try {
			JSONObject r = post("/service.do", "type", "regist", "username", phone, "password", "abc123");
			// The reply's message field is itself a JSON string holding the new user, so it is
			// parsed a second time.
			JSONObject user = new JSONObject(r.getString("message"));
			CyberGoCanst.userId = user.getInt("id");
			CyberGoCanst.account = phone;
			return CyberGoCanst.userId;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
