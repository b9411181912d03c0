/*
 * Runs the application form for renting mobile wifi units: departure and return dates, airports,
 * destination, phone, name, delivery method and unit count. Both date fields share one popup date
 * picker. The isBackTime flag records which field opened it, and sureClick posts the picked date
 * to the handler as message 15 or 16, which writes it into that field. On confirm, isEmpty checks
 * the fields in a fixed order and shows the first problem in a dialog; if every check passes, it
 * works out rental days and unit count, and httpRequest posts the form. Handler message 0 hands a
 * JSON reply to getData, which opens WifiPayActivity on code "200", while messages 1 and 2 show
 * and hide the progress dialog.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.privorix.cybergo.layout.SildingFinishLayout;
import app.privorix.cybergo.listener.SildingListener;
import app.privorix.cybergo.net.HttpSendMothod;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.CyberGoUtil;
import app.privorix.cybergo.util.JsonUtil;
import app.privorix.cybergo.util.MyActivityManager;
import app.privorix.cybergo.util.TextUtil;

import com.talrolor.go.jp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionWifiApplyActivity extends MyActivity implements View.OnClickListener {
	/** WIFIイメージ */
	private String wifiImgUrl;

	private ScrollView scrollView;

	/** 出発日 */
	private TextView wifi_time;

	/** 出発空港 */
	private EditText wifi_departFlights;
	/** 目的地 */
	private EditText wifi_departCity;
	/** 帰国日 */
	private TextView wifi_backTime;
	/** 帰国空港 */
	private EditText wifi_backdepartFlights;
	/** 電話番号 */
	private EditText wifi_number;
	/** take back rental deposit */
	private TextView shouldMoney;
	/**
	 * The address field is shown only while mail delivery is checked, and it is required only in
	 * that case.
	 */
	private EditText name, address;

	/**
	 * These two are kept mutually exclusive by their own listeners, each of which unchecks the
	 * other when it becomes checked.
	 */
	private RadioButton radioPickUp, radioMail;
	/** number of wifi to be rent */
	private RadioGroup groupNum;
	/**
	 * The checked button decides both the deposit, set in the groupNum listener, and number, set
	 * in isEmpty.
	 */
	private RadioButton numOne, numTwo, numThree;

	/** The buttons of the top bar */
	private ImageView title_left, title_right;

	private TextView title_center;

	/** 申込台数 */
	private String number = "";

	/** WIFI料金 */
	private String wifiPrice = "";

	/** 保証金 */
	private int yajin = 500;

	/**
	 * Inclusive count of rental days as a string; isEmpty sets it only after every field check has
	 * passed.
	 */
	private String wifiDays;
	private CyberGoUtil cyberGoUtil;
	/**
	 * A second, separate inflation of the activity layout, used only as the anchor view given to
	 * showAtLocation.
	 */
	private View view;
	/**
	 * One popup, holding pop_dataPicker, serves both the departure and the return date fields.
	 */
	private PopupWindow popupWindow;
	private DatePicker pop_dataPicker;

	private TextView wifiAgreement;
	/**
	 * True when the return-date field opened the popup; sureClick reads it to pick message 16
	 * rather than 15.
	 */
	private boolean isBackTime;

	private TextView pop_sure, pop_cancel, apply_confirmation;
	
	/**
	 * initView must run first because init's other calls come after the views exist; init also
	 * reads the launching intent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotion_wifi_apply);
		initView();
		init();
	}

	public void initView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// This inflated copy is never set as content; findViewById calls below still look up the
		// real content view set in onCreate.
		view = inflater.inflate(R.layout.activity_promotion_wifi_apply, null);
		View popupView = inflater.inflate(R.layout.questionnaire_popwindow,
				null);

		scrollView = (ScrollView) findViewById(R.id.wifi_scrollview);

		wifi_time = (TextView) findViewById(R.id.wifi_time);
		wifi_departFlights = (EditText) findViewById(R.id.wifi_departFlights);
		wifi_departCity = (EditText) findViewById(R.id.wifi_departCity);
		wifi_backTime = (TextView) findViewById(R.id.wifi_backTime);

		wifi_backdepartFlights = (EditText) findViewById(R.id.wifi_backdepartFlights);
		wifi_number = (EditText) findViewById(R.id.wifi_number);

		title_left = (ImageView) findViewById(R.id.title_left);
		title_right = (ImageView) findViewById(R.id.title_right);
		title_center = (TextView) findViewById(R.id.title_center);

		name = (EditText) findViewById(R.id.wifi_name);
		address = (EditText) findViewById(R.id.wifi_address);

		shouldMoney = (TextView) findViewById(R.id.shouldMoney);
		groupNum = (RadioGroup) findViewById(R.id.groupNum);

		numOne = (RadioButton) findViewById(R.id.wifi_one);
		numTwo = (RadioButton) findViewById(R.id.wifi_two);
		numThree = (RadioButton) findViewById(R.id.wifi_three);

		pop_dataPicker = (DatePicker) popupView
				.findViewById(R.id.pop_dataPicker);

		apply_confirmation = (TextView) findViewById(R.id.apply_confirmation);
		pop_sure = (TextView) popupView.findViewById(R.id.pop_sure);
		pop_cancel = (TextView) popupView.findViewById(R.id.pop_cancel);

		radioPickUp = (RadioButton) findViewById(R.id.radioPickUp);
		radioMail = (RadioButton) findViewById(R.id.radioMail);

		// Checking pickup hides the address field, and checking mail (next listener) shows it
		// again.
		radioPickUp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					radioMail.setChecked(false);
					address.setVisibility(View.GONE);
				}
			}
		});
		radioMail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					radioPickUp.setChecked(false);
					address.setVisibility(View.VISIBLE);
				}
			}
		});

		// The initial deposit text matches yajin's starting value of 500, that is, one unit.
		shouldMoney.setText(Html.fromHtml(TextUtil.getPrice("500")));

		apply_confirmation.setText(getResources().getString(
				R.string.confirmation));

		wifi_time.setOnClickListener(this);
		title_left.setOnClickListener(this);
		title_right.setOnClickListener(this);
		wifi_backTime.setOnClickListener(this);
		pop_sure.setOnClickListener(this);
		pop_cancel.setOnClickListener(this);
		apply_confirmation.setOnClickListener(this);

		// Full width, content height, shown at the bottom of the screen by onClick.
		popupWindow = new PopupWindow(popupView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// 设置true，点击back按钮能关闭popupWindow
		popupWindow.setFocusable(true);
		// A background together with outside-touchable lets a touch outside the popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		// 设置动画
		popupWindow.setAnimationStyle(R.style.popAnimation);

		// Lets a slide gesture finish the activity, with the scroll view registered as the touch
		// view.
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.promotionDetailSilding);
		mSildingFinishLayout
				.setOnSildingFinishListener(new SildingListener(this));
		mSildingFinishLayout.setTouchView(scrollView);

		title_left.setImageDrawable(getResources()
				.getDrawable(R.drawable.back));

		title_center.setText(R.string.wifi_title);
		title_center.setVisibility(View.VISIBLE);

		// The right title icon depends on whether userId is 0, but onClick opens
		// PersionCenterActivity in both cases.
		if (CyberGoCanst.userId == 0) {
			title_right.setImageDrawable(getResources().getDrawable(
					R.drawable.loading_bg));
		} else {
			title_right.setImageDrawable(getResources().getDrawable(
					R.drawable.vip_btn));
		}
		final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// 强制隐藏键盘
		imm.hideSoftInputFromWindow(findViewById(R.id.wifi_name)
				.getWindowToken(), 0);

		// Hides the keyboard on any touch on the root layout, and returns false so the touch still
		// reaches normal handling.
		findViewById(R.id.promotionDetailSilding).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						imm.hideSoftInputFromWindow(
								findViewById(R.id.wifi_name).getWindowToken(),
								0);
						return false;
					}
				});

		// Recolours the chosen count in red and sets the deposit to 500 per unit; for example,
		// checking two gives yajin 1000. An unmatched id leaves type at 0 and gives a deposit of
		// 0.
		groupNum.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 数量的RadioButton变黑
				numOne.setTextColor(Color.BLACK);
				numTwo.setTextColor(Color.BLACK);
				numThree.setTextColor(Color.BLACK);

				int type = 0;
				if (checkedId == numOne.getId()) {
					numOne.setTextColor(Color.RED);
					type = 1;
				} else if (checkedId == numTwo.getId()) {
					numTwo.setTextColor(Color.RED);
					type = 2;
				} else if (checkedId == numThree.getId()) {
					numThree.setTextColor(Color.RED);
					type = 3;
				}
				yajin = 500 * type;
				shouldMoney.setText(Html.fromHtml(TextUtil.getPrice(yajin + "")));
			}
		});
	}

	/**
	 * wifiPrice starts as "" and takes only a non-null extra, so a missing or empty extra becomes
	 * "0", which getData's parseDouble accepts.
	 */
	private void init() {
		Intent intent = getIntent();
		if (intent.getStringExtra("wifiPrice") != null)
			wifiPrice = intent.getStringExtra("wifiPrice");
		if (wifiPrice.equals("") || wifiPrice == null) {
			wifiPrice = "0";
		}
		wifiImgUrl = intent.getStringExtra("wifiImgUrl");
		cyberGoUtil = new CyberGoUtil(this);
		MyActivityManager mam = MyActivityManager.getInstance();
		// Registers this screen with the shared activity manager.
		mam.pushOneActivity(this);
	}

	@Override
	public void onClick(final View v) {

		// Fetched for each click, but used only by the two date-field cases to close the keyboard
		// before the popup shows.
		final InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		switch (v.getId()) {

		case R.id.title_left:
			this.finish();

			break;
		case R.id.title_right:
			Intent intent = new Intent(PromotionWifiApplyActivity.this,
					PersionCenterActivity.class);
			startActivity(intent);
			break;
		case R.id.apply_confirmation:
			isEmpty();
			break;
		// Departure and return fields open the same popup and differ only in the isBackTime flag
		// they leave behind.
		case R.id.wifi_time:
			isBackTime = false;
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

			popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			break;

		case R.id.wifi_backTime:
			isBackTime = true;
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

			popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

			break;
		case R.id.pop_cancel:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss(); // 关闭
			}
			break;
		case R.id.pop_sure:
			sureClick();
			break;
		case R.id.pop_dataPicker:
			sureClick();
			break;
		default:
			break;
		}
	}

	/**
	 * One OK button with no listener, so pressing it only closes the dialog.
	 */
	private void showAlertDialog(String message) {
		new AlertDialog.Builder(PromotionWifiApplyActivity.this)
				.setMessage(message)
				.setPositiveButton("OK", null)
				.create().show();
	}

	/**
	 * Reports only the first failing check, appended to the shared prefix message, in this order:
	 * name, phone, phone format, address (mail only), departure date, departure on or after today,
	 * outbound airport, return airport, return date, return not before departure, destination.
	 * When all pass, it also enforces the 7-day lead time, then sends the request.
	 */
	@SuppressLint("SimpleDateFormat")
	public void isEmpty() {
		String message = getResources().getString(
				R.string.sy_promotionwifiapply_write);
		String nameStr = name.getText().toString().trim();
		String addressStr = address.getText().toString().trim();
		String tel = wifi_number.getText().toString();
		String goTime = wifi_time.getText().toString();
		String backTime = wifi_backTime.getText().toString();

		// Dates are compared as yyyy-MM-dd strings, which sort in date order because sureClick
		// zero-pads month and day.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String date = df.format(new java.util.Date());

		if (nameStr.equals("")) {
			message += getResources().getString(
					R.string.sy_promotionwifiapply_name);
		} else if (tel.equals("")) {
			message += getResources().getString(
					R.string.sy_promotionwifiapply_phone);
		} else if (!isMobileNO(tel)) {
			message += getResources().getString(
					R.string.sy_promotionwifiapply_true_phone);
		} else if (addressStr.equals("") && radioMail.isChecked()) {
			message += getResources().getString(
					R.string.sy_promotionwifiapply_address);
		} else if (goTime.equals("")) {
			message += getResources().getString(
					R.string.sy_promotionwifiapply_start_date);
		} else if (goTime.compareTo(date) < 0) {
			message += getResources().getString(
					R.string.sy_promotionwifiapply_true_start_date);
		} else if (wifi_departFlights.getText().toString().equals("")) {
			message += getResources().getString(
					R.string.sy_promotionwifiapply_start_address);
		} else if (wifi_backdepartFlights.getText().toString().equals("")) {
			message += getResources().getString(
					R.string.sy_promotionwifiapply_back_address);
		} else if (backTime.equals("")) {
			message += getResources().getString(
					R.string.sy_promotionwifiapply_back_date);
		} else if (backTime.compareTo(goTime) < 0) {
			message += getResources().getString(
					R.string.sy_promotionwifiapply_true_back_date);
		} else if (wifi_departCity.getText().toString().equals("")) {
			message += getResources().getString(
					R.string.sy_promotionwifiapply_back_city);
		} else {
			// 604800000 ms is 7 days, so departure must be at least 7 days after today. A
			// departure 6 days out gives a delta of 518400000 and shows the tips dialog.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			long ddate, ldate, delta;
			try {
				Date ctm = new Date(System
						.currentTimeMillis());
				date = sdf.format(ctm);
				ddate = sdf.parse(date).getTime();
				ldate = sdf.parse(goTime).getTime();
				delta = ldate - ddate;
				// 出发日期须在7天之后
				if (delta < 604800000) {
					// Here the message replaces the prefix rather than being appended, and the
					// method returns without sending anything.
					message = getResources().getString(
							R.string.sy_promotionwifiapply_date_tips);
					showAlertDialog(message);
					return;
				}

				ldate = sdf.parse(backTime).getTime();
				// Days count both ends: a return 3 days after departure gives 259200000 ms, which
				// is 3 whole days, and adding 1 gives "4".
				delta = ldate - sdf.parse(goTime).getTime();
				wifiDays = String
						.valueOf((delta / 1000 / 60 / 60 / 24) + 1);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// The count goes to the request as num and is multiplied by wifiPrice in getData.
			if (numOne.isChecked()) {
				number = "1";
			} else if (numTwo.isChecked()) {
				number = "2";
			} else if (numThree.isChecked()) {
				number = "3";
			}
			// 发送HTTP请求
			httpRequest();
			return;
		}
		showAlertDialog(message);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	/** 发送HTTP请求 */
	private void httpRequest() {
		// Both dates are sent with a fixed " 00:00:00" time appended to the picked yyyy-MM-dd
		// text.
		Map<String, String> params = new HashMap<String, String>();
		params.put("departure_date",
				wifi_time.getText().toString() + " 00:00:00");
		params.put("airport_terminal", wifi_departFlights.getText().toString());
		params.put("destination", wifi_departCity.getText().toString());
		params.put("return_date",
				wifi_backTime.getText().toString() + " 00:00:00");
		params.put("return_airport", wifi_backdepartFlights.getText().toString());
		params.put("telephone", wifi_number.getText().toString());
		params.put("userid", CyberGoCanst.userId + "");
		// method "1" is pickup with an empty address; "2" is mail with the typed address.
		if (radioPickUp.isChecked()) {
			params.put("method", "1");
			params.put("address", "");
		} else if (radioMail.isChecked()) {
			params.put("method", "2");
			params.put("address", address.getText().toString());
		}
		params.put("name", name.getText().toString());
		params.put("num", number);
		// Shows the progress dialog before posting; the handler passed to the request is also the
		// one that receives message 0.
		handler.sendEmptyMessage(1);
		try {
			HttpSendMothod
					.requestPost(
							getResources().getString(R.string.request_url)
									+ "/service!applyMifi.do", handler, params);
		} catch (Exception e) {
			e.printStackTrace();
			// Hides the progress dialog again if starting the request throws.
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * handle the result of the wifi application and open the payment screen *
	 */
	public void getData(String jsonStr) {
		
		// Reads code and message, where message is itself JSON text that gets parsed into object
		// for currentQd and mifiid.
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String code = jsonObject.getString("code");
			String message = JsonUtil.json2Str(jsonObject, "message");
			JSONObject object = JsonUtil.str2Json(message);
			
			// Hides the progress dialog before either branch, so it closes on success and on a
			// non-200 code alike.
			handler.sendEmptyMessage(2);
			if (code.equals("200")) {
				
				Intent intent = new Intent(PromotionWifiApplyActivity.this,
						WifiPayActivity.class);
				intent.putExtra("wifiImgUrl", wifiImgUrl);
				String currentQd = JsonUtil.json2Str(object, "currentQd");
				
				// The per-unit price times the unit count, as Double text: "1200" and "2" give
				// "2400.0".
				String totalPrice = (Double.parseDouble(wifiPrice)
						* Integer.parseInt(number)) + "";
				intent.putExtra("name", name.getText().toString().trim());
				// The deposit worked out by the count listener, 500 per unit.
				intent.putExtra("yajin", yajin + "");
				intent.putExtra("wifiPrice", totalPrice);
				intent.putExtra("wifiDays", wifiDays);
				intent.putExtra("id", JsonUtil.json2Str(object, "mifiid"));
				// goodsId is passed through from this screen's own launching intent extra "id".
				intent.putExtra("goodsId", getIntent().getStringExtra("id"));
				intent.putExtra("phone", wifi_number.getText().toString()
						.trim());
				intent.putExtra("currentQd", currentQd);

				if (radioPickUp.isChecked()) {
					intent.putExtra("sendType", getResources().getString(
							R.string.sy_promotionwifiapply_pickup));
					intent.putExtra("address", "");
				} else if (radioMail.isChecked()) {
					intent.putExtra("sendType", getResources().getString(
							R.string.sy_promotionwifiapply_mail));
					intent.putExtra("address", address.getText().toString()
							.trim());
				}
				intent.putExtra("number", number);
				startActivity(intent);

			} else {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.sy_promotionwifiapply_request_faild),
						Toast.LENGTH_LONG).show();

			}
		} catch (JSONException e) {
			// A reply that is not valid JSON, or that lacks "code", also hides the progress dialog
			// and shows the failure toast.
			handler.sendEmptyMessage(2);
			Toast.makeText(getApplicationContext(), getResources().getString(
					R.string.sy_promotionwifiapply_request_faild), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * Message codes: 0 carries a JSON reply for getData, 1 shows the progress dialog, 2 hides it,
	 * 6 forwards to 2, and 15 and 16 carry a picked date for the departure and return fields.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String jsonStr = (String) msg.obj;
				getData(jsonStr);
				break;

			case 1:
				cyberGoUtil.startProgressDialog(getResources().getString(
						R.string.sy_loading));
				break;

			case 2:
				cyberGoUtil.stopProgressDialog();

				break;
			case 6:
				// 隐藏进入的动画
				handler.sendEmptyMessage(2);
				break;

			case 15:
				wifi_time.setText((String) msg.obj);
				break;
			case 16:
				wifi_backTime.setText((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Gives a NumberPicker wrap-content size with 10-pixel left and right margins.
	 */
	@SuppressLint("NewApi")
	private void resizeNumberPicker(NumberPicker numberPicker) {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 0, 10, 0);
		numberPicker.setLayoutParams(params);
	}
	/**
	 * DatePicker months are zero-based, hence the +1. Month and day are zero-padded so the text is
	 * yyyy-MM-dd (for example March 5 becomes "-03-05"), which isEmpty's string comparisons and
	 * parsing rely on.
	 */
	private void sureClick(){
		if (popupWindow.isShowing()) {
			popupWindow.dismiss(); // 关闭
		}
		int year = pop_dataPicker.getYear();
		int month = pop_dataPicker.getMonth();
		month += 1;
		int day = pop_dataPicker.getDayOfMonth();
		String dayOfMonth = day + "";
		String monthOfYear = month + "";
		if (month < 10) {
			monthOfYear = "0" + monthOfYear;
		}
		if (day < 10) {
			dayOfMonth = "0" + dayOfMonth;
		}
		String date = year + "-" + monthOfYear + "-" + dayOfMonth;
		
		// The date reaches its field through the handler rather than being set directly.
		if (isBackTime) {
			handler.sendMessage(handler.obtainMessage(16, date));
		}else {
			handler.sendMessage(handler.obtainMessage(15, date));
		}
		
	}

	/**
	 * Accepts exactly 11 digits: a prefix of 13x, 15x with any digit but 4, 17x or 18x, followed
	 * by 8 digits. "13812345678" matches; "15412345678" and a 10-digit number do not.
	 */
	public boolean isMobileNO(String mobiles){
		Pattern pattern = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$");
        Matcher matcher = pattern.matcher(mobiles);
        return matcher.matches();
}
}
