/*
 * Lets a user who has passed code verification set a new password. checkPassword validates the two
 * fields, and httpRequest posts a "modifyuser" request for the user ID stored in the "code.db"
 * preferences. The handler turns each reply into a progress-dialog change or a call to getDate. On
 * code 200 the user is sent to LoginActivity and this screen closes.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.privorix.cybergo.net.HttpSendMothod;
import app.privorix.cybergo.util.CyberGoUtil;

import com.talrolor.go.jp.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入新密码：用户输入修改的密码
 * 
 * 
 */
public class InputNewPassword extends MyActivity implements View.OnClickListener {

	private ImageView titleLeft;
	private TextView titleCenter;
	private EditText newPassword;
	private EditText arginPassword;
	private Button submit;
	private int userId;
	private CyberGoUtil cyberGoUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newpassword);
		initView();

	}

	private void initView() {
		SharedPreferences preferences = getSharedPreferences("code.db", Context.MODE_PRIVATE);
		// 读取数据
		userId = preferences.getInt("UserID", -1);
		cyberGoUtil = new CyberGoUtil(this);
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleCenter = (TextView) findViewById(R.id.title_center);
		newPassword = (EditText) findViewById(R.id.newPassword);
		arginPassword = (EditText) findViewById(R.id.arginPassword);
		submit = (Button) findViewById(R.id.submit);
		titleCenter.setText(getResources().getString(
				R.string.sy_input_new_password_reset_psw));
		titleLeft.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	private void showAlertDialog(String message) {
		AlertDialog dialog = new AlertDialog.Builder(InputNewPassword.this)
				.setMessage(message).setPositiveButton("ok", null).create();
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			InputNewPassword.this.finish();
			break;
		case R.id.submit:
			checkPassword();
			break;

		default:
			break;
		}
	}

	/**
	 * 验证密码：验证输入及修改的密码
	 */
	private void checkPassword() {
		String newPass = newPassword.getText().toString().trim();
		String argPass = arginPassword.getText().toString().trim();
		// Checks run in order and stop at the first failure. They reject an empty new password,
		// then characters other than ASCII letters and digits or a length outside 6 to 20 ("abc12"
		// fails, "abc123" passes), then an empty confirmation. A mismatch comes last and is shown
		// as a dialog rather than a field error.
		if (newPass.length() == 0) {
			newPassword.setError(getResources().getString(
					R.string.sy_input_new_password_psw_remainder1));
		} else if (!isTruePass(newPass) || newPass.length() < 6
				|| newPass.length() > 20) {
			newPassword.setError(getResources().getString(
					R.string.sy_input_new_password_psw_remainder2));
		} else if (argPass.length() == 0) {
			arginPassword.setError(getResources().getString(
					R.string.sy_input_new_password_psw_remainder3));
		} else if (!newPass.equals(argPass)) {
			showAlertDialog(getResources().getString(
					R.string.sy_input_new_password_psw_remainder4));
		} else {
			httpRequest(newPass);
		}
	}

	/**
	 * matches() requires the whole string to fit the pattern, so a single space or symbol anywhere
	 * rejects it.
	 */
	public static boolean isTruePass(String password) {
		Pattern p = Pattern.compile("^[A-Za-z0-9]+$");
		Matcher m = p.matcher(password);
		return m.matches();
	}

	/**
	 * 请求网络提交修改的密码
	 * 
	 * @param password
	 */
	private void httpRequest(String password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "modifyuser");
		params.put("user_id", String.valueOf(userId));
		params.put("password", password);

		// The progress dialog is requested before the post; if requestPost throws, message 2
		// closes it again.
		handler.sendEmptyMessage(1);
		try {
			HttpSendMothod.requestPost(getResources().getString(
					R.string.request_url)
					+ "/service.do", handler, params);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 请求成功！
			case 0:
				getDate((String) msg.obj);
				break;
			// 网络连接成功，等待返回数据
			case 1:
				cyberGoUtil.startProgressDialog(getResources().getString(
						R.string.sy_internet_reminder_1));
				break;
			// 关闭对话框！
			case 2:
				cyberGoUtil.stopProgressDialog();
				break;

			case 6:
				handler.sendEmptyMessage(2);
				break;

			}
		}
	};

	private void getDate(String objStr) {
		// The dialog is closed before parsing, so it goes away even when the JSON is malformed.
		handler.sendEmptyMessage(2);
		try {
			JSONObject object = new JSONObject(objStr);
			// A missing "code" is read as 0, so any reply without code 200 leaves the user on this
			// screen with no message.
			int code = 0;
			if (object.has("code")) {
				code = object.getInt("code");
			}
			if (code == 200) {
				String message = "";
				if (object.has("message")) {
					message = object.getString("message");
				}
				Toast.makeText(InputNewPassword.this, message, Toast.LENGTH_SHORT).show();

				Intent intent = new Intent(InputNewPassword.this,
						LoginActivity.class);
				startActivity(intent);
				InputNewPassword.this.finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
