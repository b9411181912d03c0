/*
 * Lists the user's saved addresses from goodsAddress.do, and lets the caller pick one or open
 * AddressControlActivity to manage them. getAddress parses each reply into AddressBean entries in
 * list, keeps the raw JSON of each entry at the same index in listStr, and stores a Gson copy of
 * the whole list in addressJson. Tapping a row returns that row's raw JSON as "address". Leaving
 * by back or by the title button returns an empty "address" plus delId, which collects the ids
 * removed through Handler message 0.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.privorix.cybergo.adapter.AddressAdapter;
import app.privorix.cybergo.bean.AddressBean;
import app.privorix.cybergo.net.HttpRequest;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.CyberGoUtil;
import app.privorix.cybergo.util.JsonUtil;
import app.privorix.cybergo.util.MyActivityManager;
import app.privorix.cybergo.util.ToastUtil;

import com.talrolor.go.jp.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/******************************************************************
 *类描述：地址类的主界面列表
 ******************************************************************/
public class AddressActivity extends MyActivity implements View.OnClickListener{
	private ListView listView;
	private AddressAdapter adapter;
	private ImageView title_left,imageView;
	private TextView title_center,bottomText;
	/**
	 * Request code for AddressControlActivity; onActivityResult reloads only for this code.
	 */
	private static final int TOCTR = 333;
	/**
	 * Raw JSON of each address, index for index with list; a row tap returns this string.
	 */
	private List<String> listStr = new ArrayList<String>();
	private CyberGoUtil cyberGoUtil;
	private List<AddressBean> list = new ArrayList<AddressBean>();
	private String addressJson = "[]";//地址（请求成功前是空列表）
	/**
	 * Row whose check image is currently on, so that a later tap can switch it off.
	 */
	private View view;//选择按钮的View
	private boolean checkBottom = true;
	/**
	 * Ids of removed addresses, each followed by a comma: starting from ",", removing ids 12 and
	 * then 7 gives ",12,7,".
	 */
	private String delId = ",";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		cyberGoUtil = new CyberGoUtil(this);
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		initView();
	}
	
	/**
	 * 初始化元件
	 */
	public void initView(){
		title_left = (ImageView)findViewById(R.id.title_left);
		title_center = (TextView)findViewById(R.id.title_center);
		listView = (ListView)findViewById(R.id.address_listview);
		bottomText = (TextView)findViewById(R.id.bottomText);
		title_left.setImageDrawable(getResources().getDrawable(R.drawable.back));
		title_center.setText(getResources().getString(R.string.address_take));
		title_left.setOnClickListener(this);
		bottomText.setOnClickListener(this);
		// The adapter wraps list but is attached only in getAddress, once data has arrived.
		adapter = new AddressAdapter(this, list, R.layout.address_item);
		httpRequestAddress();
		listView.setOnItemClickListener(new Address());
	}
	
	/**
	 * 处理请求消息：0 删除地址，1 显示加载框，2 关闭加载框，6 请求出错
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
				cyberGoUtil.startProgressDialog(getResources().getString(R.string.network));
				break;
			case 6:
				handler.sendEmptyMessage(2);
				break;
			case 0:
				// A listId of -1 means no row is chosen, so only the dialog is closed; otherwise
				// the row is dropped from both parallel lists at the same index, and its id is
				// appended to delId.
				if (adapter.listId==-1) {
					handler.sendEmptyMessage(2);
				}else {
					delId += list.get(adapter.listId).getId()+",";
					list.remove(adapter.listId);
					listStr.remove(adapter.listId);
					adapter.notifyDataSetChanged();
					handler.sendEmptyMessage(2);
				}
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * 加载默认资料
	 */
	private void httpRequestAddress() {
		// Asks for the current user's addresses; the dialog opened here is closed in either
		// callback.
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", CyberGoCanst.userId+"");
		handler.sendEmptyMessage(1);
		HttpRequest.httpPost(new HttpRequest.Result() {
			
			@Override
			public void successResult(String objStr) {
				handler.sendEmptyMessage(2);
				JSONObject object = JsonUtil.str2Json(objStr);
				// Here the code is compared as an int, 200. A failed request closes the loading
				// dialog through message 6 and shows a toast.
				if (JsonUtil.json2Int(object, "code")==200) {
					String message = JsonUtil.json2Str(object, "message");
					getAddress(message);
				}
			}
			
			@Override
			public void loadResult(String objStr) {}
			
			@Override
			public void failResult(String objStr) {
				handler.sendEmptyMessage(6);
				ToastUtil.show(AddressActivity.this, getResources().getString(R.string.sy_login_activity_request_faild));
			}
		},getResources().getString(R.string.request_url)
				+ "/service!goodsAddress.do",params);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only for TOCTR with RESULT_OK and a non-empty "address", and clears both lists
		// first because getAddress appends; an empty "address" keeps the current list.
		if (requestCode==TOCTR&&resultCode==RESULT_OK&&!data.getStringExtra("address").equals("")) {
			list.clear();
			listStr.clear();
			getAddress(data.getStringExtra("address"));
		}
	}
	
	/**
	 * 获取list中的地址
	 * @param message
	 */
	public void getAddress(String message) {
		// A null message is ignored; entries are appended, so a caller that reloads must clear
		// list and listStr first.
		if (message!=null) {
			try {
				JSONArray array = new JSONArray(message);
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					AddressBean bean = new AddressBean();
					listStr.add(object.toString());
					// id is read with getInt and has no default, so an entry without it throws and
					// ends the loop; entries already parsed stay in list, but the adapter is not
					// attached.
					bean.setId(object.getInt("id"));
					bean.setUsername(object.has("username") ? object.getString("username") : "");
					bean.setUser_tel(object.has("user_tel") ? object.getString("user_tel") : "");
					bean.setPostcode(object.has("postcode") ? object.getString("postcode") : "");
					bean.setProvince(object.has("province") ? object.getString("province") : "");
					bean.setAddress(object.has("address") ? object.getString("address") : "");
					bean.setCity(object.has("city") ? object.getString("city") : "");
					// isdefault defaults to 0, and every other missing field becomes "".
					bean.setIsdefault(object.has("isdefault") ? object.getInt("isdefault") : 0);
					bean.setCreatedate(object.has("createdate") ? object.getString("createdate") : "");
					bean.setProvinceName(object.has("provinceName") ? object.getString("provinceName") : "");
					bean.setCityName(object.has("cityName") ? object.getString("cityName") : "");
					bean.setUser_name(object.has("user_name") ? object.getString("user_name") : "");
					bean.setCountry(object.has("country") ? object.getString("country") : "");
					list.add(bean);
				}
				Gson gson = new Gson();
				// addressJson is serialized from the beans, not copied from the raw strings in
				// listStr.
				addressJson = gson.toJson(list);
				listView.setAdapter(adapter);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Closes any open progress dialog, then returns an empty "address" and delId, as the title
		// back button does.
		cyberGoUtil.stopProgressDialog();
		Intent intent = new Intent();
		intent.putExtra("address", "");
		intent.putExtra("delId", delId);
		setResult(RESULT_OK, intent);
		finish();
		super.onBackPressed();
	}
	
	public class Address implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A tap selects only when the "type" extra is true or absent and checkBottom is set;
			// otherwise taps do nothing.
			if (getIntent().getBooleanExtra("type", true)&&checkBottom) {
				// The first tap turns on this row's check image; a later tap turns off the
				// previous row's image and turns on the new one.
				if (AddressActivity.this.view==null) {
					AddressActivity.this.view = view;
					imageView = (ImageView)AddressActivity.this.view.findViewById(R.id.address_delete);
					imageView.setImageResource(R.drawable.address_check_on);
				}else {
					imageView = (ImageView)AddressActivity.this.view.findViewById(R.id.address_delete);
					imageView.setImageResource(R.drawable.address_check_off);
					imageView = (ImageView)view.findViewById(R.id.address_delete);
					imageView.setImageResource(R.drawable.address_check_on);
					AddressActivity.this.view = view;
				}
				Intent intent = new Intent();
				// Returns the tapped entry's raw JSON, with "--" as delId in place of the
				// collected ids.
				intent.putExtra("address", listStr.get(position));
				intent.putExtra("delId", "--");
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_left:
			intent.putExtra("address", "");
			intent.putExtra("delId", delId);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.bottomText:
			// Hands the current list as JSON to AddressControlActivity; its result comes back to
			// onActivityResult under TOCTR.
			Intent mIntent = new Intent(this,AddressControlActivity.class);
			mIntent.putExtra("address", addressJson);
			startActivityForResult(mIntent, TOCTR);
			break;
		default:
			break;
		}
	}
}
