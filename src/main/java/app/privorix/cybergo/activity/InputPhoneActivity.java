/*
 * Starts password recovery from a mobile number. next validates the number, draws a four-digit
 * code and posts both to the getBackPassword service, with type "1" when the emailEx box is
 * checked and "2" otherwise. The handler shows or closes a progress dialog and passes the reply to
 * getDate. getDate reads a nested JSON message and saves the code's MD5, the account and the
 * returned user ID to "code.db" via saveCode. It then opens InputNumActivity with a prompt and a
 * countdown length, leaving this screen on the back stack.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.privorix.cybergo.net.HttpSendMothod;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.CyberGoUtil;
import app.privorix.cybergo.util.JsonUtil;
import app.privorix.cybergo.util.MD5Util;

import com.talrolor.go.jp.R;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入手机号界面：输入需要找回的账号的手机号
 * 
 * 
 */
public class InputPhoneActivity extends MyActivity implements View.OnClickListener {

	private ImageView title_left;
	private TextView title_center;
	private EditText inputNum;
	private TextView textPhone;
	private Button next;
	/**
	 * Last generated code: 1000 to 9999 once next has run, 0 before that.
	 */
	private int codeNum = 0;
	private String phoneNums;
	private String showMsg = "";
	private CyberGoUtil cyberGoUtil;
	private CheckBox radioButton;
	/**
	 * Countdown seconds passed to InputNumActivity; getDate sets 300 or 60, and any other reply
	 * type keeps the previous value.
	 */
	private int time = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		initView();
	}

	private void initView() {
		cyberGoUtil = new CyberGoUtil(this);
		title_left = (ImageView) findViewById(R.id.title_left);
		title_center = (TextView) findViewById(R.id.title_center);
		textPhone = (TextView) findViewById(R.id.textPhone);
		inputNum = (EditText) findViewById(R.id.inputNum);
		radioButton = (CheckBox) findViewById(R.id.emailEx);
		next = (Button) findViewById(R.id.next);
		title_center.setText(getResources().getString(
				R.string.sy_intputphone_activity_forget_pwx));
		textPhone.setText(getResources().getString(
				R.string.sy_intputphone_activity_pwd_remainder1));
		next.setOnClickListener(this);
		title_left.setOnClickListener(this);

		radioButton.setOnCheckedChangeListener(new EmialSelect());
		inputNum.addTextChangedListener(watcher);
	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The textPhone hint is hidden while anything is typed; with an empty field it is
			// shown again only when the checkbox is checked.
			String str = inputNum.getText().toString() + "";
			if (str.length() > 0) {
				textPhone.setVisibility(View.INVISIBLE);
			} else if (radioButton.isChecked()) {
				textPhone.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private boolean checkPhone() {
		// Also stores the trimmed input in phoneNums, which next and getDate use later.
		phoneNums = inputNum.getText().toString().trim() + "";
		if (isMobileNO(phoneNums))
			return true;
		else
			return false;
	}

	/**
	 * 判断输入的手机号是否是正确格式
	 * 
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits: 13, 14, 17 or 18, or 15 followed by any digit except 4, then
		// 8 more digits. For example 13812345678 passes and 15412345678 fails.
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	@SuppressLint("NewApi")
	private void showAlertDialog(String message) {
		AlertDialog dialog = new AlertDialog.Builder(InputPhoneActivity.this)
				.setMessage(message).setPositiveButton("ok", null).create();
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			next();
			break;

		case R.id.title_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 请求网络，发送验证码
	 * 
	 * @param type
	 * @param phoneNum
	 */
	private void httpRequest(String type, String phoneNum) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", phoneNum);
		params.put("type", type);
		params.put("code", String.valueOf(codeNum));
		// The dialog is opened before the post; if requestPost throws, message 2 closes it.
		handler.sendEmptyMessage(1);
		try {
			HttpSendMothod.requestPost(getResources().getString(
					R.string.request_url)
					+ "/service!getBackPassword.do", handler, params);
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
						R.string.sy_intputphone_activity_pwd_remainder2));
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
		try {
			JSONObject object = JsonUtil.str2Json(objStr);

			int code = Integer.parseInt(JsonUtil.json2Str(object, "code"));
			// On a non-200 code the dialog is closed inside the else branch, because its return
			// skips the close at the end of the method.
			if (code == 200) {
				String message = "";
				if (object.has("message")) {
					message = object.getString("message");
				}
				// The "message" field is itself a JSON string holding message, type and userid. If
				// it is absent or malformed, the JSONException is caught and only the dialog is
				// closed.
				JSONObject msgObj = new JSONObject(message);
				message = msgObj.getString("message");
				// Type 1 uses a 300-second countdown, and type 2 a 60-second one with the phone
				// number appended to the prompt. Type 3 only shows a toast, so showMsg and time
				// keep whatever an earlier reply set, or their initial values on the first reply.
				if (msgObj.getInt("type") == 1) {
					showMsg = getResources().getString(
							R.string.sy_intputphone_activity_pwd_remainder3)
							+ getResources().getString(
									R.string.sy_intputphone_activity_pwd_remainder4);
					time = 60 * 5;
				} else if (msgObj.getInt("type") == 2) {
					showMsg = getResources().getString(
							R.string.sy_intputphone_activity_pwd_remainder5)
							+ phoneNums;
					time = 60;
				} else if (msgObj.getInt("type") == 3) {
					Toast.makeText(
							InputPhoneActivity.this,
							getResources().getString(
									R.string.sy_intputphone_activity_pwd_remainder6),
							Toast.LENGTH_SHORT).show();
				}
				int userid = msgObj.getInt("userid");
				// Written before InputNumActivity starts, since that screen and InputNewPassword
				// read these keys.
				saveCode(codeNum, phoneNums, userid);
				Intent intent = new Intent(InputPhoneActivity.this,
						InputNumActivity.class);
				intent.putExtra("message", showMsg);
				intent.putExtra("time", String.valueOf(time));
				startActivity(intent);

			} else {
				handler.sendEmptyMessage(2);
				Toast.makeText(InputPhoneActivity.this,
						getResources().getString(R.string.sy_intputphone_activity_pwd_internet_faild), Toast.LENGTH_SHORT)
						.show();
				return;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		handler.sendEmptyMessage(2);

	}

	/**
	 * 验证输入的手机号是否如法，发送获取验证码
	 */
	private void next() {
		phoneNums = inputNum.getText().toString().trim() + "";
		if (!checkPhone()) {
			showAlertDialog(getResources().getString(
					R.string.sy_intputphone_activity_phone_format_false));
		} else {
			// nextFloat gives a value in [0, 1), and values under 0.1 are raised by 0.1. So d
			// stays in [0.1, 1) and codeNum in 1000 to 9999: 0.05 becomes 0.15 and 1500, while
			// 0.4273 gives 4273.
			double d = new SecureRandom().nextFloat();
			if (d < 0.1) {
				d = d + 0.1;
			}
			codeNum = (int) (d * 10000);

			if (radioButton.isChecked()) {
				httpRequest("1", phoneNums);
			} else {
				httpRequest("2", phoneNums);
			}
		}
	}

	/**
	 * 将获得的验证码保存到手机
	 * 
	 * @param code
	 * @param phoneNum
	 */
	private void saveCode(int code, String phoneNum, int UserID) {
		SharedPreferences preferences = getSharedPreferences("code.db", Context.MODE_PRIVATE);
		// 存入数据
		SharedPreferences.Editor editor = preferences.edit();
		// Only the MD5 of the code is kept, and InputNumActivity hashes the typed code the same
		// way to compare. commit writes synchronously.
		editor.putString("passwordCode", MD5Util.MD5(String.valueOf(code)));
		editor.putString("userAccount", CyberGoCanst.account);
		editor.putInt("UserID", UserID);
		editor.commit();

	}

	/**
	 * Checking the box shows the hint unless the field already holds a valid number; unchecking
	 * always hides it.
	 */
	private final class EmialSelect implements
			android.widget.CompoundButton.OnCheckedChangeListener {

		public void onCheckedChanged(CompoundButton buttonView,
				boolean isSelect) {
			if (isSelect) {
				if (checkPhone()) {
					textPhone.setVisibility(View.INVISIBLE);
				} else {
					textPhone.setVisibility(View.VISIBLE);
				}
			} else {
				textPhone.setVisibility(View.INVISIBLE);
			}

		}
	}

}
