/*
 * Shows a form for adding a shipping address, or for editing or deleting one passed in as the
 * "address" extra. Picking a country empties the province lists and requests new ones; the reply
 * fills the province spinner and, when editing, preselects the stored province. Save checks the
 * fields in order, then posts either an add or an update request. A code "200" reply to a delete
 * on the Result callback, or a "200" save reply in message 0 of the Handler, returns RESULT_OK
 * with the caller's "index" and closes the screen. The addressFlag field tells the shared Result
 * callback whether a reply belongs to the province request or to a delete.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import app.privorix.cybergo.bean.AddressBean;
import app.privorix.cybergo.layout.SildingFinishLayout;
import app.privorix.cybergo.listener.SildingListener;
import app.privorix.cybergo.net.HttpRequest;
import app.privorix.cybergo.net.HttpSendMothod;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.CyberGoUtil;
import app.privorix.cybergo.util.JsonUtil;
import app.privorix.cybergo.util.MyActivityManager;
import app.privorix.cybergo.util.ToastUtil;

import com.talrolor.go.jp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/******************************************************************
 *类描述：添加和管理地址类的页面
 ******************************************************************/
public class AddAddressActivity extends MyActivity implements View.OnClickListener{
	/**
	 * Parallel lists filled once in init: spinner position p shows countryName at p and maps to
	 * countryId at p.
	 */
	private List<String> countryName = new ArrayList<String>(),countryId = new ArrayList<String>();
	/**
	 * Parallel province lists, rebuilt for each country reply; provinceId at the selected spinner
	 * position becomes pId.
	 */
	private List<String> provinceName = new ArrayList<String>(),provinceId = new ArrayList<String>();
	//添加地址，管理地址相关控件
	private EditText username,address_info,address_postcode,address_number;
	private Spinner country,province;
	private ArrayAdapter<String> provinceAdapter,countryAdapter;
	//确认添加或者修改地址的
	private Button address_add,address_delete;
	private TextView titleCenter;
	private ImageView title_left,title_right;
	private CyberGoUtil cyberGoUtil;
	/**
	 * pId is the selected province id, sent as "province" on save; cId is the selected country id,
	 * passed to the province request.
	 */
	private String pId,cId;
	/**
	 * Province spinner index to preselect when editing; init sets it from the address, and getData
	 * overwrites it when a province name matches.
	 */
	private int provinceNum;
	/**
	 * True while a province request is pending, so the shared Result callback sends its reply to
	 * getData instead of treating it as a delete reply.
	 */
	private boolean addressFlag = false;
	private String[] countryLabels = new String[2];//新增国家名称
	/**
	 * Country codes by spinner position: position 0 sends "1" and position 1 sends "2".
	 */
	private String[] countryCodes = { "1", "2" };//新增国家名称对应值
	/**
	 * Reused for each save; httpRequest clears it after posting.
	 */
	private Map<String, String> params;//上传信息使用
	/**
	 * Address being edited, or null when adding a new one; this decides between the add and the
	 * update request.
	 */
	private AddressBean address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		cyberGoUtil = new CyberGoUtil(this);
		params = new HashMap<String, String>();
		// initview must run first, because init uses the spinners and countryLabels that it sets
		// up.
		initview();
		init();
	}
	
	/**
	 * 获取基本数据
	 */
	public void initview(){
		countryLabels[0] = getResources().getString(R.string.ww_add_address_country_js);
		countryLabels[1] = getResources().getString(R.string.ww_add_address_country_zh);
		title_left  = (ImageView)findViewById(R.id.title_left);
		title_right = (ImageView)findViewById(R.id.title_right);
		username = (EditText)findViewById(R.id.address_username);
		address_add = (Button)findViewById(R.id.address_add);
		address_info = (EditText)findViewById(R.id.address_info);
		address_postcode = (EditText)findViewById(R.id.address_postcode);
		address_number = (EditText)findViewById(R.id.address_number);
		titleCenter = (TextView)findViewById(R.id.title_center);
		country = (Spinner)findViewById(R.id.country);
		province = (Spinner)findViewById(R.id.province);
		country.setOnItemSelectedListener(new CountryOnItem());
		province.setOnItemSelectedListener(new ProvinceOnItem());
		address_delete = (Button)findViewById(R.id.address_delete);
		title_right.setVisibility(View.INVISIBLE);
		address_add.setOnClickListener(this);
		address_delete.setOnClickListener(this);
		title_left.setOnClickListener(this);
		titleCenter.setText(R.string.address_take);
		
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.promotionDetailSilding);
		mSildingFinishLayout.setOnSildingFinishListener(new SildingListener(this));
		mSildingFinishLayout.setTouchView(findViewById(R.id.scrollView));
	}
	
	@SuppressWarnings("unchecked")
	public void init(){
		countryName.add(countryLabels[0]);
		countryName.add(countryLabels[1]);
		
		countryId.add(countryCodes[0]);
		countryId.add(countryCodes[1]);
		
		// Setting this adapter leads the spinner to select a country, which reaches CountryOnItem
		// and starts the first province request.
		countryAdapter = new ArrayAdapter<String>(this,R.layout.spinner_text, countryName);
		country.setAdapter(countryAdapter);
		Intent intent = getIntent();
		// The "address" extra is read through getExtras(), so the starting Intent must carry
		// extras; an absent "address" leaves address null and the form empty for adding.
		address = (AddressBean) intent.getExtras().getSerializable("address");
		if (address!=null) {
			address_info.setText(address.getAddress());
			address_postcode.setText(address.getPostcode());
			address_number.setText(address.getUser_tel());
			username.setText(address.getUsername());
			// Country codes start at 1 while spinner positions start at 0, so a stored country "2"
			// selects position 1; this selection also triggers a province request for that
			// country.
			country.setSelection(Integer.parseInt(address.getCountry())-1);
			// The stored province value is used as an index until getData finds the position whose
			// name equals getProvinceName().
			provinceNum = Integer.parseInt(address.getProvince());
		}
		// A "type" extra of "bottom" hides the delete button; the extra must be present, since
		// equals is called on it.
		if (getIntent().getStringExtra("type").equals("bottom")) {
			address_delete.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 请求地址,保存或者更新
	 */
	private void httpRequest() {
		// Field values are sent as typed, because CheckEdit has already rejected empty fields and
		// a phone number that fails isMobileNO.
		params.put("user_id", CyberGoCanst.userId + "");
		params.put("username", username.getText().toString());
		params.put("user_tel", address_number.getText().toString());
		params.put("postcode", address_postcode.getText().toString());
		// pId comes from the province spinner; the country itself is not among the sent fields.
		params.put("province", pId);
		params.put("address", address_info.getText().toString());
		
		// The progress dialog is shown before posting, and message 2 hides it again.
		handler.sendEmptyMessage(1);
		try {
			// A null address sends a new entry to addGoodsAddress; otherwise updateGoodsAddress
			// gets the same fields plus the address "id".
			if (address==null) {
				HttpSendMothod.requestPost(getResources().getString(R.string.request_url)
						+ "/service!addGoodsAddress.do", handler, params);
			}else {
				params.put("id", address.getId()+"");
				HttpSendMothod.requestPost(getResources().getString(R.string.request_url)
						+ "/service!updateGoodsAddress.do", handler, params);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// If posting throws, the dialog is closed here so that it does not stay open.
			handler.sendEmptyMessage(2);
		}
		params.clear();
	}
	
	/**
	 * 解析JSON取出所有区域
	 * @param jsonStr
	 */
	public void getData(String jsonStr) {
		// A reply without "code" falls back to "" and fails the check; a reply without "message"
		// is treated as an empty array.
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String code = "";
			if (jsonObject.has("code")) {
				code = jsonObject.getString("code");
			}
			if (code.equals("200")) {
				String message = "[]";
				if (jsonObject.has("message")) {
					message = jsonObject.getString("message");
				}
				JSONArray array = new JSONArray(message);
				// CountryOnItem cleared both lists before the request, so index i is both the
				// array index and the position just added, which lets provinceName.get(i) test the
				// new name. Example: names A, B, C with an edited province name B give provinceNum
				// 1; if several names match, the last one wins.
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					// A missing name or id is stored as "", so both lists keep the same length.
					provinceName.add(object.has("name") ? object.getString("name") : "");
					provinceId.add(object.has("id") ? object.getString("id") : "");
					if (address!=null) {
						if(provinceName.get(i).equals(address.getProvinceName())){
							provinceNum = i;
						}
					}
				}
				// A new adapter over provinceName is built for each reply.
				provinceAdapter = new ArrayAdapter<String>(this,R.layout.spinner_text, provinceName);
				province.setAdapter(provinceAdapter);
				if (address!=null) {
					// The preselection happens only when editing; for a new address the spinner
					// keeps its default selection.
					province.setSelection(provinceNum);
				}
				// Every outcome, including a parse error, ends with message 2, which closes the
				// dialog opened by httpRequestProvince.
				handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(2);
			}
		} catch (JSONException e) {
			handler.sendEmptyMessage(2);
			e.printStackTrace();
		}
	}
	
	/******************************************************************
	 *类描述：系统自带的显示对话框
	 ******************************************************************/
	private void showAlertDialog(String message) { 
	    // The OK button has no listener, so it only closes the dialog.
	    new AlertDialog.Builder(this)
	    .setMessage(message) 
	    .setPositiveButton("OK", null)      
	    .create()
	    .show(); 
	} 
	
	/**
	 * Checks the name, detail, postcode and phone fields in that order, then the phone format, and
	 * reports only the first problem as the add_please text followed by that field's label.
	 * Example: a filled name and an empty detail give add_please + address_info, and no request is
	 * sent. Only when every check passes does httpRequest run, and the method returns before any
	 * dialog is shown.
	 */
	public void CheckEdit(){
		String message = getResources().getString(R.string.add_please);
		if (username.getText().toString().equals("")) {
			message += getResources().getString(R.string.address_user);
		}else if (address_info.getText().toString().equals("")) {
			message += getResources().getString(R.string.address_info);
		}else if (address_postcode.getText().toString().equals("")) {
			message += getResources().getString(R.string.address_postcode);
		}else if (address_number.getText().toString().equals("")) {
			message += getResources().getString(R.string.address_phone);
		}else if (isMobileNO(address_number.getText().toString())) {
			httpRequest();
			return;
		}else {
			message += getResources().getString(R.string.ww_add_address_input_phonemsg);
		}
		showAlertDialog(message);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.address_add:
			CheckEdit();
			break;
		case R.id.address_delete:
			deleteAddress();
			break;
		default:
			break;
		}
	}

	/**
	 * 国家的选择
	 */
	public class CountryOnItem implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// The country id comes from countryId at the same position, and the province lists are
			// emptied before the request so that getData rebuilds them from index 0.
			cId = countryId.get(position);
			provinceName.clear();
			provinceId.clear();
			httpRequestProvince(cId);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	}
	
	/**
	 * 省的选择
	 */
	public class ProvinceOnItem implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			if (provinceName!=null) {
				// provinceId shares its positions with the provinceName list shown by the spinner,
				// so the chosen name's id becomes pId.
				pId = provinceId.get(position);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	}
	
	/**
	 * 删除地址
	 */
	public void deleteAddress() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);     
		builder.setTitle(getResources().getString(R.string.ww_add_address_delete_msg));    
		// Confirming sends a delete for the edited address's id, so address must be non-null when
		// this button is used.
		builder.setPositiveButton(getResources().getString(R.string.ww_add_address_delete_sure), new DialogInterface.OnClickListener() {     
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {   
				httpRequest(address.getId());
			}    
		});     
		// Cancel does nothing beyond closing the dialog.
		builder.setNegativeButton(getResources().getString(R.string.ww_add_address_delete_cancle), new DialogInterface.OnClickListener() {    
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}     
		});  
		builder.create().show();
	}
	
	/**
	 * 根据选择国家获取省份资料
	 * @param countryId
	 */
	private void httpRequestProvince(String countryId){
		// The flag is set before posting so that Result routes the reply to getData; a local map
		// is used so the save map stays untouched.
		addressFlag = true;
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", countryId);
		handler.sendEmptyMessage(1);
		HttpRequest.httpPost(Result,getResources().getString(R.string.request_url)
				+ "/service!getProvince.do", params);
	}
	/**
	 * 删除地址
	 * @param address_id
	 */
	private void httpRequest(int address_id) {
		// addressFlag stays false here, so the reply goes to the delete branch of Result.
		Map<String, String> params = new HashMap<String, String>();
		params.put("address_id", address_id + "");
		handler.sendEmptyMessage(1);
		HttpRequest.httpPost(Result,getResources().getString(R.string.request_url)
				+ "/service!delGoodsAddress.do", params);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	/**
	 * Shared by the province and delete requests. A province reply goes to getData and then clears
	 * the flag. A delete reply closes the dialog and, on a string code "200", returns RESULT_OK
	 * with the caller's "index" and closes the screen.
	 */
	HttpRequest.Result Result = new HttpRequest.Result() {
		
		@Override
		public void successResult(String objStr) {
			if (addressFlag) {
				getData(objStr);
				addressFlag = false;
			}else {
				handler.sendEmptyMessage(2);
				JSONObject object = JsonUtil.str2Json(objStr);
				String code = JsonUtil.json2Str(object, "code");
				if (code.equals("200")) {
					Intent data = new Intent();
					data.putExtra("index", getIntent().getStringExtra("index"));
					setResult(RESULT_OK, data);
					finish();
				}
			}
		}
		
		@Override
		public void loadResult(String objStr) {}
		
		@Override
		public void failResult(String objStr) {
			// Only closes the progress dialog; nothing is shown to the user.
			handler.sendEmptyMessage(2);
		}
	};
	
	/**
	 * 处理请求消息：0 保存结果，1 显示加载框，2 关闭加载框，6 请求出错
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				cyberGoUtil.stopProgressDialog();
				break;
			case 1:
				cyberGoUtil.startProgressDialogCancel(getResources().getString(R.string.network));
				break;
			case 6:
				handler.sendEmptyMessage(2);
				break;
			// Reply to the save request. On code "200" the caller receives the returned "message"
			// as "address" plus its own "index", then this screen closes. Any other code closes the
			// loading dialog, shows the message as a toast and keeps the screen open.
			case 0:
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					String code = JsonUtil.json2Str(jsonObject, "code");
					// getString throws when "message" is absent, and the JSONException is caught
					// below and only logged.
					String message = jsonObject.getString("message");
					if (code.equals("200")) {
						Intent intent = new Intent();
						intent.putExtra("address", message);
						intent.putExtra("index", getIntent().getStringExtra("index"));
						setResult(RESULT_OK, intent);
						handler.sendEmptyMessage(2);
						finish();
					}else {
						handler.sendEmptyMessage(2);
						ToastUtil.show(AddAddressActivity.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;  
			}
		}
	};
	
	/**
	 * 电话号码校验
	 * @param mobiles
	 * @return
	 */
	public boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits: 13, 17 or 18 followed by any digit, or 15 followed by any
		// digit except 4, then 8 more digits. Example: "13812345678" passes, while "15412345678"
		// and the 10-digit "1381234567" fail.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
}
