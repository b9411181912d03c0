/*
 * Shows a paged list of articles for the category in the intent's "type" extra, fetched from the
 * server's service.do endpoint, and opens a tapped article in MoreDetailActivityweb. httpRequest
 * posts the query with curPage, and handler receives the replies: a success body goes to getData,
 * and a failure goes to the error view or closes the pull-to-refresh footer. The flags isUpdate,
 * isMore and isFinish are shared by the handler, the request and the refresh listeners. They
 * decide whether a reply replaces the list, appends to it or fills the first screen, and whether
 * the error view may retry.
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

import app.privorix.cybergo.adapter.MoreAdapter;
import app.privorix.cybergo.bean.MoreBean;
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

public class MoreActivity extends MyActivity implements View.OnClickListener {
	/**
	 * Set by a pull-down refresh so the next reply clears the list and no loading dialog is shown;
	 * only a pull-up sets it back to false.
	 */
	private boolean isUpdate = false;
	private TextView title_center;
	private ImageView title_left;
	private ImageView title_right;
	private ListView moreListView;
	private List<MoreBean> moreList = new ArrayList<MoreBean>();
	private MoreAdapter moreAdapter;

	private LinearLayout httpError;
	/**
	 * Guards the error-view retry: cleared when a retry request goes out and set again by either
	 * kind of reply, so repeated taps send one request at a time.
	 */
	private boolean isFinish;
	private PullToRefreshView mPullToRefreshView;
	private Intent intent;
	private boolean isMore = false;
	private CyberGoUtil cyberGoUtil;
	/**
	 * 1-based page number sent to the server. A refresh resets it to 1, and each pull-up adds one
	 * (taken back when the pull-up fails).
	 */
	private int curPage = 1;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A refresh only stops the header spinner; any other success brings the list back into
			// view and hides an error view left by an earlier failure.
			case 0:
				if (isUpdate) {
					mPullToRefreshView.onHeaderRefreshComplete();
				} else {
					mPullToRefreshView.setVisibility(View.VISIBLE);
					httpError.setVisibility(View.GONE);
				}
				isFinish = true;
				getData((String) msg.obj);
				break;
			case 6:
				isFinish = true;
				if (isUpdate) {
					mPullToRefreshView.onHeaderRefreshComplete();
				} else if (isMore) {
					// 上拉加载失败：保留已加载的列表，收起尾部，页码退回
					isMore = false;
					curPage--;
					handler.sendEmptyMessage(2);
					mPullToRefreshView.onFooterRefreshComplete();
				} else {
					handler.sendEmptyMessage(2);
					mPullToRefreshView.setVisibility(View.GONE);
					httpError.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				cyberGoUtil.startProgressDialogCancel(getResources().getString(R.string.sy_more_activity_loading));
				break;
			case 2:
				cyberGoUtil.stopProgressDialog();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		isFinish = true;
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		cyberGoUtil = new CyberGoUtil(this);
		initView();
	}

	private void initView() {

		title_left = (ImageView) findViewById(R.id.title_left);
		title_right = (ImageView) findViewById(R.id.title_right);
		title_center = (TextView) findViewById(R.id.title_center);
		moreListView = (ListView) findViewById(R.id.moreListview);
		httpError = (LinearLayout) findViewById(R.id.http_error);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.parentLayout);

		title_left.setImageDrawable(getResources().getDrawable(R.drawable.back));

		// A user id of 0 counts as not logged in; it picks the login icon here and the login
		// screen in onClick.
		if (CyberGoCanst.userId == 0) {
			title_right.setImageDrawable(getResources().getDrawable(R.drawable.login_btn));
		} else {
			title_right.setImageDrawable(getResources().getDrawable(R.drawable.vip_btn));
		}

		title_center.setText(getIntent().getStringExtra("title"));
		moreAdapter = new MoreAdapter(this, moreList, R.layout.activity_raiders_list);
		moreListView.setAdapter(moreAdapter);
		moreListView.setOnItemClickListener(new ListViewItemClick());
		mPullToRefreshView.setOnHeaderRefreshListener(new ScrollViewHeaderRefreshListener());
		mPullToRefreshView.setOnFooterRefreshListener(new ScrollViewFooterRefreshListener());

		title_left.setOnClickListener(this);
		title_right.setOnClickListener(this);
		httpError.setOnClickListener(this);
		mPullToRefreshView.setLoad(true);
		httpRequest();
	}

	private void httpRequest() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "articleList");
		params.put("classify", getIntent().getStringExtra("type"));
		params.put("curPage", String.valueOf(curPage));
		// The dialog is shown for the first load, retries and pull-ups, but not for a pull-down
		// refresh, which has its own header spinner.
		if (!isUpdate) {
			handler.sendEmptyMessage(1);
		}
		try {
			HttpSendMothod.requestPost(getResources().getString(R.string.request_url) + "/service.do", handler, params);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}

	public void getData(String jsonStr) {
		// A refresh replaces the list, while a first load or a pull-up appends to it; after page 2
		// is appended, a refresh clears both pages and loads page 1 alone.
		if (isUpdate) {
			moreList.clear();
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String messagee;
			if (jsonObject.has("message")) {
				messagee = jsonObject.getString("message");
			} else {
				messagee = "[]";
			}
			JSONArray array = new JSONArray(messagee);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				MoreBean bean = new MoreBean();
				// Missing id, summary and img_horizon fall back to 0, empty text and the bare
				// server address; a missing title throws JSONException, which leaves the rows
				// added so far and shows the error view.
				bean.setId(object.has("id") ? object.getInt("id") : 0);
				bean.setCategory(1);
				bean.setInfo(object.has("summary") ? object.getString("summary") : "");
				bean.setTitle(object.getString("title"));
				bean.setImageUrl(getResources().getString(R.string.request_url) + (object.has("img_horizon") ? object.getString("img_horizon") : ""));
				moreList.add(bean);
			}
			// An empty result gets one row whose image URL holds the sy_more_activity_no_strategy
			// text, so the list is not left blank.
			if (moreList.size() == 0) {
				MoreBean more = new MoreBean();
				more.setImageUrl(getResources().getString(R.string.sy_more_activity_no_strategy));
				moreList.add(more);
			}
			if (isMore) {
				mPullToRefreshView.onFooterRefreshComplete();
			}
			handler.sendEmptyMessage(2);
			moreListView.setAdapter(moreAdapter);
		} catch (JSONException e) {
			handler.sendEmptyMessage(2);
			httpError.setVisibility(View.VISIBLE);
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			if (CyberGoCanst.userId == 0) {
				intent = new Intent(this, LoginActivity.class);
			} else {
				intent = new Intent(this, PersionCenterActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.http_error:
			if (isFinish) {
				isFinish = false;
				httpRequest();
			}
			break;
		default:
			break;
		}
	}

	public final class ListViewItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows with id -1 open nothing; for the rest, the id goes on as a string extra and the
			// title as "name".
			if (moreList.get(position).getId() != -1) {
				intent = new Intent(MoreActivity.this, MoreDetailActivityweb.class);
				intent.putExtra("id", moreList.get(position).getId() + "");
				intent.putExtra("name", moreList.get(position).getTitle());
				startActivity(intent);
			}
		}
	}

	private final class ScrollViewHeaderRefreshListener implements PullToRefreshView.OnHeaderRefreshListener {
		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			// Both refresh listeners wait one second before changing state; this one goes back to
			// page 1 and marks the request as a refresh.
			mPullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					curPage = 1;
					isUpdate = true;
					isMore = false;
					httpRequest();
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
					isUpdate = false;
					isMore = true;
					// With pages 1 and 2 loaded, curPage becomes 3 for this request and goes back
					// to 2 if the handler reports a failure.
					curPage++;
					httpRequest();
				}
			}, 1000);
		}
	}
}
