/*
 * Sends UTF-8 form-encoded POST requests and returns the response body as text. post does the
 * blocking work and throws IOException on network errors or on any status other than 200.
 * requestPost runs post on a new thread and reports to a Handler: what 0 with the body as obj, or
 * an empty what 6 on any exception.
 */
package app.privorix.cybergo.net;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Post请求：结果发给handler，what=0 成功(obj是返回的文字)，what=6 失败
 */
public class HttpSendMothod {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	/**
	 * 在子线程里用表单方式Post参数，马上返回。参数先复制一份，调用后可以清空。
	 */
	public static void requestPost(final String url, final Handler handler,
			Map<String, String> params) {
		final Map<String, String> map = params == null ? new HashMap<String, String>()
				: new HashMap<String, String>(params);
		new Thread() {
			@Override
			public void run() {
				try {
					String result = post(url, map);
					handler.obtainMessage(0, result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(6);
				}
			}
		}.start();
	}

	/**
	 * 同步Post（UTF-8表单），返回内容；网络错误或者返回码不是200时抛IOException
	 */
	static String post(String url, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// A null value is sent as an empty value, with pairs in the map's iteration order;
				// for example {a="x y", b=null} encodes to a=x+y&b=.
				String value = entry.getValue() == null ? "" : entry.getValue();
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		byte[] data = body.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			// The length must be the byte count, not the character count: one Chinese character
			// takes three UTF-8 bytes.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// This is thrown before the body is read, so the body of a non-200 reply is never
				// returned; the message carries the code and the url.
				throw new IOException("HTTP " + code + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			in.close();
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
