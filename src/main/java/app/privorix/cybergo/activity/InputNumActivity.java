/*
 * Runs the countdown in which the user must enter the verification code. The number of seconds
 * comes from the "time" extra, and a Timer ticks once a second and closes the screen at zero. next
 * compares the MD5 of the entered code with the hash InputPhoneActivity stored under
 * "passwordCode" in "code.db"; a match opens InputNewPassword.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.privorix.cybergo.util.MD5Util;

import com.talrolor.go.jp.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证码界面：用户根据收到的验证码时间进行输入（默认时间为根据后台设置的时间）
 * 
 * 
 */
public class InputNumActivity extends MyActivity implements View.OnClickListener {

	private ImageView titleLeft;
	private TextView titleCenter;
	private TextView phoneNum;
	private EditText code;
	private Button next;
	/**
	 * Seconds left; the 70 default is replaced in onCreate before the timer starts.
	 */
	private int recLen = 70;
	private TextView time;
	private Timer timer = new Timer();
	private String codeNum;

	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			// The tick arrives on the Timer's thread, so the counter and views are changed on the
			// UI thread. At 0 the timer is cancelled and the activity finishes.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					recLen--;
					outPutTime();
					if (recLen <= 0) {
						timer.cancel();
						time.setVisibility(View.GONE);
						finish();
					}
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_num);
		// The "time" extra must be a decimal string; InputPhoneActivity sends String.valueOf of
		// its countdown, such as 300 or 60.
		recLen = Integer.parseInt(getIntent().getStringExtra("time"));
		initView();
	}

	private void initView() {
		SharedPreferences preferences = getSharedPreferences("code.db", Context.MODE_PRIVATE);
		// 读取数据
		codeNum = preferences.getString("passwordCode", "");
		time = (TextView) findViewById(R.id.time);

		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleCenter = (TextView) findViewById(R.id.title_center);
		phoneNum = (TextView) findViewById(R.id.phoneNum);
		code = (EditText) findViewById(R.id.code);
		next = (Button) findViewById(R.id.next);
		titleCenter.setText(getResources().getString(
				R.string.sy_input_num_activity_forget_psw));
		phoneNum.setText(getIntent().getStringExtra("message"));
		titleLeft.setOnClickListener(this);
		next.setOnClickListener(this);
		outPutTime();
		// The first tick comes after 1000 ms and then every 1000 ms; outPutTime was called just
		// before, so the starting value shows at once.
		timer.schedule(task, 1000, 1000);

	}

	/**
	 * 输出时间
	 */
	private void outPutTime() {
		// 70 seconds gives m = 1 and s = 10, shown as "1:10"; 45 gives m = 0 and shows just "45".
		int m = recLen / 60;
		int s = recLen % 60;
		if (m > 0) {
			time.setText(m + ":" + s);
		} else {
			time.setText(s + "");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.next:
			next();
			break;

		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	private void showAlertDialog(String message) {
		AlertDialog dialog = new AlertDialog.Builder(InputNumActivity.this)
				.setMessage(message).setPositiveButton("ok", null).create();
		dialog.show();
	}

	/**
	 * 比较输入的验证码，与系统发送的验证码
	 */
	private void next() {
		String inputCodeNum = code.getText().toString().trim() + "";
		if (inputCodeNum.length() == 0) {
			showAlertDialog(getResources().getString(
					R.string.sy_input_num_activity_pwd_remainder1));

		} else {
			if (!codeNum.equals(MD5Util.MD5(inputCodeNum))) {
				showAlertDialog(getResources().getString(
						R.string.sy_input_num_activity_pwd_remainder2));
				// A wrong code clears the field but leaves the countdown running.
				code.setText("");
			} else {
				Intent intent = new Intent(InputNumActivity.this,
						InputNewPassword.class);
				startActivity(intent);
				InputNumActivity.this.finish();
			}
		}
	}
}
