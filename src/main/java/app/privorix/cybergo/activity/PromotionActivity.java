/*
 * Shows a paged list of promotions fetched by POST from the discountList service, with shop and
 * goods spinners that filter it and a pull view whose header reloads page one and whose footer
 * loads the next page. httpRequest builds the page, filter and discount_name parameters and sends
 * them with the handler. Handler message 0 passes the response text to requestFinish and then
 * getData; message 6 goes to requestFailed; messages 1 and 2 show and hide the progress dialog.
 * The isUpdate and isLoad flags, together with curPage, say which kind of request is running, and
 * each result or failure clears the flags.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.privorix.cybergo.adapter.PromotionAdapter;
import app.privorix.cybergo.bean.PromotionBean;
import app.privorix.cybergo.bean.SpinnerBean;
import app.privorix.cybergo.layout.PullToRefreshView;
import app.privorix.cybergo.net.HttpSendMothod;
import app.privorix.cybergo.util.CyberGoUtil;
import app.privorix.cybergo.util.GPSUtil;
import app.privorix.cybergo.util.MyActivityManager;

import com.talrolor.go.jp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionActivity extends MyActivity {

	private CyberGoUtil cyberGoUtil;

	private TextView title_center;
	private Spinner shopSpinner, goodsSpinner;
	private TextView aboveShop,aboveCommodity;
	private PullToRefreshView mPullToRefreshView;
	private ListView promotionListView;
	private LinearLayout httpError;

	/**
	 * Ids of the selected spinner entries; 0 is the added "all" entry, for which no filter
	 * parameter is sent.
	 */
	private int shopId, goodsId;
	private List<SpinnerBean> shopList, goodsList;
	private List<PromotionBean> promotionList, tempList;
	private PromotionAdapter promotionAdapter;
	private ArrayAdapter<String> shopAdapter, goodsAdapter;

	private String[] shopStrs, goodsStrs;

	/**
	 * Reused for every request and emptied after each send, so only this call's filter, page and
	 * discount name are sent.
	 */
	private Map<String, String> params;

	private Intent intent = null;

	/**
	 * Set by the first real spinner choice and never reset, so the filters also apply to later
	 * refreshes and load-more calls.
	 */
	private boolean isScreening;
	/**
	 * Becomes true after the two spinner callbacks that fire when the adapters are first set, one
	 * per spinner.
	 */
	private boolean isNotFirst;
	/**
	 * isUpdate marks a header refresh and isLoad a footer load-more; with both false the request
	 * is a plain load that uses the progress dialog and error view.
	 */
	private boolean isUpdate, isLoad;
	private int curPage;

	/**
	 * Guards the error-view retry so that a tap while a request is running starts no second one.
	 */
	private boolean isFinish;
	private long firstBack;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				requestFinish((String) msg.obj);
				break;
			case 1:
				cyberGoUtil.startProgressDialogCancel(getResources().getString(
						R.string.sy_loading));
				break;
			case 2:
				cyberGoUtil.stopProgressDialog();
				break;
			case 6:
				requestFailed();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotion);
		initView();
		// Runs after initView because it sets listeners on the spinners and the pull view found
		// there.
		init();
	}

	private void init() {
		curPage = 1;
		isFinish = true;
		// Turns footer load-more on; getData turns it off after an empty page and back on after a
		// page with items.
		mPullToRefreshView.setLoad(true);
		params = new HashMap<String, String>();
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		cyberGoUtil = new CyberGoUtil(this);
		tempList = new ArrayList<PromotionBean>();
		promotionList = new ArrayList<PromotionBean>();
		shopList = new ArrayList<SpinnerBean>();
		goodsList = new ArrayList<SpinnerBean>();
		SpinnerItemSelectedListener ssl = new SpinnerItemSelectedListener();
		shopSpinner.setOnItemSelectedListener(ssl);
		goodsSpinner.setOnItemSelectedListener(ssl);
		httpRequest();
	}

	private void initView() {
		title_center = (TextView) findViewById(R.id.title_center);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.parentLayout);
		shopSpinner = (Spinner) findViewById(R.id.promotion_shop_spinner);
		goodsSpinner = (Spinner) findViewById(R.id.promotion_commodity_spinner);
		promotionListView = (ListView) findViewById(R.id.promotion_listview);
		httpError = (LinearLayout) findViewById(R.id.http_error);
        aboveShop = (TextView) findViewById(R.id.above_shop);
        aboveCommodity = (TextView) findViewById(R.id.above_commodity);

		title_center.setText(R.string.seasonPromotion);
		promotionListView.setOnItemClickListener(new ListViewItemClick());
		mPullToRefreshView
				.setOnHeaderRefreshListener(new ScrollViewHeaderRefreshListener());
		mPullToRefreshView
				.setOnFooterRefreshListener(new ScrollViewFooterRefreshListener());
		httpError.setOnClickListener(new AfreshRequest());
	}

	private void httpRequest() {
		// The dialog is only for plain loads; header and footer pulls show their own indicators.
		if (!isUpdate && !isLoad) {
			handler.sendEmptyMessage(1);
		}
		if (isScreening) {
			if (shopId > 0) {
				params.put("classifyDisSeller", String.valueOf(shopId));
			}
			if (goodsId > 0) {
				params.put("classifyDisGoods", String.valueOf(goodsId));
			}
			// 筛选一直有效, 加载更多时不回到第一页
			if ((shopId == 0) && (goodsId == 0) && !isLoad) {
				// With both filters on "all", a refresh or filter change starts again at page one,
				// but load-more keeps its page. Example: shopId 3 and goodsId 0 sends only
				// classifyDisSeller=3.
				curPage = 1;
			}
		}
		// When the activity was opened with a discount_name extra, every request is narrowed to
		// it; the same extra also changes back-press handling.
		if (getIntent().getStringExtra("discount_name") != null) {
			params.put("discount_name",
					getIntent().getStringExtra("discount_name"));
		}

		params.put("curPage", String.valueOf(curPage));

		try {
			HttpSendMothod.requestPost(getResources().getString(
					R.string.request_url)
					+ "/service!discountList.do", handler, params);
		} catch (Exception e) {
			e.printStackTrace();
			// If the send throws, message 2 hides the dialog that message 1 showed.
			handler.sendEmptyMessage(2);
		}
		params.clear();
	}

	/**
	 * Ends the header or footer animation that matches the running mode, or for a plain load swaps
	 * the error view for the list, before parsing.
	 */
	private void requestFinish(String result) {
		if (isUpdate) {
			mPullToRefreshView.onHeaderRefreshComplete();
		} else if (isLoad) {
			mPullToRefreshView.onFooterRefreshComplete();
		} else {
			mPullToRefreshView.setVisibility(View.VISIBLE);
			httpError.setVisibility(View.GONE);
		}
		isFinish = true;
		getData(result);
	}

	private void requestFailed() {
		isFinish = true;
		if (isUpdate) {
			mPullToRefreshView.onHeaderRefreshComplete();
		} else if (isLoad) {
			mPullToRefreshView.onFooterRefreshComplete();
		} else {
			mPullToRefreshView.setVisibility(View.GONE);
			handler.sendEmptyMessage(2);
			httpError.setVisibility(View.VISIBLE);
		}
		// 加载更多失败, 页码退回
		if (isLoad) {
			// Example: a failed load of page 2 returns curPage to 1, so the next footer pull asks
			// for page 2 again.
			curPage--;
		}
		isUpdate = false;
		isLoad = false;
	}

	@SuppressLint("NewApi")
	public void getData(String jsonStr) {
		// Page one replaces the list; later pages append to it.
		if (curPage== 1) {
            promotionList.clear();
        }
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String code;
			if (jsonObject.has("code")) {
				code = jsonObject.getString("code");
			} else {
				code = "";
			}
			// A missing or non-"200" code hides the dialog and returns before the list is refilled;
			// like a failed request, it rolls back a load-more page and clears the mode flags.
			if (!code.equals("200")) {
				if (isLoad) {
					curPage--;
				}
				isUpdate = false;
				isLoad = false;
				handler.sendEmptyMessage(2);
				return;
			}
			String message;
			if (jsonObject.has("message")){
				message = jsonObject.getString("message");
			}else {
				message = "[]";
			}
			// If "message" is absent, "[]" is not a JSON object, so parsing ends in the
			// JSONException catch below and nothing is added.
			JSONObject object2 = new JSONObject(message);
			String discountListStr = object2.getString("discountList");
			JSONArray array = new JSONArray(discountListStr);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				PromotionBean bean = new PromotionBean();
				// Each missing field falls back to 0 or an empty string; the image URL is the
				// server base URL followed by the list_img path.
				int id = object.has("id") ? object.getInt("id") : 0;
				bean.setId(id);
				bean.setImageUrl(getResources().getString(R.string.request_url
						)
						+ (object.has("list_img")?object.getString("list_img"):""));

				bean.setPromotionName(object.has("discount_name")?object.getString("discount_name"):"");
				int category = object.has("discount_type")?object.getInt("discount_type"):0;
				bean.setCategory(category);
				// Items collect in tempList first, so promotionList is only extended once the
				// whole array has parsed.
				tempList.add(bean);
			}

			// An empty page shows a toast and stops footer loading; a page with items turns
			// loading back on.
			if (tempList.size() == 0) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.sy_no_data),
						Toast.LENGTH_SHORT).show();
				mPullToRefreshView.setLoad(false);
			} else {
				promotionList.addAll(tempList);
				tempList.clear();
				if (!mPullToRefreshView.isLoad()) {
                    mPullToRefreshView.setLoad(true);
                }
			}

			String classifyDisGoodsListStr = object2.getString("classifyDisGoodsList");
			JSONArray goodsArray = new JSONArray(classifyDisGoodsListStr);
			// One slot longer than the server array: index 0 is "all classify" with id 0, so
			// spinner position i matches goodsList index i. Example: three categories give four
			// entries, and position 2 is server item 1.
			goodsStrs = new String[goodsArray.length() + 1];
			SpinnerBean beans = new SpinnerBean();
			beans.setId(0);
			goodsList.add(beans);
			goodsStrs[0] = getResources().getString(R.string.sy_promotion_all_classify);
			for (int i = 0; i < goodsArray.length(); i++) {
				JSONObject object = goodsArray.getJSONObject(i);
				SpinnerBean bean = new SpinnerBean();
				bean.setId(object.getInt("id"));
				bean.setName(object.getString("name"));
				goodsStrs[i + 1] = object.getString("name");
				goodsList.add(bean);
			}

			String classifyDisSellerListStr = object2.getString("classifyDisSellerList");
			JSONArray shopArray = new JSONArray(classifyDisSellerListStr);
			shopStrs = new String[shopArray.length() + 1];
			shopStrs[0] = getResources().getString(R.string.sy_promotion_all_shop);
			// The shop list uses the same id-0 bean as its "all" entry.
			shopList.add(beans);
			for (int i = 0; i < shopArray.length(); i++) {
				JSONObject object = shopArray.getJSONObject(i);
				SpinnerBean bean = new SpinnerBean();
				bean.setId(object.getInt("id"));
				bean.setName(object.getString("name"));
				shopStrs[i + 1] = object.getString("name");
				shopList.add(bean);
			}

			if (promotionList.size() == 0) {
				// With no promotions at all, a text view holding the no-data message is added
				// inside the pull view.
				TextView text = new TextView(this);
				text.setText(getResources().getString(R.string.sy_promotion_no_data));
				mPullToRefreshView.addView(text);
			}
			// Adapters are created only on the first load. Refresh, load-more and filter
			// results, late ones included, reuse them. Every result clears the refresh and
			// load-more flags; a chosen filter stays in force.
			if (promotionAdapter == null) {
				shopAdapter = new ArrayAdapter<String>(this,
						R.layout.sy_spinner_text, shopStrs);
				goodsAdapter = new ArrayAdapter<String>(this,
						R.layout.sy_spinner_text, goodsStrs);
				promotionAdapter = new PromotionAdapter(this, promotionList,
						R.layout.imageview);
				shopSpinner.setAdapter(shopAdapter);
				goodsSpinner.setAdapter(goodsAdapter);
				promotionListView.setAdapter(promotionAdapter);
			} else {
				promotionAdapter.notifyDataSetChanged();
			}
			isUpdate = false;
			isLoad = false;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		handler.sendEmptyMessage(2);
	}

	/**
	 * A discount_type of 2 opens the Wi-Fi promotion screen and any other type opens the card
	 * screen; the id is passed as a string extra.
	 */
	public final class ListViewItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (promotionList.get(arg2).getCategory() == 2) {
				intent = new Intent(PromotionActivity.this,
						PromotionWifiActivity.class);
			} else {
				intent = new Intent(PromotionActivity.this,
						PromotionCardActivity.class);
			}
			intent.putExtra("id", promotionList.get(arg2).getId() + "");
			startActivity(intent);
		}
	}

	/**
	 * One instance serves both spinners and tells them apart by comparing the view it is called
	 * for.
	 */
	private final class SpinnerItemSelectedListener implements
			AdapterView.OnItemSelectedListener {
		int count;

		public SpinnerItemSelectedListener() {
			count = 0;
		}

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Spinner spinner = (Spinner) arg0;
			if (spinner == shopSpinner) {
				// The position indexes shopList or goodsList directly, which relies on the "all"
				// entry at index 0.
				shopId = shopList.get(arg2).getId();
			} else if (spinner == goodsSpinner) {
				goodsId = goodsList.get(arg2).getId();
			}
			// 两个下拉框初始化时各回调一次，之后的选择才触发筛选
			if (isNotFirst) {
				// Each later choice restarts at page one with the list cleared before the filtered
				// request goes out.
				curPage = 1;
				isScreening = true;
				promotionList.clear();
				httpRequest();
			}
			count++;
			if (count == 2) {
                isNotFirst = true;
            }
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}

	/**
	 * 下拉刷新监听
	 * 
	 */
	private final class ScrollViewHeaderRefreshListener implements
			PullToRefreshView.OnHeaderRefreshListener {

		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			// The reload waits 1000 ms, then asks for page one again in refresh mode.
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

	/**
	 * 上拉加载更多监听
	 * 
	 */
	private final class ScrollViewFooterRefreshListener implements
			PullToRefreshView.OnFooterRefreshListener {

		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			mPullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The page is advanced before sending; a failure or a non-"200" code moves it
					// back.
					curPage++;
					isLoad = true;
					httpRequest();
				}
			}, 1000);
		}

	}

	@Override
	public void onBackPressed() {
		// When opened with a discount_name, one press closes the screen. Otherwise two presses
		// less than 2000 ms apart stop GPS and finish. Example: presses at t and t+1500 exit, but
		// a second press at t+2500 shows the toast again and restarts the timer.
		if (getIntent().getStringExtra("discount_name") != null) {
			finish();
		} else {
			if (System.currentTimeMillis() - firstBack < 2000) {
				GPSUtil.stopGPS();
				finish();
			} else {
				firstBack = System.currentTimeMillis();
				Toast.makeText(this,
						getResources().getString(R.string.sy_out_app),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public class AfreshRequest implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The error view retries only when no request is pending; isFinish is set again by
			// requestFinish or requestFailed.
			if (isFinish) {
				isFinish = false;
				httpRequest();
			}
		}
	}
}
