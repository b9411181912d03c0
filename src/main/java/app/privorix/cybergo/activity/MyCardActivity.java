/*
 * Shows the user's membership cards in a pull-to-refresh list that is loaded from the server.
 * initView wires up the views and calls httpRequest, which posts user_id to the card-list endpoint
 * along with the shared handler. A what-0 message on that handler passes the JSON response to
 * getData, which refills cardList and then either notifies the existing adapter or creates a new
 * one. The flag field marks a pull-down or pull-up refresh: while it is set, the progress dialog
 * is neither shown nor closed, and getData clears it after a successful parse. Tapping any entry
 * except the no-card placeholder opens PromotionCardActivity with that card's image URL and id.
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

import app.privorix.cybergo.adapter.MyCardAdapter;
import app.privorix.cybergo.bean.MyCardBean;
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

public class MyCardActivity extends MyActivity implements View.OnClickListener {
	private ImageView title_left;
	private ImageView title_right;
	private TextView title_center;
	private LinearLayout httpError;
	/**
	 * The adapter holds this same list instance, and getData clears and refills it in place, so a
	 * refresh only needs notifyDataSetChanged.
	 */
	private List<MyCardBean> cardList = new ArrayList<MyCardBean>();
	private MyCardAdapter cardAdapter;
	private ListView cardListView;
	private PullToRefreshView mPullToRefreshView;
	private CyberGoUtil cyberGoUtil;
	/**
	 * It becomes true only after a successful parse in getData. Handler case 6 reads it to choose
	 * between closing the dialog and showing httpError.
	 */
	private boolean already = false; // 网络请求是否结束
	/**
	 * The refresh listeners set this to "down" or "up". It is "" for a first load and is reset to
	 * "" after a successful parse.
	 */
	private String flag = "";
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_card);
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		cyberGoUtil = new CyberGoUtil(this);
		initView();
	}

	// 初始化控件
	private void initView() {
		title_left = (ImageView) findViewById(R.id.title_left);
		title_right = (ImageView) findViewById(R.id.title_right);
		title_center = (TextView) findViewById(R.id.title_center);
		cardListView = (ListView) findViewById(R.id.card_listview);
		httpError = (LinearLayout) findViewById(R.id.http_error);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.parentLayout);
		httpRequest();
			title_right.setVisibility(View.INVISIBLE);
			title_left.setImageDrawable(getResources().getDrawable(R.drawable.back));

			title_center.setText(getResources().getString(R.string.sy_mycard_membercard));

			// A userId of 0 is treated as not logged in, which gets the login icon; any other id
			// gets the VIP icon.
			if (CyberGoCanst.userId == 0) {
				title_right.setImageResource(R.drawable.login_btn);
			}else{
				title_right.setImageResource(R.drawable.vip_btn);
			}
		title_left.setOnClickListener(this);
		title_right.setOnClickListener(this);
		cardListView.setOnItemClickListener(new CardItemClick());
		mPullToRefreshView.setOnHeaderRefreshListener(new ScrollViewHeaderRefreshListener());
		mPullToRefreshView.setOnFooterRefreshListener(new ScrollViewFooterRefreshListener());
	}

	// 网络请求
	private void httpRequest() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", CyberGoCanst.userId + "");
		// Only a plain load (empty flag) shows the dialog through message 1. Refreshes skip it,
		// and on an exception they also skip message 2.
		if (flag.equals("down") || flag.equals("up")) {
		}else{
			handler.sendEmptyMessage(1);
		}
		try {
			// The result comes back on handler: a what-0 message carries the JSON string in obj,
			// and case 0 hands it to getData.
			HttpSendMothod.requestPost(getResources().getString(R.string.request_url) + "/service!myCardList.do", handler, params);
		} catch (Exception e) {
			e.printStackTrace();
			if (flag.equals("down") || flag.equals("up")) {
			}else{
				handler.sendEmptyMessage(2);
			}
		}
	}

	// 解析服务器端返回的结果
	public void getData(String jsonStr) {
		// Clearing first means entries from the previous load never remain, even when parsing then
		// fails.
		cardList.clear();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// The "[]" default turns a response with no message key into an empty array, which
			// leads to the placeholder entry below.
			String message = "[]";
			if (jsonObject.has("message")) {
				message = jsonObject.getString("message");
			}
			JSONArray array = new JSONArray(message);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				MyCardBean card = new MyCardBean();
				card.setId(object.has("id")?object.getInt("id"):0);
				// Every path is prefixed with request_url. If a field is missing, the value is
				// just that base URL; a missing or empty barcode stays "", which the adapter reads
				// as no barcode.
				card.setCardName(getResources().getString(R.string.request_url) + (object.has("card_name")?object.getString("card_name"):""));
				card.setCardImgBack(getResources().getString(R.string.request_url) + (object.has("card_img_back")?object.getString("card_img_back"):""));
				String barcode = object.has("card_img_barcode")?object.getString("card_img_barcode"):"";
				card.setCardImgBarcode(barcode.equals("") ? "" : getResources().getString(R.string.request_url) + barcode);
				cardList.add(card);
			}
			// The placeholder's name is the no-card text. CardItemClick compares names against
			// that same string to ignore taps on it.
			if (cardList.size() == 0) {
				MyCardBean card = new MyCardBean();
				card.setCardName(getResources().getString(R.string.sy_mycard_no_membercard));
				cardList.add(card);
			}
			// On refresh the list is changed in place. On the first load, or a refresh after a
			// failed first load, the adapter is created here.
			if ((flag.equals("down") || flag.equals("up")) && cardAdapter != null) {
				cardAdapter.notifyDataSetChanged();
			}else{
				cardAdapter = new MyCardAdapter(this, cardList, R.layout.imageview);
				cardListView.setAdapter(cardAdapter);
				// Message 2 closes the dialog that message 1 opened for a plain load.
				handler.sendEmptyMessage(2);
			}
			// Resetting the flag makes the next plain request show the dialog again.
			flag = "";
			already = true;
		} catch (JSONException e) {
			// On a parse error flag and already are left as they were. The emptied list is shown.
			handler.sendEmptyMessage(2);
			if (cardAdapter != null) {
				cardAdapter.notifyDataSetChanged();
			}
			httpError.setVisibility(View.VISIBLE);
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				cyberGoUtil.startProgressDialogCancel(getResources().getString(R.string.sy_mycard_loading));
				break;
			case 0:
				String json = (String) msg.obj;
				getData(json);
				break;
			case 2:
				cyberGoUtil.stopProgressDialog();
				break;
			// Once a load has succeeded, a non-refresh case 6 only closes the dialog; before any
			// success it shows the httpError layout.
			case 6:
				if (already) {
					if (flag.equals("down") || flag.equals("up")) {
					}else{
						handler.sendEmptyMessage(2);
					}
				} else {
					if (!already) {
						httpError.setVisibility(View.VISIBLE);
					}
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.title_left:
					finish();
				break;
			case R.id.title_right:
					if (CyberGoCanst.userId == 0) {
						intent = new Intent(this, PersionCenterActivity.class);
						startActivity(intent);
					}else{
						intent = new Intent(this, PersionCenterActivity.class);
						startActivity(intent);
					}
				break;
			default:
				break;
		}
	}

	// 点击事件
	public class CardItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// The placeholder is recognised by its name text, so a real card that has exactly that
			// name is also ignored.
			if (!cardList.get(arg2).getCardName().equals(getResources().getString(R.string.sy_mycard_no_membercard))) {
					intent = new Intent(MyCardActivity.this, PromotionCardActivity.class);
				intent.putExtra("imageUrl", cardList.get(arg2).getImageUrl());
				intent.putExtra("id", cardList.get(arg2).getId() + "");
				startActivity(intent);
			}
		}
	}
	
	// 上下拉刷新事件
		private final class ScrollViewHeaderRefreshListener implements PullToRefreshView.OnHeaderRefreshListener {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// After a 1 s delay, the flag is set before httpRequest so the request and its
				// parse take the refresh path. The header animation is ended right away, without
				// waiting for the response.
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

		private final class ScrollViewFooterRefreshListener implements PullToRefreshView.OnFooterRefreshListener {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				mPullToRefreshView.postDelayed(new Runnable() {
					@Override
					public void run() {
						// This sets flag to "up" and ends the footer animation. No request is sent
						// from here.
						flag = "up";
						mPullToRefreshView.onFooterRefreshComplete();
					}
				}, 1000);
			}
		}
}
