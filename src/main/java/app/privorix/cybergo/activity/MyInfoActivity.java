/*
 * Shows and edits the signed-in user's profile. onCreate wires the views and prefills name and
 * email from the "user.db" preferences, then getdatas fetches the profile through
 * HttpRequest.httpPost, whose callback result fills the fields. Tapping the birthday opens a popup
 * DatePicker whose confirm button writes the date as yyyy-MM-dd. Save reads the fields and the
 * checked gender button and posts a "modifyuser" request through HttpSendMothod to handler. A
 * reply with code 200 stores name and email locally, sets RESULT_OK and finishes. Each of the two
 * request paths handles its own progress dialog.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.privorix.cybergo.bean.Userbean;
import app.privorix.cybergo.net.HttpRequest;
import app.privorix.cybergo.net.HttpSendMothod;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.CyberGoUtil;
import app.privorix.cybergo.util.JsonUtil;

import com.talrolor.go.jp.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends MyActivity implements View.OnClickListener{

	/**
	 * Built fresh on each successful load and used only to carry parsed values into the views.
	 */
	private Userbean user;
	private CyberGoUtil cyberGoUtil;
	
	/*Layout*/
	private EditText name;
	private EditText email;
	private TextView birthday;
	private EditText phone;
	private ImageView titleLeft;
	private TextView titleCenter;
	private ImageView titleRight;
	private TextView userId;
	private Button save;
	private EditText nickName;
	private RadioGroup radioGroup;
	/**
	 * The checked gender button, kept current by the group listener. saveUserInfo reads its text.
	 */
	private RadioButton radioButton;
	
	/*pupwindow*/
	private PopupWindow mPopupWindow;
	private TextView suredate,canceldate;
	/**
	 * month holds the 1-based month once sureClick has run.
	 */
	private int year,month,day;
	private DatePicker dataPickerdate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		initView();
		getdatas();
	}
	
	//初始化
	private void initView() {
		cyberGoUtil = new CyberGoUtil(this);
		save = (Button) findViewById(R.id.save);
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleRight = (ImageView) findViewById(R.id.title_right);
		titleCenter = (TextView) findViewById(R.id.title_center);
		//用户名
		userId = (TextView) findViewById(R.id.usersId);
		//手机号
		phone = (EditText) findViewById(R.id.phonesNum);
		//姓名
		name = (EditText) findViewById(R.id.name);
		//邮箱
		email = (EditText) findViewById(R.id.emails);
		//生日
		birthday = (TextView) findViewById(R.id.birthday);
		//昵称
		nickName = (EditText) findViewById(R.id.nickName);
		//性别
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		titleCenter.setText(getResources().getString(R.string.sy_myinfo_myinfo));
		titleLeft.setOnClickListener(this);
		// Starts from whichever button the layout checks. The listener below keeps it in step with
		// later changes.
		radioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				radioButton = (RadioButton) radioGroup.findViewById(arg1);
			}
		});
		birthday.setOnClickListener(this);
		titleRight.setVisibility(View.INVISIBLE);
		save.setOnClickListener(this);
		// Prefills name and email from the local store, falling back to "qwe". The server reply
		// later overwrites both fields.
		SharedPreferences sharedpreferences = getSharedPreferences("user.db",Context.MODE_PRIVATE);
		// The "nickname" key holds what saveCode writes from the name field, not from the nickname
		// field.
		name.setText(sharedpreferences.getString("nickname", "qwe"));
		email.setText(sharedpreferences.getString("email", "qwe"));
	}
	
	/**
	 * 生日的接口
	 */
	//Birthday
	private void birthdayClick(){
		View view = LayoutInflater.from(MyInfoActivity.this).inflate(R.layout.questiondate_popwindow, null);
		// 实例化控件
		suredate = (TextView)view.findViewById(R.id.pop_suredate);
		canceldate = (TextView)view.findViewById(R.id.pop_canceldate);
		dataPickerdate = (DatePicker)view.findViewById(R.id.pop_dataPickerdate);
		// Full width, sized to its content, and shown at the bottom of the screen.
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);			
		// A background together with focusable and outside-touchable lets a touch outside the
		// popup dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);		
		mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		canceldate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(mPopupWindow.isShowing()){
					mPopupWindow.dismiss();
				}
			}
		});
		suredate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				sureClick();
			}
		});
	}

	/**
	 * Builds the text from the picker. DatePicker months are 0-based, so 1 is added, and single
	 * digits are zero-padded. Example: year 1990, month index 2, day 5 gives "1990-03-05".
	 */
	public void sureClick(){
		if(mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}
		year = dataPickerdate.getYear();
		month = dataPickerdate.getMonth()+1;
		day = dataPickerdate.getDayOfMonth();
		String monthStr= String.valueOf(month);
		String dayStr = String.valueOf(day);
		if(month < 10){
			monthStr = "0"+ month;
		}
		if(day < 10){
			dayStr = "0"+ day;
		}
		String date = year + "-" + monthStr + "-" + dayStr;
		birthday.setText(date);
	}
	
	public void getdatas() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id",String.valueOf(CyberGoCanst.userId));
		map.put("type", "userview");
		// Closed in successResult or in failResult.
		cyberGoUtil.startProgressDialog(getResources().getString(R.string.network));
		HttpRequest.httpPost(result,getResources().getString(R.string.request_url) + "/service.do", map);
	}
	
	/**
	 * loadResult does nothing. Only success and failure affect the screen.
	 */
	HttpRequest.Result result = new HttpRequest.Result() {
		
		@Override
		public void loadResult(String objStr) {
			
		}
		
		@Override
		public void successResult(String objStr) {
			JSONObject jsonobject = JsonUtil.str2Json(objStr);
			String message = JsonUtil.json2Str(jsonobject, "message");
			int code = JsonUtil.json2Int(jsonobject, "code");
			// Any code other than 200 leaves the fields untouched and only closes the progress
			// dialog.
			if(code == 200){
			user = new Userbean();
			JSONObject jsonObject1 = JsonUtil.str2Json(message);
			user.setName(JsonUtil.json2Str(jsonObject1, "name"));
			user.setNickname(JsonUtil.json2Str(jsonObject1, "nickname"));
			user.setSex(JsonUtil.json2Str(jsonObject1, "sex"));
			user.setBirthday(JsonUtil.json2Str(jsonObject1, "birthday"));
			user.setEmail(JsonUtil.json2Str(jsonObject1, "email"));
			userId.setText(JsonUtil.json2Str(jsonObject1, "username"));
			phone.setText(JsonUtil.json2Str(jsonObject1, "tel"));
			// Sex "1" checks the first button and any other value checks the second. saveUserInfo
			// maps back the other way by the button's text.
			if(user.getSex().equals("1")){
				radioButton = (RadioButton) radioGroup.getChildAt(0);
			}
			else{
				radioButton = (RadioButton) radioGroup.getChildAt(1);
			}
			// setChecked fires the group listener, which sets radioButton again to the same
			// button.
			radioButton.setChecked(true);
			nickName.setText(user.getNickname());
			name.setText(user.getName());
			email.setText(JsonUtil.json2Str(jsonObject1, "email"));
			String bir = user.getBirthday();
			// The birthday arrives as a JSON object whose "time" holds epoch milliseconds. It is
			// formatted as yyyy-MM-dd in the device's default time zone. Without a numeric time
			// the birthday field is left as it was.
			JSONObject jsonObject = JsonUtil.str2Json(bir);
			String time = JsonUtil.json2Str(jsonObject, "time");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// Example: time "0" gives "1970-01-01" in a UTC zone. Zones behind UTC give
				// "1969-12-31".
				String date = sdf.format(new Date(Long.parseLong(time)));
				birthday.setText(date);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			cyberGoUtil.stopProgressDialog();
			}else{
				cyberGoUtil.stopProgressDialog();
			}
		}
		
		@Override
		public void failResult(String objStr) {
			cyberGoUtil.stopProgressDialog();
		}
	};
	 
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.birthday:
			birthdayClick();
			break;
		case R.id.save:
			saveUserInfo();
			break;
		}
	}

	//保存用户信息
	private void saveUserInfo() {
		// The checked button's text is compared with the boy label. A match sends "1" and anything
		// else sends "2", matching the mapping used on load.
		String sex = "2";
		if(radioButton.getText().toString().trim().equals(getResources().getString(R.string.sy_myinfo_boy))){
			sex = "1";
		}else{
			sex = "2";
		}
		String names = name.getText().toString().trim();
		String nickname = nickName.getText().toString().trim();
		String phones = phone.getText().toString().trim();
		String birthdays = birthday.getText().toString().trim();
		// nameStr and emailStr are kept in fields so saveCode can store them after the reply. The
		// name field is sent both as "name" and as "names".
		nameStr = name.getText().toString().trim();
		emailStr = email.getText().toString().trim();
		httpRequest(nameStr,emailStr,names,nickname,birthdays,phones,sex);
	}
	
	String nameStr;
	String emailStr;
	//存储数据
	private void saveCode() {
		// commit writes synchronously and stores the values from the last save attempt.
		SharedPreferences sharedpreferences = getSharedPreferences("user.db",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putString("nickname", nameStr);
		editor.putString("email", emailStr);
		editor.commit();
	}
	
	private void httpRequest(String nameStr, String emailStr, String names,
			String nickname, String birthdays, String phones, String sex) {
		Map<String,String> params = new HashMap<String, String>();
		params.put("type", "modifyuser");
		params.put("user_id", String.valueOf(CyberGoCanst.userId));
		params.put("name", nameStr);
		params.put("email", emailStr);
		params.put("names", names);
		params.put("nickname", nickname);
		params.put("birthday", birthdays);
		params.put("tel", phones);
		params.put("sex", sex);
		// Message 1 opens the "sy_loading" dialog before posting. A throwing request closes it
		// again with message 2.
		handler.sendEmptyMessage(1);
		try {
			HttpSendMothod.requestPost(getResources().getString(R.string.request_url) + "/service.do", handler, params);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}
	
	/**
	 * Closes the dialog first, then toasts the server's message whatever the code is (empty text
	 * if it is absent). A missing code stays 0, so the screen stays open. A JSONException shows no
	 * toast.
	 */
	private void getDate(String objStr) {
		int code = 0;
		handler.sendEmptyMessage(2);
		try {
			JSONObject jsonObject = new JSONObject(objStr);
			if(jsonObject.has("code")){
				code = jsonObject.getInt("code");
			}
			String message = "";
			if(jsonObject.has("message")){
				message = jsonObject.getString("message");
			}
			Toast.makeText(MyInfoActivity.this, message, Toast.LENGTH_SHORT).show();
			if(code == 200){
				saveCode();
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK,intent);
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/** 判断手机号码是否合理 **/
	public static boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits that start with 1 and then 3, 5 or 8. Example: "13812345678"
		// matches and "12812345678" does not. Null or empty input returns false.
		String telRegex = "[1][358]\\d{9}";	
		if (TextUtils.isEmpty(mobiles)) return false;
		else return mobiles.matches(telRegex);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A failed save only closes the dialog. No message is shown and the screen stays open.
			case 6:
				handler.sendEmptyMessage(2);
				break;
			case 0:
				getDate((String) msg.obj);
				break;
			case 1:						
				cyberGoUtil.startProgressDialog(getResources().getString(R.string.sy_loading));
				break;
			case 2:
				cyberGoUtil.stopProgressDialog();
				break;
			}
		};
	};
	
}
