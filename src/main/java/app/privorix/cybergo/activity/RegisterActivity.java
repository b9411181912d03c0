/*
 * Registers a new account with a mobile number and password. validate reads and checks the form
 * fields, done posts a register request, and the handler passes the server reply to
 * registerSuccess. On success registerSuccess sets the global account and user id, saves them to
 * preferences and returns to MainActivity. Messages 1 and 2 show and hide the progress dialog
 * around the whole exchange.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.privorix.cybergo.layout.SildingFinishLayout;
import app.privorix.cybergo.listener.SildingListener;
import app.privorix.cybergo.net.HttpSendMothod;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.CyberGoUtil;
import app.privorix.cybergo.util.MyActivityManager;

import com.talrolor.go.jp.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends MyActivity {
	
	private EditText register_username,register_password;
	private Button register_done;
	private CyberGoUtil cyberGoUtil;
	/**
	 * Filled by validate from the trimmed fields and read later by done and registerSuccess, so
	 * validate must run first.
	 */
	private String username,password;
	
	private TextView title_center;
	private ImageView title_left,title_right;
	private LinearLayout agreement;
	private CheckBox register_ag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		MyActivityManager mam=MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		initViews();
	}
	
	
	private void initViews() {
		cyberGoUtil = new CyberGoUtil(this);
		
		agreement = (LinearLayout)findViewById(R.id.agreement);
		register_ag = (CheckBox)findViewById(R.id.register_ag );
		
		title_left = (ImageView)findViewById(R.id.title_left);
		title_right = (ImageView)findViewById(R.id.title_right);
		title_center  =(TextView)findViewById(R.id.title_center);
		register_username = (EditText)findViewById(R.id.register_username);
		register_password  = (EditText)findViewById(R.id.register_password);
		register_done = (Button )findViewById(R.id.register_done);
		
		title_left.setImageDrawable(getResources().getDrawable(R.drawable.back));
		title_center.setText(R.string.register_logo);
		title_center.setVisibility(View.VISIBLE);
		title_right.setVisibility(View.INVISIBLE);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout)
				findViewById(R.id.registerSilding);
		// Lets a swipe on the whole layout finish this screen through SildingListener.
		mSildingFinishLayout.setOnSildingFinishListener(new SildingListener(this));
		mSildingFinishLayout.setTouchView(mSildingFinishLayout);
		textViewClickListenter tcl = new textViewClickListenter();
		title_left.setOnClickListener(tcl);
		register_done.setOnClickListener(tcl);
		agreement.setOnClickListener(tcl);

	}
	
	private final class textViewClickListenter implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.title_left) {
				RegisterActivity.this.finish();
			} else if (v.getId() == R.id.register_done) {
				done();
			}
			// Checked separately from the chain above; since a view has one id, at most one branch
			// runs.
			if (v.getId() == R.id.agreement) {
				Intent intent = new Intent(RegisterActivity.this, UserAgreementActivity.class);
				// Opens the bundled agreement page from the app's assets.
				intent.putExtra("agreement", "file:///android_asset/yhxy.html");
				startActivity(intent);
			}
		}

	}

	
	private void done(){
		if (validate() ){
				// The progress dialog opens only after validation passes, so a rejected form shows
				// no dialog.
				handler.sendEmptyMessage(1);
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "regist");
				map.put("username", this.username);
				map.put("password", this.password);
				try {
					HttpSendMothod.requestPost(getResources().getString(R.string.request_url)+"/service.do"
							, handler, map);
				} catch (Exception e) {
					// Only a synchronous exception from the post lands here; a network failure
					// arrives later as message 6.
					showAlertDialog(getResources().getString(R.string.sy_register_registered_faild));
					handler.sendEmptyMessage(2);
				}
			
		}
	}
	
	// 0: response received, 1: show progress, 2: hide progress, 6: request failed
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				registerSuccess((String)msg.obj);
				break;
			case 6:
				cyberGoUtil.stopProgressDialog();
				// Uses the application context for the toast, so it does not depend on this
				// activity staying open.
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.sy_login_activity_request_faild), Toast.LENGTH_LONG).show();
				break;
			case 1:
				cyberGoUtil.startProgressDialog(getResources().getString(R.string.sy_registering));
				break;
			case 2:
				cyberGoUtil.stopProgressDialog();
				break;
			default:
				break;
			}
		}
	};
	private void registerSuccess(String jsonStr){
		try {
			JSONObject message = new JSONObject(jsonStr);
			int code = message.getInt("code");
			// Code 104 means the name is already registered; any code other than 104 or 200 falls
			// through with no message except the progress dialog closing.
			if (code == 104) {
				showAlertDialog(getResources().getString(R.string.sy_register_have_same_name));

			}else if(code == 200){
				String jsonDetail =  message.getString("message");
				// For code 200 the message field is itself a JSON string, parsed again to read the
				// new user id.
				JSONObject object = new JSONObject(jsonDetail);
				CyberGoCanst.account = username;
				CyberGoCanst.userId = object.getInt("id");
				savePassword();
				Intent MainIntent = new Intent(this, MainActivity.class);
				// CLEAR_TOP removes the activities above an existing MainActivity in the task, so
				// going back from it does not return to registration.
				MainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(MainIntent);
				CyberGoCanst.isRegister = true;
				finish();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.sy_register_registered_success), Toast.LENGTH_LONG).show();

			}
		} catch (JSONException e) {
			showAlertDialog(getResources().getString(R.string.sy_register_registered_faild));
			e.printStackTrace();
		}
		// Runs on every path, including the success path after finish(), so the progress dialog is
		// always closed.
		handler.sendEmptyMessage(2);

	}
	
	  @SuppressLint("NewApi") 
	    private void showAlertDialog(String message) {
	        new AlertDialog.Builder(this).setMessage(message)
	                .setPositiveButton("OK", null).create().show();
	    }
	  
	  private void savePassword(){
		  
		  SharedPreferences mySharedPreferences = 
				  getSharedPreferences("user.db",Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putString("UserAccount", username);
				editor.putString("UserPassword", "");// 不在本机保存明文密码
				editor.putString("nickname", "");
				editor.putString("email", "");
				editor.putInt("UserID", CyberGoCanst.userId);
				// commit writes synchronously, so the values are on disk before MainActivity
				// starts reading them.
				editor.commit();
	  }
	
	/**
	 * Checks fields in a fixed order and reports only the first failure, e.g. an empty number
	 * hides any password error; returns true only when every check passes.
	 */
	private boolean validate() {
		boolean isCommited  = false;
		username = register_username.getText().toString().trim();
		password = register_password.getText().toString().trim();
		if (username.equals("")) {
			register_username.setError(getResources().getString(R.string.sy_phone_not_null));
		}else if(!isMobileNO(username)){
			register_username.setError(getResources().getString(R.string.sy_phone_not_true));
		}else if(password.equals("")){
			register_password.setError(getResources().getString(R.string.sy_psw_not_null));
		}else if(!isTruePass(password)
				|| password.length() < 6
				|| password.length() > 20){
			register_password.setError(getResources().getString(R.string.sy_psw_not_true));
		}else if(!register_ag.isChecked()){
			// The agreement box is checked last, so field errors are shown before this dialog.
			showAlertDialog("请先阅读并同意用户协议");
		}else{
			isCommited = true;
		}
		return isCommited;
	}
	
	public static boolean isMobileNO(String mobiles) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	public static boolean isTruePass(String password) {
		Pattern p = Pattern
				.compile("^[A-Za-z0-9]+$");
		Matcher m = p.matcher(password);
		return m.matches();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

}
