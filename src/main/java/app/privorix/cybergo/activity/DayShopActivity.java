/*
 * Fetches a paged list of goods, either by a name search or by a type passed in the Intent, and
 * shows it with pull-down refresh and pull-up paging. httpRequest posts the current page; the
 * handler sends a what 0 reply body through requestFinish into getData, and turns what 6 into
 * requestFailed. The flags isUpdate and isLoad record whether a request came from a header refresh
 * or a footer load, which decides which indicator is closed and whether rows are replaced or
 * appended. curPage is shared by all paths and is rolled back when a page fails. A failed first
 * load swaps the list for an error view whose tap retries.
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
import android.widget.Toast;

import app.privorix.cybergo.adapter.ShopAdapter;
import app.privorix.cybergo.bean.ShopBean;
import app.privorix.cybergo.layout.PullToRefreshView;
import app.privorix.cybergo.net.HttpSendMothod;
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

public class DayShopActivity extends MyActivity {

	/**
	 * list holds every row shown; tempList collects one page while it is parsed, before it is
	 * appended.
	 */
	private List<ShopBean> list, tempList;
	private ImageView titleLeft, titleRight;
	private TextView titleCenter;
	private PullToRefreshView mPullToRefreshView;
	private ShopAdapter adapter;
	private ListView listView;
	private Map<String, String> params;
	private CyberGoUtil cyberGoUtil;
	private LinearLayout httpError;
	/**
	 * Page number sent as curPage, starting at 1; header refresh resets it to 1, footer load
	 * increments it, and a failed load steps it back.
	 */
	private int curPage;
	/**
	 * isUpdate marks a header refresh in progress and isLoad a footer load; isFinish starts true
	 * and lets only one retry request run at a time.
	 */
	private boolean isUpdate, isLoad, isScreening, isFinish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dayshop);
		isFinish = true;
		MyActivityManager manager = MyActivityManager.getInstance();
		manager.pushOneActivity(this);

		cyberGoUtil = new CyberGoUtil(this);

		initViews();
		init();
	}

	private void initViews() {
		titleLeft = (ImageView) findViewById(R.id.title_left); // 返回按钮
		titleRight = (ImageView) findViewById(R.id.title_right); // 购物车
		titleCenter = (TextView) findViewById(R.id.title_center);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.parentLayout);
		listView = (ListView) findViewById(R.id.main_listView);

		httpError = (LinearLayout) findViewById(R.id.http_error);

		titleRight.setImageDrawable(getResources().getDrawable(
				R.drawable.cart_icon));
		titleRight.setOnClickListener(new Cart());
		titleLeft.setOnClickListener(new Back());
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setPadding(0, 15, 0, 15);
		titleCenter.setText(getIntent().getStringExtra("name"));
		listView.setOnItemClickListener(new ListViewItemClickListener());
		mPullToRefreshView
				.setOnHeaderRefreshListener(new ScrollViewHeaderRefreshListener());
		mPullToRefreshView
				.setOnFooterRefreshListener(new ScrollViewFooterRefreshListener());

		httpError.setOnClickListener(new AfreshRequest());
	}

	private void init() {
		isLoad = false;
		isUpdate = false;
		curPage = 1;
		list = new ArrayList<ShopBean>();
		tempList = new ArrayList<ShopBean>();
		params = new HashMap<String, String>();

		httpRequest();
	}

	private void httpRequest() {
		// The full-screen loading dialog appears only for the first load or a retry; pull gestures
		// have their own indicators.
		if (!isUpdate) {
			if (!isLoad) {
				handler.sendEmptyMessage(1);
			}
		}

		
		
		// A goods_name extra selects a name search and takes precedence; otherwise the type extra
		// is sent as goods_type.
		if(null!=getIntent().getStringExtra("goods_name")){
			params.put("goods_name", getIntent().getStringExtra("goods_name"));
		}else{
			params.put("goods_type", getIntent().getStringExtra("type"));
		}
		
		params.put("curPage", String.valueOf(curPage));
		try {
			HttpSendMothod
					.requestPost(getResources().getString(R.string.request_url)+"/service!goodsList.do", handler,
							params);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
		// Cleared after posting, so each page or refresh rebuilds the map from the Intent extras.
		params.clear();
	}

	private void requestFinish(String postData) {
		// This runs before getData resets the flags, so the mode of the reply is still known here.
		if (isUpdate) {
			mPullToRefreshView.onHeaderRefreshComplete();
		} else if (isLoad) {
			mPullToRefreshView.onFooterRefreshComplete();
		} else {
			mPullToRefreshView.setVisibility(View.VISIBLE);
			httpError.setVisibility(View.GONE); // 把(网络连接失败)页面设置为消失状态
		}
		isFinish = true;
		getData(postData);
	}

	private void requestFailed() {
		isFinish = true;
		if (isUpdate) {
			mPullToRefreshView.onHeaderRefreshComplete();
		} else if (isLoad) {
			// Example: loading page 3 fails, curPage drops back to 2, and the next pull-up
			// increments it to 3 again.
			curPage--; // 这一页没有加载到, 下次上拉重新加载
			mPullToRefreshView.onFooterRefreshComplete();
		} else {
			handler.sendEmptyMessage(2);
			mPullToRefreshView.setVisibility(View.GONE);
			httpError.setVisibility(View.VISIBLE);
		}
		// Both flags are reset here because getData, which resets them after a reply, is never
		// reached on failure.
		isUpdate = false;
		isLoad = false;
	}

	public class AfreshRequest implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// isFinish is cleared before the request and set again in requestFinish or
			// requestFailed, so taps while a retry is pending are ignored.
			if (isFinish) {
				isFinish = false;
				httpRequest();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				requestFinish((String) msg.obj);
				break;
			case 6: // 請求服務器失敗
				requestFailed();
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

	private final class ScrollViewHeaderRefreshListener implements
			PullToRefreshView.OnHeaderRefreshListener {

		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			// The request waits one second; isUpdate is set again inside the runnable so the
			// request still runs in header-refresh mode if the flag was cleared during the wait.
			isUpdate = true;
			mPullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					curPage = 1; // 当前页面赋值为1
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
					// The page is advanced before posting; requestFailed undoes this if the page
					// cannot be loaded.
					curPage++; // 下一页
					isLoad = true; // 加载
					httpRequest();
				}

			}, 1000);
		}
	}

	public void getData(String jsonData) {
		// Page 1 replaces the rows, so a refresh or the first load starts from an empty list,
		// while later pages append.
		if (curPage == 1) {
			list.clear();
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			String msg = "";
			if (jsonObject.has("message")) {
				msg = jsonObject.getString("message");
			}
			// A missing message key leaves an empty string, which JSONArray rejects with a
			// JSONException, so the error view is shown.
			JSONArray data = new JSONArray(msg);
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = data.getJSONObject(i);
				ShopBean bean = new ShopBean();
				bean.setShopId(item.getString("id"));
				// The thumbnail value is appended to the request_url string, so a missing
				// thumbnail leaves just that base.
				bean.setShopImgUrl(getResources().getString(R.string.request_url)
						+ (item.has("goods_thumbnail") ? item
								.getString("goods_thumbnail") : ""));
				bean.setShopName(item.has("goods_name") ? item
						.getString("goods_name") : "");
				bean.setShopBuyPrice(item.has("goods_price") ? item
						.getString("goods_price") : "");

				tempList.add(bean);
			}

			// An empty page shows a no-data toast and calls setLoad(false) on the pull view; a
			// page with rows sets it back to true.
			if (tempList.size() == 0) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.sy_no_data),
						Toast.LENGTH_SHORT).show();
				mPullToRefreshView.setLoad(false);
			} else {
				list.addAll(tempList);
				tempList.clear();
				if (!mPullToRefreshView.isLoad()) {
					mPullToRefreshView.setLoad(true);
				}
			}

			// If there are no rows at all, a message TextView is added to the pull view, and this
			// happens again on every such reply.
			if (list.size() == 0) {
				TextView text = new TextView(this);
				text.setText(getResources().getString(
						R.string.sy_no_data_now));
				mPullToRefreshView.addView(text);
			}
			// Refresh, load and retry reuse the adapter once it exists. Only the first reply that
			// parses creates and binds one.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			} else {
				adapter = new ShopAdapter(this, list, R.layout.dayshop_item);
				listView.setAdapter(adapter);
			}

		} catch (JSONException e) {
			httpError.setVisibility(View.VISIBLE);
			e.printStackTrace();
		}
		// The mode flags are cleared and the dialog is hidden after both a successful parse and a
		// JSONException.
		isUpdate = false;
		isLoad = false;
		isScreening = false;
		handler.sendEmptyMessage(2);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	public class Cart implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			Intent mIntent = new Intent(DayShopActivity.this,
					ShoppingCartActiviry.class);
			startActivity(mIntent);
		}

	}

	private final class ListViewItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(DayShopActivity.this,
					GoodsInfoActivity.class);
			// The id goes out as a string, along with the full image URL built in getData.
			intent.putExtra("id", list.get(position).getShopId()+"");
			intent.putExtra("imageUrl", list.get(position).getShopImgUrl());
			startActivity(intent);
		}

	}

	private final class Back implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			finish();
		}

	}
}
