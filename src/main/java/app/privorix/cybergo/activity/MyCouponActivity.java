/*
 * Shows the signed-in user's coupon list from the server and opens a coupon's detail screen when a
 * row is tapped. onCreate builds the views and starts a POST carrying the user id. Replies come
 * back on handler: what 0 brings the JSON text to getData, 6 shows the error layout, and 1 and 2
 * open and close the progress dialog. getData refills couponList in place and, depending on flag,
 * either installs a new adapter or notifies the existing one. The pull-to-refresh listeners set
 * flag before any reload.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.privorix.cybergo.adapter.MyCouponAdapter;
import app.privorix.cybergo.bean.MyCouponBean;
import app.privorix.cybergo.layout.PullToRefreshView;
import app.privorix.cybergo.net.HttpSendMothod;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.CyberGoUtil;
import app.privorix.cybergo.util.MyActivityManager;

import com.talrolor.go.jp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的凭证
 */
public class MyCouponActivity extends MyActivity implements View.OnClickListener{

	/* layout */
	private LinearLayout httpError;
	private ImageView title_left;
	private ImageView title_right;
	private TextView title_center;
	private ListView couponListView;
	/**
	 * Hidden when a request fails and shown again when a reply arrives, swapping places with
	 * httpError.
	 */
	private PullToRefreshView mPullToRefreshView;
	
	/* Adapter */
	private MyCouponAdapter couponAdapter;
	
	/* 集合 */
	private List<MyCouponBean> couponList = new ArrayList<MyCouponBean>();
	
	/* Util */
	private Intent intent;
	/**
	 * Owns the progress dialog that handler messages 1 and 2 open and close.
	 */
	private CyberGoUtil cyberGoUtil;
	
