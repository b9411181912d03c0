/*
 * Manages one loading dialog shared by every instance through static fields, and rewrites JSON
 * text so that null values become empty strings. Show and stop may be called from any thread; off
 * the main thread they repost themselves to the main looper, so all dialog work runs there. A show
 * for the same owner while the dialog is up only changes its text and cancelability; otherwise the
 * old dialog is closed and a new one is built.
 */
package app.privorix.cybergo.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolor.go.jp.R;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 加载对话框与Json空值处理
 */
public class CyberGoUtil {

	private Context context;

	/**
	 * 当前显示的加载对话框。所有实例共用一个，所以任何实例都可以关闭别的实例打开的对话框，
	 * 重复打开时只更新文字，不会叠加。
	 */
	private static Dialog progressDialog;
	/**
	 * The owner the current dialog was built with. It is compared by reference, so a show from
	 * another screen replaces the dialog instead of updating it.
	 */
	private static Context dialogContext;
	private static TextView tipTextView;

	public CyberGoUtil(Context context) {
		this.context = context;
	}

	/**
	 * 显示加载对话框（不可取消）
	 */
	public void startProgressDialog(String msg) {
		showDialog(msg, false);
	}

	/**
	 * 显示加载对话框（返回键可取消）
	 */
	public void startProgressDialogCancel(String msg) {
		showDialog(msg, true);
	}

	/**
	 * 关闭加载对话框，可以在任何线程调用
	 */
	public void stopProgressDialog() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					dismissDialog();
				}
			});
			return;
		}
		dismissDialog();
	}

	private void showDialog(final String msg, final boolean cancel) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showDialog(msg, cancel);
				}
			});
			return;
		}
		// 标签页里的Activity用父Activity显示对话框
		Context owner = context;
		// An Activity embedded in a parent resolves to that parent, so children of the same parent
		// count as one owner for the reuse check below.
		if (owner instanceof Activity && ((Activity) owner).getParent() != null) {
			owner = ((Activity) owner).getParent();
		}
		if (progressDialog != null && progressDialog.isShowing() && dialogContext == owner) {
			setTip(msg);
			progressDialog.setCancelable(cancel);
			return;
		}
		dismissDialog();
		// A finishing Activity gets no new dialog. The old one was already cleared above, so after
		// this return nothing is showing.
		if (owner instanceof Activity && ((Activity) owner).isFinishing()) {
			return;
		}
		View view = LayoutInflater.from(owner).inflate(R.layout.loading_dialog, null);
		ImageView img = (ImageView) view.findViewById(R.id.img);
		img.startAnimation(AnimationUtils.loadAnimation(owner, R.anim.loading_animation));
		tipTextView = (TextView) view.findViewById(R.id.tipTextView);
		setTip(msg);
		Dialog dialog = new Dialog(owner, R.style.loading_dialog);
		dialog.setCancelable(cancel);
		// 只有返回键可以取消
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		progressDialog = dialog;
		dialogContext = owner;
		dialog.show();
	}

	private static void setTip(String msg) {
		if (msg == null || msg.equals("")) {
			tipTextView.setText("");
			tipTextView.setVisibility(View.GONE);
		} else {
			tipTextView.setText(msg);
			tipTextView.setVisibility(View.VISIBLE);
		}
	}

	private static void dismissDialog() {
		if (progressDialog != null) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
				// 所属界面已经关闭
				e.printStackTrace();
			}
			// These are cleared even when dismiss failed or the user already cancelled with back,
			// so the next show always builds a fresh dialog.
			progressDialog = null;
			dialogContext = null;
			tipTextView = null;
		}
	}

	/**
	 * 把Json串中的所有空值(null)改成 "" 空串，嵌套在字符串里的Json也一起处理。
	 * 不是Json的文字原样返回。
	 */
	public static String changLocInfo(String json) {
		// Fast path: text without the letters null cannot hold a JSON null, so it is returned
		// untouched.
		if (json == null || json.indexOf("null") < 0) {
			return json;
		}
		try {
			Object value = new JSONTokener(json).nextValue();
			if (value instanceof JSONObject || value instanceof JSONArray) {
				// For example, {"a":null,"b":"[1,null]"} becomes {"a":"","b":"[1,\"\"]"}: the
				// string holding JSON is parsed, cleaned and written back as a string. Top-level
				// text that is not an object or array, or that does not parse, comes back
				// unchanged.
				return changNull(value).toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	private static Object changNull(Object value) throws JSONException {
		if (value == null || value == JSONObject.NULL) {
			return "";
		}
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			JSONObject result = new JSONObject();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				result.put(key, changNull(object.opt(key)));
			}
			return result;
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			JSONArray result = new JSONArray();
			for (int i = 0; i < array.length(); i++) {
				result.put(changNull(array.opt(i)));
			}
			return result;
		}
		if (value instanceof String) {
			String str = ((String) value).trim();
			// A plain string such as "null" is left as it is; changLocInfoNull covers that case
			// for single values.
			if ((str.startsWith("{") || str.startsWith("[")) && str.indexOf("null") >= 0) {
				try {
					Object inner = new JSONTokener(str).nextValue();
					if (inner instanceof JSONObject || inner instanceof JSONArray) {
						return changNull(inner).toString();
					}
				} catch (JSONException e) {
					// 不是Json，原样保留
				}
			}
		}
		return value;
	}

	/**
	 * 空值(null或"null")改成""
	 */
	public static String changLocInfoNull(String str) {
		if (str == null || str.equals("null")) {
			return "";
		}
		return str;
	}
}
