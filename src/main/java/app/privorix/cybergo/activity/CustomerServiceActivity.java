/*
 * Loads a list of customer service contacts from the server and shows them in a list, where
 * tapping an entry opens the phone dialer or a chat URI depending on its type. onCreate builds the
 * views through initView, which starts the request at once. Replies come back on the handler: what
 * 0 passes the reply body to getData to parse and bind, what 1 and 2 show and hide the loading
 * dialog, and what 6 is turned into 2. The list field is emptied before each request and replaced
 * whole by the parsed reply.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.privorix.cybergo.adapter.CustomerServiceAdapter;
import app.privorix.cybergo.bean.CustomerServiceBean;
import app.privorix.cybergo.layout.SildingFinishLayout;
import app.privorix.cybergo.listener.SildingListener;
import app.privorix.cybergo.net.HttpSendMothod;
import app.privorix.cybergo.util.CyberGoUtil;
import app.privorix.cybergo.util.JsonUtil;
import app.privorix.cybergo.util.MyActivityManager;

import com.talrolor.go.jp.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerServiceActivity extends MyActivity implements View.OnClickListener { 

	private ImageView title_left;
	private ImageView title_right;
	private TextView title_center;
	private ListView listView;
	/**
	 * No entries are added to this map here, and it is cleared after each request.
	 */
	private Map<String, String> params;
	private CyberGoUtil cyberGoUtil;
	/**
	 * getData replaces this list when the reply code is 200 and builds the adapter from it, so the
	 * click listener indexes the same list the current adapter shows.
	 */
	private List<CustomerServiceBean> list;
	private CustomerServiceAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_service);
		MyActivityManager manager = MyActivityManager.getInstance();
		manager.pushOneActivity(this);
		
		cyberGoUtil = new CyberGoUtil(this);
		
		params = new HashMap<String, String>();
		
		initView();
	}
	
	private void initView(){
		title_center = (TextView) findViewById(R.id.title_center);
		listView = (ListView) findViewById(R.id.service_list);
		title_right = (ImageView) findViewById(R.id.title_right);
		title_left = (ImageView) findViewById(R.id.title_left);
		
		title_center.setText("客服");
		title_center.setVisibility(View.VISIBLE);
		title_left.setImageDrawable(getResources().getDrawable(
				R.drawable.back));
		list = new ArrayList<CustomerServiceBean>();
		title_right.setVisibility(View.INVISIBLE);
		
		title_left.setOnClickListener(this);
		listView.setOnItemClickListener(new ServiceOnItemClick());
		
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.customerServiceSilding);
		mSildingFinishLayout.setOnSildingFinishListener(new SildingListener(this));

		mSildingFinishLayout.setTouchView(listView);
		//初始化網絡請求
		httpRequest();
	}
	
	private final class ServiceOnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.e("type", list.get(position).getService_type());
			// Type "3" entries dial service_tel, type "2" builds a chat URI with service_tel as
			// the uin, and any other type does nothing on tap.
			if (list.get(position).getService_type().equals("3")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + list.get(position).getService_tel()));
				// ACTION_DIAL only opens the dialer with the number filled in and does not place
				// the call.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else if (list.get(position).getService_type().equals("2")) {
				String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin="+list.get(position).getService_tel();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl));
				startActivity(intent);
			}
		}

	}
	
	private void httpRequest() {
		// Emptied before the request, so a reply whose code is not 200 binds an empty list.
		list.clear();
		// The dialog is shown before posting; if requestPost throws, what 2 hides it again.
		handler.sendEmptyMessage(1);
		try {
			HttpSendMothod
					.requestPost(getResources().getString(
							R.string.request_url)+"/service!service.do", handler,
							params);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}

		// Cleared right after posting, so no parameter carries over to a later request.
		params.clear();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 carries the reply body as a String in obj; what 6 marks a failed request and
			// is forwarded as 2, so only one case hides the dialog.
			switch (msg.what) {
			case 0:
				getData((String) msg.obj);
				break;
			case 6: // 請求服務器失敗
				handler.sendEmptyMessage(2);
				break;
			case 1: // 過度動畫
				cyberGoUtil.startProgressDialogCancel(getResources().getString(
						R.string.sy_loading));
				break;
			case 2: // 取消過度動畫
				cyberGoUtil.stopProgressDialog();
				break;
			default:
				break;
			}
		};
	};

	public void getData(String jsonData) {
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			// Falls back to an empty JSON array when the reply has no message key, so a 200 reply
			// without one yields an empty list.
			String msg = "[]";
			if (jsonObject.has("message")) {
				msg = jsonObject.getString("message");
			}
			int code = JsonUtil.json2Int(jsonObject, "code");
			Gson gson= new Gson();
			if(code  == 200 ){
				list = gson.fromJson(msg, new TypeToken<List<CustomerServiceBean>>(){}.getType());
			}
			handler.sendEmptyMessage(2);

			// A new adapter is built and set on every reply instead of notifying the old one.
			adapter = new CustomerServiceAdapter(this, list,
					R.layout.customer_item);
			listView.setAdapter(adapter);
		} catch (JSONException e) {
			handler.sendEmptyMessage(2);
			e.printStackTrace();
		}
	}
	
	public static boolean isNumeric(String str){
	    // matches() requires the whole string to be digits; the star also lets an empty string
	    // pass.
	    Pattern pattern = Pattern.compile("[0-9]*");
	    return pattern.matcher(str).matches();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		default:
			break;
		}

	}
}
