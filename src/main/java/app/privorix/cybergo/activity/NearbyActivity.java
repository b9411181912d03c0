/*
 * Shows a paged list of places near the device's GPS position, with spinners to filter by area and
 * classification and to change the sort order. Every load goes through httpRequest, which posts
 * the filters, sort, position and page to the server. The reply comes back through handler, which
 * routes it to requestFinish and getData, or to requestFailed. The flags isUpdate, isLoad and
 * isScreening mark whether a request came from pull-down refresh, pull-up load more or a spinner
 * change, and they decide which view state is restored when the reply arrives. The first parsed
 * reply also builds and attaches the spinner adapters, and later spinner changes start reloads.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.privorix.cybergo.adapter.FoodRecommendAdapter;
import app.privorix.cybergo.bean.FoodRecommendBean;
import app.privorix.cybergo.bean.SpinnerBean;
import app.privorix.cybergo.layout.PullToRefreshView;
import app.privorix.cybergo.net.HttpSendMothod;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.CyberGoUtil;
import app.privorix.cybergo.util.GPSUtil;
import app.privorix.cybergo.util.JsonUtil;
import app.privorix.cybergo.util.MyActivityManager;

import com.talrolor.go.jp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyActivity extends MyActivity {
	private PullToRefreshView mPullToRefreshView;
	private LinearLayout httpError;
	private ImageView title_left,title_right;
	private TextView title_center;
	private FoodRecommendAdapter adapter; //美食推荐 适配器
	private ListView listView; //美食推荐列表
	private List<FoodRecommendBean> list;
	private Map<String, String> params; //请求参数集合
	/**
	 * Page sent as curPage. It is set to 1 for the first load, refresh and filter changes, raised
	 * by load more, and taken back by a failed load more.
	 */
	private int curPage; //当前第多少页
	private CyberGoUtil cyberGoUtil;
	private boolean isUpdate;//下拉刷新
	private boolean isLoad; //上拉加载
	/**
	 * Time of the last back press that did not exit. It starts at 0, so the very first press never
	 * exits.
	 */
	long firstBack; //按一次返回时间（毫秒）
	/**
	 * Collects the parsed rows of one reply before they are appended to list, so an empty reply
	 * can be told apart from the rows already shown.
	 */
	private List<FoodRecommendBean> tempList;
	private Spinner shop,type,sorts; //select框（地区，分类，排序）
	private String[] shopStrs,typeStrs;
	private List<SpinnerBean> shopList,typeList;
	private ArrayAdapter<String> shopAdapter,typeAdapter;
	/**
	 * Ids of the selected area and classification. 0 is the leading "all" entry and is left out of
	 * the request.
	 */
	private int shopId,typeId;
	private boolean isNotFirst; //判断selct框首次不加载数据。
	private boolean isScreening; //是否筛选
	private TextView aboveShop,aboveType,aboveSorts;
	/**
	 * Sort options with ids 1 to 3, in sortStr order. The chosen id is sent as sort.
	 */
	private List<Sort> sortList = new ArrayList<Sort>();
	private String[] sortStr = new String[3];
	/**
	 * Sent as the sort parameter. It stays 0 until the sort spinner reports its first selection.
	 */
	private int sort = 0;
	/**
	 * True when no retry request is waiting for an answer. AfreshRequest only sends while it is
	 * true.
	 */
	private boolean isFinish;
	/**
	 * Optional "type" intent extra, forwarded as loc_type when it is present.
	 */
	private String getType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foodrecommend);
		initViews();
		init();
	}
	
	private void initViews() {
		sortStr[0] = getResources().getString(R.string.quwanertuijian);
		sortStr[1] = getResources().getString(R.string.anjuli);
		sortStr[2] = getResources().getString(R.string.anrenqi);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.parentLayout);
		httpError = (LinearLayout) findViewById(R.id.http_error);
		title_left = (ImageView) findViewById(R.id.title_left);
		title_right = (ImageView) findViewById(R.id.title_right);
		title_center = (TextView) findViewById(R.id.title_center);
		listView = (ListView) findViewById(R.id.foodRecommendlistView);
		shop = (Spinner) findViewById(R.id.shop_spinner);
		type = (Spinner) findViewById(R.id.type_spinner);
		sorts = (Spinner) findViewById(R.id.sorts);
		
		// The right title button gets a login or member icon depending on login state, but it
		// stays invisible here.
		title_right.setVisibility(View.INVISIBLE);
		title_left.setImageDrawable(getResources().getDrawable(R.drawable.back));
		if(CyberGoCanst.userId==0){
			title_right.setImageDrawable(getResources().getDrawable(R.drawable.login_btn));
		}else{
			title_right.setImageDrawable(getResources().getDrawable(R.drawable.vip_btn));
		}
		title_center.setText(R.string.shopMap);
		title_center.setVisibility(View.VISIBLE);
		
		ClickListener clickListener = new ClickListener();
		title_left.setOnClickListener(clickListener);
		title_right.setOnClickListener(clickListener);
		
		listView.setOnItemClickListener(new FoodOnItemClick());
		mPullToRefreshView.setOnHeaderRefreshListener(new ScrollViewHeaderRefreshListener());
		mPullToRefreshView.setOnFooterRefreshListener(new ScrollViewFooterRefreshListener());
		
		httpError.setOnClickListener(new AfreshRequest());
		
		aboveShop = (TextView) findViewById(R.id.above_shop);
		aboveType = (TextView) findViewById(R.id.above_type);
		aboveSorts = (TextView) findViewById(R.id.above_sorts);
	}
	
	
	private void init() {
		curPage = 1; //第一页
		isFinish = true;
		mPullToRefreshView.setLoad(true); //默认可以上拉刷新
		params = new HashMap<String, String>();
		getType = getIntent().getStringExtra("type");
		cyberGoUtil = new CyberGoUtil(this);
		MyActivityManager activityManager = MyActivityManager.getInstance();
		activityManager.pushOneActivity(this);
		list = new ArrayList<FoodRecommendBean>();
		tempList = new ArrayList<FoodRecommendBean>();
		shopList = new ArrayList<SpinnerBean>();
		typeList = new ArrayList<SpinnerBean>();
		SpinnerItemClickListener spinnerListener = new SpinnerItemClickListener();
		shop.setOnItemSelectedListener(spinnerListener);
		type.setOnItemSelectedListener(spinnerListener);
		sorts.setOnItemSelectedListener(spinnerListener);
		// Spinner position 0 maps to id 1, position 1 to id 2 and position 2 to id 3.
		for(int i =0;i<sortStr.length;i++){
			Sort sort = new Sort();
			sort.setId(i+1);
			sort.setName(sortStr[i]);
			sortList.add(sort);
		}
		handler.sendEmptyMessage(1);
		httpRequest();
	}
	
	@Override
	public void onBackPressed() {
		// Exits only when back is pressed twice within 2000 ms, stopping GPS first. Presses at 0
		// ms and 1500 ms exit. Presses 2500 ms apart only record the second press and show the
		// hint again.
		long secondBack = System.currentTimeMillis();
		if(secondBack-firstBack<2*1000){
			GPSUtil.stopGPS();
			finish();
		}else{
			firstBack = System.currentTimeMillis();
			Toast.makeText(NearbyActivity.this, getResources().getString(R.string.sy_sign_out), Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Assembles every parameter for one request from the current fields and posts it. The reply
	 * reaches handler, not this method.
	 */
	private void httpRequest() {
		// Area and classify are sent with every request once chosen (refresh and load more too),
		// and only when non-zero, because id 0 is the "all" entry.
		if(shopId>0)
			params.put("classify_zone", String.valueOf(shopId));//地区
		if(typeId>0)
			params.put("classify", String.valueOf(typeId));//分类
		// A filter change back to both "all" entries restarts paging at page 1.
		if(isScreening&&shopId==0&&typeId==0)
			curPage=1;
		params.put("sort", String.valueOf(sort));
		if(getType!=null){
			params.put("loc_type", getType);
		}
		// Position is sent as two strings: index 1 as longitude and index 0 as latitude.
		params.put("loc_lng_google", GPSUtil.getCurLoc()[1]);
		params.put("loc_lat_google", GPSUtil.getCurLoc()[0]);
		params.put("curPage", String.valueOf(curPage));
		
		// Refresh and load more show their own pull indicator, so only other loads open the
		// progress dialog.
		if(!isUpdate&&!isLoad){
			handler.sendEmptyMessage(1);
		}
		try {
			HttpSendMothod.requestPost(getResources().getString(R.string.request_url)
					+"/service!location.do", handler, params);
		} catch (Exception e) {
			e.printStackTrace();
			// If posting throws, only the progress dialog is closed.
			handler.sendEmptyMessage(2);
		}
		// Cleared after each send, so the next call's parameters come only from what that call
		// puts.
		params.clear();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 0:
					requestFinish((String)msg.obj);
					break;
				case 1:
					cyberGoUtil.startProgressDialogCancel(getResources().getString(R.string.sy_loading));
					break;
				case 2:
					cyberGoUtil.stopProgressDialog();
					break;
				case 6:
					requestFailed();
					break;
			}
		}
	};
	
	private void requestFinish(String jsonStr){
		// Ends the matching pull animation, or for a plain load shows the list and hides the error
		// view. It then marks the request finished, so retry is allowed again, before parsing.
		if(isUpdate){
			mPullToRefreshView.onHeaderRefreshComplete();
		}else if(isLoad){
			mPullToRefreshView.onFooterRefreshComplete();
		}else if(!isScreening){
			mPullToRefreshView.setVisibility(View.VISIBLE);
			httpError.setVisibility(View.GONE);
		}
		isFinish = true;
		getData(jsonStr);
	}
	
	/**
	 * A failed load more takes back its page; every failure clears the mode flags like getData.
	 */
	private void requestFailed(){
		isFinish = true;
		if(isUpdate){
			mPullToRefreshView.onHeaderRefreshComplete();
		}else if(isLoad){
			mPullToRefreshView.onFooterRefreshComplete();
			// Example: page 3 was requested after page 2. On failure curPage returns to 2, so the
			// next pull asks for page 3 again.
			curPage--;
		}else if(!isScreening){
			// A failed plain load swaps the list for the tappable error view.
			mPullToRefreshView.setVisibility(View.GONE);
			handler.sendEmptyMessage(2);
			httpError.setVisibility(View.VISIBLE);
		}else{
			handler.sendEmptyMessage(2);
		}
		isUpdate = false;
		isLoad = false;
		isScreening = false;
	}
	
	/**
	 * 解析返回的地点列表及地区、分类筛选项，curPage为1时先清空列表
	 */
	@SuppressLint("NewApi") 
	public void getData(String jsonStr) {
		// Page 1 replaces the list, so the first load, refresh, filter and retry do not append to
		// old rows.
		if(curPage==1){
			list.clear();
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String message = "[]";
			if(jsonObject.has("message"))
				message = jsonObject.getString("message");
			// The place list and filter options sit in a JSON string inside the message field.
			// That string passes through both CyberGoUtil conversions before it is parsed.
			message = CyberGoUtil.changLocInfoNull(CyberGoUtil.changLocInfo(message));
			jsonObject = new JSONObject(message);
			
			String locationList = jsonObject.getString("locationList");
			JSONArray jsonArray = new JSONArray(locationList);
			
			for(int i=0;i<jsonArray.length();i++){
				JSONObject obj = jsonArray.getJSONObject(i);
				FoodRecommendBean foodRecommend = new FoodRecommendBean();
				foodRecommend.setId(obj.has("id")?obj.getInt("id"):0); //ID
				foodRecommend.setType(obj.has("loc_type")?obj.getInt("loc_type"):0);
				// The image path is made absolute by prefixing request_url.
				foodRecommend.setImageId(obj.has("loc_img")?(getResources().getString(R.string.request_url)+obj.getString("loc_img")):"");
				foodRecommend.setStore(obj.has("loc_name_cn")?obj.getString("loc_name_cn"):"");
				foodRecommend.setAddress(obj.has("loc_address_cn")?obj.getString("loc_address_cn"):"");
				foodRecommend.setDistance(obj.has("distance")?obj.getString("distance"):"<500米");
				// Stars are clamped to at least 1: missing, 0 or 1 give 1, and 4 gives 4.
				foodRecommend.setLevel(obj.has("loc_star")?(obj.getInt("loc_star")>1?obj.getInt("loc_star"):1):1);
				foodRecommend.setDiscount_type(JsonUtil.json2Str(obj, "discount_type"));
				tempList.add(foodRecommend);
			}
			
			// An empty page turns off further load more. A non-empty page is appended and turns
			// load more back on.
			if(tempList.size()==0){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.sy_no_data), Toast.LENGTH_SHORT).show();
				mPullToRefreshView.setLoad(false);
			}else{
				list.addAll(tempList);
				tempList.clear();
				if(!mPullToRefreshView.isLoad()){
					mPullToRefreshView.setLoad(true);
				}
			}
			
			String classifySellerList = jsonObject.getString("classifyZoneList");
			jsonArray = new JSONArray(classifySellerList);
			
			// Slot 0 holds the "all" label, paired with a SpinnerBean of id 0, so a spinner
			// position points at the same index in shopList.
			shopStrs = new String[jsonArray.length()+1];
			shopStrs[0] = getResources().getString(R.string.sy_nearby_all_area);
			SpinnerBean sp = new SpinnerBean();
			sp.setId(0);
			shopList.add(sp);
			for(int i=0;i<jsonArray.length();i++){
				JSONObject obj = jsonArray.getJSONObject(i);
				SpinnerBean spinner = new SpinnerBean();
				spinner.setId(obj.getInt("id"));
				spinner.setName(obj.getString("name"));
				shopStrs[i+1] = obj.getString("name");
				shopList.add(spinner);
			}
			
			String classifyList = jsonObject.getString("classifyList");
			jsonArray = new JSONArray(classifyList);
			
			// Same layout as the area options: slot 0 is "all", with id 0 in typeList.
			typeStrs = new String[jsonArray.length()+1];
			typeStrs[0] = getResources().getString(R.string.sy_nearby_all_classify);
			SpinnerBean spinner = new SpinnerBean();
			spinner.setId(0);
			typeList.add(spinner);
			for(int i=0;i<jsonArray.length();i++){
				JSONObject obj = jsonArray.getJSONObject(i);
				SpinnerBean sp2 = new SpinnerBean();
				sp2.setId(obj.getInt("id"));
				sp2.setName(obj.getString("name"));
				typeStrs[i+1] = obj.getString("name");
				typeList.add(sp2);
			}
			
			// Adapters are created only on the first load. Later responses, late ones included,
			// reuse them and only reset the mode flags.
			if(adapter==null){
				adapter = new FoodRecommendAdapter(NearbyActivity.this,R.layout.foodrecommend_item,list);
				shopAdapter = new ArrayAdapter<String>(this,R.layout.sy_spinner_text,shopStrs);
				typeAdapter = new ArrayAdapter<String>(this,R.layout.sy_spinner_text,typeStrs);
				listView.setAdapter(adapter);
				shop.setAdapter(shopAdapter);
				type.setAdapter(typeAdapter);
				sorts.setAdapter(new ArrayAdapter<String>(this,R.layout.sy_spinner_text,sortStr));
			}else{
				isUpdate = false;
				isLoad = false;
				isScreening = false;
				adapter.notifyDataSetChanged(); //刷新适配器
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// 解析失败: 丢掉解析了一半的行, 复位模式, 列表可能已清空, 通知适配器
			tempList.clear();
			isUpdate = false;
			isLoad = false;
			isScreening = false;
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}
		// Closes the dialog whatever the outcome of parsing.
		handler.sendEmptyMessage(2);
	}
	
	/**
	 * Holder that pairs a sort id with its label.
	 */
	public class Sort{
		private int id;
		private String name;
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
	}
	
	private final class SpinnerItemClickListener implements Spinner.OnItemSelectedListener {
		int count=0;
		/**
		 * Stores the chosen area, classification or sort id by position. It then clears the list
		 * and reloads from page 1 in filter mode, except for the first three calls. Those calls
		 * are the ones the spinners make on their own once their adapters are set.
		 */
		public void onItemSelected(AdapterView<?> adapterView, View view,int position, long id) {
			Spinner spinner = (Spinner)adapterView;
			if(spinner==shop){
				shopId = shopList.get(position).getId();
			}else if(spinner==type){
				typeId = typeList.get(position).getId();
			}else if(spinner==sorts){
				sort = sortList.get(position).getId();
			}
			if(isNotFirst){ //判断是不是selct框首次不加载数据
				list.clear();
				adapter.notifyDataSetChanged();
				curPage = 1;
				isScreening = true;
				httpRequest();
			}
			count++;
			if(count==3){ //selct框初始化执行3次。
				isNotFirst = true;
			}
		}
		public void onNothingSelected(AdapterView<?> arg0) {}
	}
	
	/**
	 * 页面点击事件统一管理
	 */
	private final class ClickListener implements View.OnClickListener {
		/**
		 * The back arrow closes the screen. The right button opens login when userId is 0,
		 * otherwise the personal center.
		 */
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.title_left: // 退出Activity
					finish();
					break;
				case R.id.title_right:
					if(CyberGoCanst.userId == 0){
						Intent iLogin = new Intent(NearbyActivity.this, LoginActivity.class);
						startActivity(iLogin);
					}else{
						Intent intent = new Intent(NearbyActivity.this, PersionCenterActivity.class);
						startActivity(intent);
					}
					break;
			}
		}
	}
	
	/**
	 *  美食推荐列表项 选择事件
	 */
	private final class FoodOnItemClick implements AdapterView.OnItemClickListener {
		/**
		 * Type 3 opens FoodInfoActivity, 1 ShopInfoActivity, 4 ATMInfoActivity and 2
		 * SceenInfoActivity. The row id is passed as a string extra named "id".
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			Intent intent=null;
			if(list.get(position).getType()==3){
				intent = new Intent(NearbyActivity.this,FoodInfoActivity.class);
			}else if(list.get(position).getType()==1){
				intent = new Intent(NearbyActivity.this,ShopInfoActivity.class);
			}else if(list.get(position).getType()==4){
				intent = new Intent(NearbyActivity.this,ATMInfoActivity.class);
			}else if(list.get(position).getType()==2){
				intent = new Intent(NearbyActivity.this,SceenInfoActivity.class);
			}
			if(intent==null){ //未知类型不跳转
				return;
			}
			intent.putExtra("id", list.get(position).getId()+"");
			startActivity(intent);
		}
	}
	
	/**
	 * 实现下拉刷新接口 onHeaderRefresh到达顶端
	 */
	private final class ScrollViewHeaderRefreshListener implements PullToRefreshView.OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view) {
			// After a 1000 ms delay, requests page 1 in refresh mode. requestFinish or
			// requestFailed then ends the header animation.
			mPullToRefreshView.postDelayed(new Runnable() {
				public void run() {
					curPage=1;
					isUpdate = true;
					httpRequest(); //执行下拉刷新操作
				}
			}, 1000);
		}
	}
	
	/**
	 * 实现上拉加载更多接口 onFooterRefresh到达底端
	 */
	private final class ScrollViewFooterRefreshListener implements PullToRefreshView.OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view) {
			// After 1000 ms, asks for the next page in load-more mode. requestFailed takes the
			// page back if the request fails.
			mPullToRefreshView.postDelayed(new Runnable() {
				public void run() {
					curPage++; //当前页++
					isLoad = true;
					httpRequest();
				}
			}, 1000);
		}
	}
	
	//重新加载
	public class AfreshRequest implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Retry from the error view. isFinish blocks a second send until the pending one is
			// answered.
			if(isFinish){
				isFinish = false;
				httpRequest();
			}
		}
	}

}
