/*
 * Loads a shop's meal packages, collects a reservation (name, date, phone, quantities per package)
 * and forwards it to FirmOrderActivity. onCreate wires the views and the date popup, then getData
 * posts the shop id and user id to the package-list service. The result callback fills the list
 * adapter, which tracks per-package counts and the running total, and only then enables the submit
 * button. On submit the fields are checked in order, and the chosen packages are copied into
 * parallel string lists for the next screen.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.privorix.cybergo.adapter.PackageListAdapter;
import app.privorix.cybergo.bean.MealPackage;
import app.privorix.cybergo.layout.MyListView;
import app.privorix.cybergo.net.HttpRequest;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.CyberGoUtil;
import app.privorix.cybergo.util.TextUtil;

import com.talrolor.go.jp.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveActivity extends Activity implements View.OnClickListener {

	private TextView mealTime;
	private EditText mealName;
	private EditText mealPhone;
	private TextView name;
	private DatePicker pop_dataPicker;
	private TextView pop_sure;
	private TextView pop_cancel;
	/**
	 * These four lists are index-aligned: entry i in each describes the same chosen package, and
	 * they are refilled on every successful submit.
	 */
	private ArrayList<String> mPackageCount = new ArrayList<String>();
	private ArrayList<String> mPackageName = new ArrayList<String>();
	private ArrayList<String> mPackageId = new ArrayList<String>();
	private ArrayList<String> mPackagePrice = new ArrayList<String>();
	private String id;
	private MyListView packageList;
	private ArrayList<MealPackage> mealPackage;
	private PackageListAdapter adapter;
	private TextView allPrice;
	private TextView sumbit;
	private InputMethodManager imm;
	private String code;
	private String messageJson;
	private TextView titleCenter;
	private ImageView titleLeft;
	// 手机号码验证
	private static final String REGEX = "[1][358]\\d{9}";
	private PopupWindow popupWindow;
	private View anchorView, popupView;
	private int year;// 年
	private int month;// 月
	private int day;// 日
	private String shopId;
	private CyberGoUtil cyberGoUtil;
	private EditText wxNum;
	private String user_qudou;
	private String shopName;
	private long nowTime;
	/**
	 * Milliseconds of the picked date at local midnight, set by parsing the meal time text on
	 * submit.
	 */
	private long editTime;// 改变的时间

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve);
		initView();
		getData();
	}

	public void initView() {
		cyberGoUtil = new CyberGoUtil(this);
		// 一个自定义的布局，作为显示的内容
		LayoutInflater inflater = LayoutInflater.from(this);
		// A separate inflation of the activity layout, not the one set as content; it is only
		// handed to showAtLocation as the anchor.
		anchorView = inflater.inflate(R.layout.activity_reserve, null);
		popupView = inflater.inflate(R.layout.questionnaire_popwindow, null);
		mealTime = (TextView) findViewById(R.id.meal_time);
		mealName = (EditText) findViewById(R.id.meal_name);
		mealPhone = (EditText) findViewById(R.id.meal_phone);
		name = (TextView) findViewById(R.id.shop_name);
		pop_dataPicker = (DatePicker) popupView.findViewById(R.id.pop_dataPicker);
		pop_sure = (TextView) popupView.findViewById(R.id.pop_sure);
		pop_cancel = (TextView) popupView.findViewById(R.id.pop_cancel);
		titleCenter = (TextView) findViewById(R.id.title_center);
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleCenter.setText(R.string.reserve);
		packageList = (MyListView) findViewById(R.id.package_list);
		allPrice = (TextView) findViewById(R.id.all_price);
		sumbit = (TextView) findViewById(R.id.submit);
		wxNum = (EditText) findViewById(R.id.wxNum);
		// The total starts at zero; the adapter later updates this same TextView as counts change.
		allPrice.setText(Html.fromHtml(getResources().getString(R.string.sy_total)
				+ TextUtil.getPrice("0")));
		mealTime.setOnClickListener(this);
		titleLeft.setOnClickListener(this);
		pop_sure.setOnClickListener(this);
		pop_cancel.setOnClickListener(this);
		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// 需要设置一下此参数，点击外边可消失
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.popAnimation);
	}

	@SuppressLint("ShowToast")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.meal_time:
			// The keyboard is hidden first so the bottom-anchored date popup is not covered by it.
			imm = (InputMethodManager) v.getContext().getSystemService(
					Service.INPUT_METHOD_SERVICE);
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.submit:
			nowTime = System.currentTimeMillis();

			// The pattern must match the yyyy-MM-dd text written by sureClick, or parsing fails
			// and editTime keeps its previous value.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date editDate;
			try {
				editDate = sdf.parse(mealTime.getText().toString().trim());
				editTime = editDate.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Checks run in this order and only the first failing one shows a message.
			if (mealName.getText().toString().trim().equals("")) {
				Toast.makeText(this,
						getResources().getString(R.string.sy_reserve_name_not_null),
						1234).show();
			} else if (mealTime.getText().toString().trim().equals("")) {
				Toast.makeText(this,
						getResources().getString(R.string.sy_reserve_data_not_null),
						1234).show();
			} else if (nowTime > editTime) {
				Toast.makeText(this,
						getResources().getString(R.string.sy_reserve_date_not_true),
						1234).show();
			} else if (mealPhone.getText().toString().trim().equals("")) {
				Toast.makeText(this,
						getResources().getString(R.string.sy_reserve_phone_not_null),
						1234).show();
			} else if (!isMobileNO(mealPhone.getText().toString().trim())) {
				Toast.makeText(this,
						getResources()
						.getString(R.string.sy_reserve_phone_not_true), 1234)
						.show();
			} else if (adapter.sum == 0) {
				Toast.makeText(
						this,
						getResources()
						.getString(R.string.sy_reserve_package_not_null),
						1234).show();
			} else {
				Intent intent = new Intent();
				intent.setClass(ReserveActivity.this, FirmOrderActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("shopName", name.getText().toString().trim());
				bundle.putString("time", mealTime.getText().toString().trim());
				bundle.putString("name", mealName.getText().toString().trim());
				bundle.putString("phone", mealPhone.getText().toString()
						.trim());
				// Clearing keeps repeated submits from appending to the previous selection.
				if (mPackageCount != null) {
					mPackageCount.clear();
					mPackageName.clear();
					mPackageId.clear();
					mPackagePrice.clear();
				}

				// Only packages with a nonzero count are copied; for counts "0","2","1" the lists
				// receive entries for packages 1 and 2 in that order.
				for (int i = 0; i < adapter.mealPackage.size(); i++) {
					if (Integer.parseInt(adapter.countList.get(i)) != 0) {
						mPackageCount.add(Integer.parseInt(adapter.countList
								.get(i)) + "");
						mPackageName.add(adapter.mealPackage.get(i)
								.getPak_name());
						mPackageId.add(adapter.mealPackage.get(i)
								.getId() + "");
						mPackagePrice.add(adapter.mealPackage.get(i)
								.getPak_fee() + "");
					}
				}
				bundle.putStringArrayList("packageName", mPackageName);
				bundle.putStringArrayList("packageId", mPackageId);
				bundle.putStringArrayList("mPackagePrice", mPackagePrice);
				bundle.putStringArrayList("packageCount", mPackageCount);
				bundle.putString("price", allPrice.getText().toString());
				bundle.putDouble("allPrice", adapter.sum);
				// user_qudou is at least "0" after a successful load, so the parse has a number to
				// read.
				bundle.putDouble("user_qudou", Double.valueOf(user_qudou));
				bundle.putString("shopId", shopId);
				bundle.putString("wxNum", wxNum.getText().toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case R.id.pop_cancel:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.pop_sure:
			sureClick();
			break;
		default:
			break;
		}
	}

	public void sureClick() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		year = pop_dataPicker.getYear();
		// DatePicker months are zero-based, so index 2 becomes 3; months and days under 10 are
		// zero-padded, giving "03" and "05".
		month = pop_dataPicker.getMonth() + 1;
		day = pop_dataPicker.getDayOfMonth();
		String monthStr = month + "";
		String dayStr = day + "";
		if (month < 10) {
			monthStr = "0" + month;
		}
		if (day < 10) {
			dayStr = "0" + day;
		}
		String date = year + "-" + monthStr + "-" + dayStr;
		mealTime.setText(date);
	}

	/**
	 * Callback for the package-list request; both success and failure close the progress dialog
	 * opened in getData.
	 */
	HttpRequest.Result result = new HttpRequest.Result() {

		@Override
		public void successResult(String objStr) {
			Gson gson = new Gson();
			cyberGoUtil.stopProgressDialog();
			try {
				JSONObject object = new JSONObject(objStr);
				messageJson = object.getString("message");
				code = object.getString("code");
				// The response's message field holds a nested JSON string on code 200 and a
				// readable error text otherwise, which is shown as a toast.
				switch (Integer.parseInt(code)) {
				case 200:
					JSONObject messageObject = new JSONObject(messageJson);
					String listjson = messageObject.getString("list");
					user_qudou = messageObject.getString("user_q_score");
					// A JSON null for the score is replaced with "0" so the later Double.valueOf
					// call gets a number.
					if (messageObject.isNull("user_q_score")) {
						user_qudou = "0";
					}
					mealPackage = gson.fromJson(listjson,
							new TypeToken<ArrayList<MealPackage>>() {
							}.getType());
					if (mealPackage.size() != 0) {
						// The shop id and name come from the first package, so all listed packages
						// are taken to belong to the same location.
						shopId = mealPackage.get(0).getLocation_id()
								+ "";
						shopName = mealPackage.get(0).getLoc_name_cn();
						name.setText(shopName);
						adapter = new PackageListAdapter(mealPackage,
								ReserveActivity.this, allPrice);
						packageList.setAdapter(adapter);
						// Submit becomes clickable only here, after the adapter exists; an empty
						// list leaves it disabled.
						onClick();
					}
					break;

				default:
					Toast.makeText(ReserveActivity.this, messageJson, 1234)
							.show();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void loadResult(String objStr) {

		}

		@Override
		public void failResult(String objStr) {
			cyberGoUtil.stopProgressDialog();
		}
	};

	public void getData() {
		cyberGoUtil.startProgressDialogCancel(getResources().getString(
				R.string.network));
		HashMap<String, String> map = new HashMap<String, String>();
		// The location id arrives as the "id" extra from the launching screen.
		id = getIntent().getStringExtra("id");
		map.put("location_id", id);
		map.put("user_id", CyberGoCanst.userId + "");
		HttpRequest.httpPost(result, getResources().getString(R.string.request_url)
				+ "/service!locationPackageList.do", map);
	}

	public void onClick() {
		sumbit.setOnClickListener(this);
	}

	/**
	 * Accepts 11 digits starting with 1 whose second digit is 3, 5 or 8, so "13812345678" passes
	 * and "12812345678" does not.
	 */
	public static boolean isMobileNO(String mobiles) {
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(REGEX);
	}

}