	/**
	 * Empty for a normal load, "down" after a pull on the header, "up" after a pull on the footer.
	 * While it is "down" or "up", no progress dialog is shown and getData refreshes the existing
	 * adapter instead of creating one (unless none exists yet). A successful parse resets it to
	 * empty.
	 */
	private String flag = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coupon);
		
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		
		cyberGoUtil = new CyberGoUtil(this);
		
		initView();
	}

	private void initView(){
		title_left = (ImageView) findViewById(R.id.title_left);
		title_right = (ImageView) findViewById(R.id.title_right);
		title_center = (TextView) findViewById(R.id.title_center);
		couponListView = (ListView) findViewById(R.id.coupon_listview);
		httpError = (LinearLayout) findViewById(R.id.http_error);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.parentLayout);
		
		title_right.setVisibility(View.INVISIBLE);
		
		// 联网
		httpRequest();
		
		title_left.setImageDrawable(getResources().getDrawable(R.drawable.back));
		title_center.setText(getResources().getString(R.string.sy_mycoupon_mycoupon));
		
		// A userId of 0 gets the login image and any other value gets the VIP image. The button
		// was made invisible above, so this only picks the image it would show.
		if(CyberGoCanst.userId == 0){
			title_right.setImageResource(R.drawable.login_btn);
		}else{
			title_right.setImageResource(R.drawable.vip_btn);
		}
		
		title_left.setOnClickListener(this);
		title_right.setOnClickListener(this);
		
		couponListView.setOnItemClickListener(new CouponItemClick());
		
		mPullToRefreshView.setOnHeaderRefreshListener(new ScrollViewHeaderRefreshListener());
		mPullToRefreshView.setOnFooterRefreshListener(new ScrollViewFooterRefreshListener());
	}
	
	/**
	 * 请求网络
	 */
	private void httpRequest(){
		Map<String,String> params = new HashMap<String, String>();
		params.put("user_id", String.valueOf(CyberGoCanst.userId));
		
		// Only a plain load opens the progress dialog. Pull reloads skip it, and the later close
		// messages are skipped for them in the same way.
		if(!flag.equals("down") && !flag.equals("up")){
			handler.sendEmptyMessage(1);
		}
		
		String path = getResources().getString(R.string.request_url) + "/service!myCollectionList.do";
		try {
			HttpSendMothod.requestPost(path, handler, params);
		} catch (Exception e) {
			e.printStackTrace();
			// A request that throws only closes the dialog here. The error layout is shown only
			// through message 6 or a parse failure.
			if(!flag.equals("down") && !flag.equals("up")){
				handler.sendEmptyMessage(2);
			}
		} 
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Closes the dialog by posting message 2 back to this same handler, then swaps the
			// list area for the error layout.
			case 6://请求失败
				if(!flag.equals("down") && !flag.equals("up")){
					handler.sendEmptyMessage(2);										
				}
				mPullToRefreshView.setVisibility(View.GONE);
				httpError.setVisibility(View.VISIBLE);									
				break;
			case 0:
				mPullToRefreshView.setVisibility(View.VISIBLE);
				httpError.setVisibility(View.GONE);
				// 解析失败时 getData 再显示异常界面
				getData((String) msg.obj);
				break;
			case 1:			
				cyberGoUtil.startProgressDialogCancel(getResources().getString(R.string.sy_mycoupon_loading));
				break;
			case 2:
				cyberGoUtil.stopProgressDialog();
				break;
			}
		};
	};
	
	/**
	 * 解析数据
	 */
	@SuppressWarnings("deprecation")
	public void getData(String jsonStr){
		// Cleared first because the adapter holds this same list. A JSONException partway through
		// the loop leaves the rows parsed so far.
		couponList.clear();
		
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// A reply without "message" is parsed as an empty array and ends up as the single
			// placeholder row.
			String str = "[]";
			if(jsonObject.has("message")){
				str = jsonObject.getString("message");
			}
			JSONArray array = new JSONArray(str);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				// "id" is required. Without it getInt throws, and the catch below shows the error
				// layout.
				int id = object.getInt("id");
				String discountName = "";
				String imageUrl = "";
				if(object.has("discount_name")){
					discountName = object.getString("discount_name");
				}
				if(object.has("list_img")){
					imageUrl = object.getString("list_img");
				}
				
				MyCouponBean couponBean = new MyCouponBean();
				couponBean.setId(id);
				couponBean.setCouponName(discountName);
				// The base request URL is prefixed to list_img. A missing list_img leaves just the
				// base URL.
				couponBean.setImageUrl(getResources().getString(R.string.request_url) + imageUrl);
				
				couponList.add(couponBean);
			}
			
			// The placeholder keeps the bean's default id and carries the no-coupon text as its
			// name.
			if(couponList.size() == 0){
				MyCouponBean couponBean = new MyCouponBean();
				couponBean.setCouponName(getResources().getString(R.string.sy_mycoupon_no_coupon));
				couponList.add(couponBean);
			}
			
			// First load: flag is "", so a new adapter is set and the dialog closed. Header pull:
			// flag is "down" and an adapter exists, so only notifyDataSetChanged runs.
			if(couponAdapter == null || (!flag.equals("down") && !flag.equals("up"))){
				couponAdapter = new MyCouponAdapter(MyCouponActivity.this, couponList, R.layout.imageview);
				couponListView.setAdapter(couponAdapter);
				handler.sendEmptyMessage(2);
			}else{
				// Uses the adapter set by an earlier load. couponList is the same list that adapter
				// holds, refilled in place.
				couponAdapter.notifyDataSetChanged();
			}
			
			// Reset only after a successful parse. After a JSONException flag keeps "down" or
			// "up".
			flag = "";
			
		} catch (JSONException e) {
			// The list area stays visible here because case 0 set it, so the error layout appears
			// alongside it.
			if(!flag.equals("down") && !flag.equals("up")){
				handler.sendEmptyMessage(2);
			}
			httpError.setVisibility(View.VISIBLE);
			e.printStackTrace();
		}
	}
	
	public class CouponItemClick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Placeholder rows are recognised by name. Any real coupon whose name equals the
			// no-coupon text is skipped too.
			if(!couponList.get(arg2).getCouponName().equals(getResources().getString(R.string.sy_mycoupon_no_coupon))){
				intent = new Intent(MyCouponActivity.this, PromotionCouponActivity.class);
				// imageUrl already holds the full address built in getData
				intent.putExtra("imageUrl", couponList.get(arg2).getImageUrl());
				intent.putExtra("id", String.valueOf(couponList.get(arg2).getId()));
				startActivity(intent);
			}
		}
	}

	/* 返回键处理函数  */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			// This local intent shadows the field of the same name.
			Intent intent = new Intent(MyCouponActivity.this,PersionCenterActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * 下拉刷新
	 * @ClassName: ScrollViewHeaderRefreshListener
	 */
	private final class ScrollViewHeaderRefreshListener implements
			PullToRefreshView.OnHeaderRefreshListener {
		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			// Waits 1000 ms before reloading. The header is marked complete as soon as the request
			// starts, not when the reply arrives.
			mPullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					flag = "down";
					httpRequest();
					mPullToRefreshView.onHeaderRefreshComplete();
				}
			}, 1000);
		}
	}
	
	/**
	 * 上拉刷新
	 * @ClassName: ScrollViewFooterRefreshListener
	 */
	private final class ScrollViewFooterRefreshListener implements
			PullToRefreshView.OnFooterRefreshListener {

		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			mPullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// A footer pull sends no request. It only sets flag and ends the footer
					// animation, so flag stays "up" until a later parse resets it or a header pull
					// overwrites it.
					flag = "up";
					mPullToRefreshView.onFooterRefreshComplete();
				}
			}, 1000);
		}
	}
	
	
}
