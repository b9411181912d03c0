/*
 * Shows location search results for the title passed in the intent, with pull-to-refresh,
 * load-more and three filter spinners (area, category, sort). The first page comes from the
 * intent's locInfo extra and goes through getData, which also fills the spinner lists and creates
 * the adapters once. Later pages and filter changes go through httpRequest, and the handler routes
 * the reply: what 0 goes to requestFinish and then getData, and what 6 goes to requestFailed. The
 * flags isUpdate, isLoad and isScreening record which gesture started a request, so completion
 * closes the right indicator, and curPage decides whether getData replaces rows or appends them.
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

/**
 * 商户搜索页面
 * 
 */
public class LocationSearchActivity extends MyActivity {
	private PullToRefreshView mPullToRefreshView;
	private LinearLayout httpError;
	private ImageView title_left;
	private ImageView title_right;
	private TextView title_center;
	private ListView listView;
	private Spinner shop, type,sorts;
	/**
	 * list is the list the result adapter wraps; tempList collects the rows parsed from one reply
	 * before they are appended to list.
	 */
	private List<FoodRecommendBean> list,tempList;
	/**
	 * Positions in these lists match spinner positions, so a selected position maps straight to an
	 * id, and entry 0 carries id 0.
	 */
	private List<SpinnerBean> shopList, typeList;
	private FoodRecommendAdapter adapter;
	private Map<String, String> params;
	private CyberGoUtil cyberGoUtil;
	private int shopId;// 查询商圈ID
	private int typeId;// 查询分类ID
	private int curPage;// 当前加载页
	private boolean isUpdate;// 是否刷新字段
	private boolean isLoad;// 是否加载字段
	private boolean isScreening;// 是否筛选字段
	private boolean isFinish;// 是否结束字段

	private String[] typeStrs,shopStrs; 
	private ArrayAdapter<String> typeAdapter,shopAdapter;
	/**
	 * Set once three spinner selections have been counted; until then a selection only stores its
	 * id.
	 */
	private boolean isNotFirst;
	
	/**
	 * Labels of the sort spinner; entry i gets sort id i+1 in init.
	 */
	private String[] sortStr = new String[3];
	private List<Sort> sortList = new ArrayList<Sort>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foodrecommend);
		initViews();
		init();
	}

	/**
	 * Binds the title bar, list, spinners and pull-to-refresh view and attaches their listeners;
	 * sortStr is filled here because init builds sortList from it.
	 */
	private void initViews() {
		sortStr[0] = this.getResources().getString(R.string.quwanertuijian);
		sortStr[1] = this.getResources().getString(R.string.anjuli);
		sortStr[2] = this.getResources().getString(R.string.anrenqi);
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.parentLayout);
		httpError = (LinearLayout) findViewById(R.id.http_error);
		title_left = (ImageView) findViewById(R.id.title_left);
		title_right = (ImageView) findViewById(R.id.title_right);
		title_center = (TextView) findViewById(R.id.title_center);
		listView = (ListView) findViewById(R.id.foodRecommendlistView);
		shop = (Spinner) findViewById(R.id.shop_spinner);
		type = (Spinner) findViewById(R.id.type_spinner);
		sorts = (Spinner) findViewById(R.id.sorts);
		title_right.setVisibility(View.INVISIBLE);
		title_left.setVisibility(View.VISIBLE);
		title_left.setImageDrawable(getResources().getDrawable(R.drawable.back));
		// The right title icon reflects login state, and userId 0 means no saved login.
		if (CyberGoCanst.userId == 0)
			title_right.setImageDrawable(getResources().getDrawable(R.drawable.login_btn));
		else
			title_right.setImageDrawable(getResources().getDrawable(R.drawable.vip_btn));
		title_center.setText(getIntent().getStringExtra("title"));
		title_center.setVisibility(View.VISIBLE);
		ClickListener cl = new ClickListener();
		title_left.setOnClickListener(cl);
		title_right.setOnClickListener(cl);
		listView.setOnItemClickListener(new FoodOnItemClick());
		mPullToRefreshView.setOnHeaderRefreshListener(new ScrollViewHeaderRefreshListener());
		mPullToRefreshView.setOnFooterRefreshListener(new ScrollViewFooterRefreshListener());
		httpError.setOnClickListener(new AfreshRequest());
	}

	private void init() {
		curPage = 1;
		// Starting with isFinish true lets the first tap on the error view send a request.
		isFinish = true;
		mPullToRefreshView.setLoad(true);
		params = new HashMap<String, String>();
		cyberGoUtil = new CyberGoUtil(this);
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		list = new ArrayList<FoodRecommendBean>();
		tempList = new ArrayList<FoodRecommendBean>();
		shopList = new ArrayList<SpinnerBean>();
		typeList = new ArrayList<SpinnerBean>();
		SpinnerItemClickListener scl = new SpinnerItemClickListener();
		shop.setOnItemSelectedListener(scl);
		type.setOnItemSelectedListener(scl);
		sorts.setOnItemSelectedListener(scl);
		
		// Example: the second label gets id 2, and that is the value sent as the sort parameter
		// when it is chosen.
		for(int i=0;i<sortStr.length;i++){
			Sort s = new Sort();
			s.setId(i+1);
			s.setName(sortStr[i]);
			sortList.add(s);
		}
	
		
		
		
		// 解析传入的地点数据
		handler.sendEmptyMessage(1);
		// The locInfo extra is wrapped as the value of message, so getData parses it the same way
		// as a server reply; curPage is 1 here, so the list starts empty.
		getData("{\"message\":" + getIntent().getStringExtra("locInfo") + "}");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	// Spinner Item Click Listener
	private final class SpinnerItemClickListener implements AdapterView.OnItemSelectedListener {
		/**
		 * One counter is shared by all three spinners, so it counts their selections together.
		 */
		int count = 0;

		public void onItemSelected(AdapterView<?> parent, View v,
				int position, long id) {
			Spinner spinner = (Spinner) parent;
			// The parent is compared by identity with the spinner fields to pick which list the
			// position is looked up in.
			if (spinner == shop) {
				shopId = shopList.get(position).getId();
			} else if (spinner == type) {
				typeId = typeList.get(position).getId();
			}else if(spinner == sorts){
				sort = sortList.get(position).getId();
			}
			// After the first three selections, any change clears the rows and reloads page 1 with
			// the current area, category and sort.
			if(isNotFirst){
			    list.clear();
			    curPage = 1;
			    isScreening = true;
			    httpRequest();
			}
			count++;
			if(count==3){
				isNotFirst = true;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	}

	/**
	 * Sort id sent with every request; 1 matches the first sortStr entry.
	 */
	private int sort = 1;
	/**
	 * Builds the parameters from the filters, current position and page, and posts them; the reply
	 * arrives on the handler below.
	 */
	private void httpRequest() {
		
		// Area and category are sent only when nonzero, so id 0, the leading spinner entry, means
		// no filter.
		if(isScreening){
			if (shopId > 0) {
				// 商圈查询
				params.put("classify_seller", String.valueOf(shopId));
			}
			if (typeId > 0) {
				// 分类查询
				params.put("classify", String.valueOf(typeId));
			}
			if (shopId == 0 && typeId == 0) {
				// 为0时查询所有
				curPage = 1;
			}
		}
		
		params.put("sort", String.valueOf(sort));
		
		params.put("search_text", getIntent().getStringExtra("title"));
		
		// Index 1 of the current location is sent as longitude and index 0 as latitude.
		params.put("loc_lng_google", GPSUtil.getCurLoc()[1]);
		params.put("loc_lat_google", GPSUtil.getCurLoc()[0]);
		params.put("curPage", String.valueOf(curPage));
		// A pull gesture shows its own indicator, so the progress dialog opens only for initial,
		// retry or filter requests.
		if (!isUpdate && !isLoad) {
			// 开启进度条
			handler.sendEmptyMessage(1);
		}
		try {
			HttpSendMothod.requestPost(
					getResources().getString(R.string.request_url)
							+ "/service!location.do", handler, params);
		} catch (Exception e) {
			e.printStackTrace();
			// If posting throws, only the dialog is closed; the gesture flags keep their values.
			handler.sendEmptyMessage(2);
		}
		// params is reused between calls, so clearing it keeps an area or category from one
		// request out of the next.
		params.clear();
	}

	/**
	 * Closes whichever indicator matches the gesture, restores the list for a plain request,
	 * reopens the retry gate, then parses the reply. The gesture flags are cleared later in
	 * getData, on the branch where the adapter already exists.
	 */
	private void requestFinish(String str) {
		if (isUpdate)
			mPullToRefreshView.onHeaderRefreshComplete();
		else if (isLoad)
			mPullToRefreshView.onFooterRefreshComplete();
		else if (!isScreening) {
			mPullToRefreshView.setVisibility(View.VISIBLE);
			httpError.setVisibility(View.GONE);
		}
		isFinish = true;
		getData(str);
	}

	/**
	 * Counterpart of requestFinish for a failed request: it closes the matching indicator, shows
	 * the error view only for a plain request, and otherwise just closes the dialog.
	 */
	private void requestFailed() {
		isFinish = true;
		if (isUpdate)
			mPullToRefreshView.onHeaderRefreshComplete();
		else if (isLoad) {
			curPage = curPage - 1; // 这一页没有加载到, 下次上拉重新加载
			mPullToRefreshView.onFooterRefreshComplete();
		} else if (!isScreening) {
			mPullToRefreshView.setVisibility(View.GONE);
			handler.sendEmptyMessage(2);
			httpError.setVisibility(View.VISIBLE);
		} else
			handler.sendEmptyMessage(2); // 筛选失败: 关闭进度条
		// 和 getData 一样, 请求结束后复位
		isUpdate = false;
		isLoad = false;
		isScreening = false;
	}

	/**
	 * Parses a reply whose message holds an object with locationList, classifySellerList and
	 * classifyList. Rows go into list, and each call also appends an id-0 entry plus the returned
	 * items to shopList and typeList and rebuilds the label arrays. A JSON error is logged and the
	 * rest is skipped, but the progress dialog is closed in every case.
	 */
	public void getData(String str) {
		// Page 1 replaces the rows, and higher pages append; after a load-more with curPage 2, the
		// new rows follow the page-1 rows.
		if (curPage == 1)
			list.clear();
		try {
			JSONObject mJsonObject = new JSONObject(str);
			String message = "[]";
			// Without a message key, the text falls back to an empty JSON array before conversion.
			if (mJsonObject.has("message"))
				message = mJsonObject.getString("message");
			message = CyberGoUtil.changLocInfo(message);
			JSONObject resultJson = new JSONObject(message);
			String locationListStr = resultJson.getString("locationList");
			JSONArray mJsonArray = new JSONArray(locationListStr);
			for (int i = 0; i < mJsonArray.length(); i++) {
				mJsonObject = mJsonArray.getJSONObject(i);
				FoodRecommendBean mFoodRecommendBean = new FoodRecommendBean();
				mFoodRecommendBean.setId(mJsonObject.has("id") ? mJsonObject
						.getInt("id") : 0);
				mFoodRecommendBean
						.setType(mJsonObject.has("loc_type") ? mJsonObject
								.getInt("loc_type") : 0);
				mFoodRecommendBean
						.setImageId(mJsonObject.has("loc_img") ? getResources()
								.getString(R.string.request_url)
								+ mJsonObject.getString("loc_img") : "");
				mFoodRecommendBean
						.setStore(mJsonObject.has("loc_name_cn") ? mJsonObject
								.getString("loc_name_cn") : "");
				mFoodRecommendBean
						.setAddress(mJsonObject.has("loc_address_cn") ? mJsonObject
								.getString("loc_address_cn") : "");
				mFoodRecommendBean
						.setDistance(mJsonObject.has("distance") ? mJsonObject
								.getString("distance") : "<500米");
				mFoodRecommendBean.setDiscount_type(JsonUtil.json2Str(mJsonObject, "discount_type"));
				// A loc_star below 2, or none at all, becomes 1: a value of 0 is stored as 1,
				// while 4 stays 4.
				mFoodRecommendBean.setLevel(mJsonObject.has("loc_star")&&mJsonObject.getInt("loc_star")>1?mJsonObject.getInt("loc_star"):1);
				tempList.add(mFoodRecommendBean);
			}
			
			// An empty page shows a toast and turns load-more off, and a page with rows turns it
			// back on.
			if(tempList.size()==0){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.sy_locationsearch_activity_no_data), Toast.LENGTH_SHORT).show();
				mPullToRefreshView.setLoad(false);
			}else{
				list.addAll(tempList);
				tempList.clear();
				if (!mPullToRefreshView.isLoad()) {
					mPullToRefreshView.setLoad(true);
				}
			}
			
			String classifySellerListStr = resultJson.getString("classifySellerList");
			JSONArray msellerJsonArray = new JSONArray(classifySellerListStr);
			// One slot more than the items, because slot 0 holds the all-areas label that matches
			// the id-0 bean added next.
			shopStrs = new String[msellerJsonArray.length()+1];
			shopStrs[0] = this.getResources().getString(R.string.sy_locationsearch_activity_area);
			SpinnerBean sellerbeans = new SpinnerBean();
			sellerbeans.setId(0);
			shopList.add(sellerbeans);
			for (int i = 0; i < msellerJsonArray.length(); i++) {
				mJsonObject = msellerJsonArray.getJSONObject(i);
				SpinnerBean spinnerBean = new SpinnerBean();
				spinnerBean.setId(mJsonObject.getInt("id"));
				spinnerBean.setName(mJsonObject.getString("name"));
				shopStrs[i+1] = mJsonObject.getString("name");
				shopList.add(spinnerBean);
			}
			
			String classifyListStr = resultJson.getString("classifyList");
			JSONArray mclassifyJsonArray = new JSONArray(classifyListStr);
			typeStrs = new String[mclassifyJsonArray.length()+1];
			typeStrs[0] = this.getResources().getString(R.string.sy_locationsearch_activity_classify);
			SpinnerBean classifyBeans = new SpinnerBean();
			classifyBeans.setId(0);
			typeList.add(classifyBeans);
			for (int i = 0; i < mclassifyJsonArray.length(); i++) {
				mJsonObject = mclassifyJsonArray.getJSONObject(i);
				SpinnerBean spinnerBean = new SpinnerBean();
				spinnerBean.setId(mJsonObject.getInt("id"));
				spinnerBean.setName(mJsonObject.getString("name"));
				typeStrs[i+1] = mJsonObject.getString("name");
				typeList.add(spinnerBean);
			}

			// Only the first load creates the adapters. A refresh, load-more or filter
			// change, even one that replies late, just notifies the existing adapter, which
			// still wraps the same list.
			if (adapter != null) {
				isUpdate = false;
				isLoad = false;
				isScreening = false;
				adapter.notifyDataSetChanged();
			} else {
				adapter = new FoodRecommendAdapter(this,
						R.layout.foodrecommend_item, list);

				shopAdapter = new ArrayAdapter<String>(this,R.layout.spinner_text, shopStrs);
				typeAdapter = new ArrayAdapter<String>(this,R.layout.spinner_text, typeStrs);
				listView.setAdapter(adapter);
				shop.setAdapter(shopAdapter);
				type.setAdapter(typeAdapter);
				// Setting the spinner adapters makes the spinners report initial selections, which
				// the counter in SpinnerItemClickListener absorbs without a request.
				sorts.setAdapter(new ArrayAdapter(LocationSearchActivity.this, R.layout.spinner_text, sortStr));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		handler.sendEmptyMessage(2);
	}

	private final class FoodOnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Intent intent= null;
			// Types 1 to 4 choose the detail screen; other types open nothing. The bean id is passed as a string extra.
			if (list.get(position).getType() == 3) {
				intent = new Intent(LocationSearchActivity.this, FoodInfoActivity.class);
			} else if (list.get(position).getType() == 1) {
				intent = new Intent(LocationSearchActivity.this,ShopInfoActivity.class);
			} else if (list.get(position).getType() == 4) {
				intent = new Intent(LocationSearchActivity.this, ATMInfoActivity.class);
			} else if (list.get(position).getType() == 2) {
				intent = new Intent(LocationSearchActivity.this, SceenInfoActivity.class);
			}
			if (intent == null) { //未知类型不跳转
				return;
			}
			intent.putExtra("id", list.get(position).getId() + "");
			startActivity(intent);
		}
	}

	/**
	 * Retry from the error view; isFinish blocks a second request until the current one finishes
	 * or fails.
	 */
	public class AfreshRequest implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (isFinish) {
				isFinish = false;
				httpRequest();
			}
		}
	}

	private final class ScrollViewHeaderRefreshListener implements
			PullToRefreshView.OnHeaderRefreshListener {
		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			// Waits a second, then reloads page 1 with isUpdate set, so completion closes the
			// header indicator.
			mPullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					curPage = 1;
					isUpdate = true;
					httpRequest();
				}
			}, 1000);
		}
	}

	private final class ScrollViewFooterRefreshListener implements
			PullToRefreshView.OnFooterRefreshListener {
		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			mPullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The page advances before the request, and requestFailed steps it back if
					// this page does not arrive.
					curPage = curPage + 1;
					isLoad = true;
					httpRequest();
				}
			}, 1000);
		}
	}

	private final class ClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_right:
				// userId 0 means no login, so the button opens login; otherwise it opens the
				// personal centre.
				if (CyberGoCanst.userId == 0) {
					Intent intent = new Intent(LocationSearchActivity.this,LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(LocationSearchActivity.this,PersionCenterActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.title_left:
				finish();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 创建消息处理类 在线程里面发送消息通知UI线程更新UI组件
	 */
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler() {
		// Message codes: 0 carries the reply text in obj, 1 and 2 open and close the progress
		// dialog, and 6 reports a failed request.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 请求成功
				requestFinish((String) msg.obj);
				break;
			case 1:// 打开进度条
				cyberGoUtil.startProgressDialogCancel(LocationSearchActivity.this.getResources().getString(R.string.sy_locationsearch_activity_loading));
				break;
			case 2:// 关闭进度条
				cyberGoUtil.stopProgressDialog();
				break;
			case 6:// 请求错误
				requestFailed();
				break;
			}
		}
	};
	
	
	/**
	 * Entry of the sort spinner: id is the value sent as the sort parameter, and name is its
	 * label.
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
}
