/*
 * A fragment that loads the current user's coupons with one POST request, parses the JSON reply
 * into MyCouponBean rows and shows them in a ListView inside a pull-to-refresh container. Work is
 * driven through the handler: code 1 shows a progress dialog, 2 hides it, 0 carries the reply text
 * to getData, and 6 swaps the list for the error panel. The flag field marks pull-down ("down") or
 * pull-up ("up") activity, which suppresses the progress dialog. getData resets flag to "" only
 * after a successful parse. Tapping a real row opens PromotionCouponActivity with that coupon's id
 * and image URL.
 */
package app.privorix.cybergo.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.privorix.cybergo.activity.PromotionCouponActivity;
import app.privorix.cybergo.adapter.MyCouponAdapter;
import app.privorix.cybergo.bean.MyCouponBean;
import app.privorix.cybergo.layout.PullToRefreshView;
import app.privorix.cybergo.net.HttpSendMothod;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.CyberGoUtil;

import com.talrolor.go.jp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的優惠券詳情
 */
public class MycouponFragment extends Fragment {
	/**
	 * Shown on a reply (code 0) and hidden when code 6 shows the error panel, so only one of the
	 * two is visible.
	 */
	private PullToRefreshView mPullToRefreshView;
	private ListView couponListView;// 列表
	/**
	 * The adapter is built over this same list instance, so getData refills it in place rather
	 * than replacing it.
	 */
	private List<MyCouponBean> couponList = new ArrayList<MyCouponBean>();// 列表數據
	private MyCouponAdapter couponAdapter;// 列表適配器
	private Intent intent;
	private CyberGoUtil cyberGoUtil;// 工具類
	/**
	 * "down" while a header refresh is in flight; either "down" or "up" keeps the progress dialog
	 * from being shown or dismissed.
	 */
	private String flag = "";
	// 異常通知界面
	private LinearLayout httpError;

	/**
	 * 通知處理
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// msg.obj must be the reply as a String; the list is made visible again before parsing
			// so a retry after an error view can recover.
			case 0:
				mPullToRefreshView.setVisibility(View.VISIBLE);
				httpError.setVisibility(View.GONE);
				// 解析失敗時getData再顯示異常界面
				getData((String) msg.obj);
				break;
			case 1:
				cyberGoUtil.startProgressDialogCancel("正在加载网络");
				break;
			case 2:
				cyberGoUtil.stopProgressDialog();
				break;

			// 請求異常時顯示異常界面
			case 6:
				// The dialog is only dismissed when a non-refresh request could have opened it.
				if (!flag.equals("down") && !flag.equals("up"))
					handler.sendEmptyMessage(2);
				// 引導界面隱藏
				mPullToRefreshView.setVisibility(View.GONE);
				// 服務器異常提示界面
				httpError.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Becomes true after the adapter is first attached; after that a refresh only needs
	 * notifyDataSetChanged.
	 */
	boolean isFinish = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_my_coupons,
				container, false);
		cyberGoUtil = new CyberGoUtil(getActivity());
		initView(view);
		return view;
	}

	/**
	 * 初始化
	 */
	private void initView(View view) {
		couponListView = (ListView) view.findViewById(R.id.coupon_listview);
		// 服務器異常提示界面
		httpError = (LinearLayout) view.findViewById(R.id.http_error);
		mPullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.parentLayout);
		couponAdapter = new MyCouponAdapter(getActivity(), couponList,
				R.layout.imageview);
		// The first load starts with flag "", so the progress dialog is shown for it.
		httpRequest();
		// listview列表點擊事件
		couponListView.setOnItemClickListener(new CouponItemClick());
		// 刷新加載
		mPullToRefreshView
				.setOnHeaderRefreshListener(new ScrollViewHeaderRefreshListener());
		mPullToRefreshView
				.setOnFooterRefreshListener(new ScrollViewFooterRefreshListener());
	}

	/**
	 * 網絡請求
	 */
	private void httpRequest() {
		Map<String, String> params = new HashMap<String, String>();
		// Appending "" turns userId into the String value the params map needs.
		params.put("user_id", CyberGoCanst.userId + "");

		if (!flag.equals("down") && !flag.equals("up")) {
			handler.sendEmptyMessage(1);
		}

		try {

			// The fragment's handler is passed to the request; the codes handled in its switch are
			// what the screen reacts to.
			HttpSendMothod
					.requestPost(CyberGoCanst.REQUEST_URL
							+ "/service!myCollectionList.do", handler, params);

		} catch (Exception e) {
			e.printStackTrace();
			if (!flag.equals("down") && !flag.equals("up")) {
				handler.sendEmptyMessage(2);
			}

		}
	}

	/**
	 * 獲取數據
	 * 
	 * @param jsonStr
	 */
	public void getData(String jsonStr) {
		// Clearing first means a parse failure leaves the list empty instead of showing stale
		// coupons.
		couponList.clear();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String message;
			if (jsonObject.has("message")) {
				message = jsonObject.getString("message");
			} else
				message = "[]";
			// getString returns the text of the array value, so it is parsed a second time here.
			JSONArray array = new JSONArray(message);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				MyCouponBean couponBean = new MyCouponBean();
				// "id" is required: if any entry lacks it, getInt throws and the whole reply goes
				// to the error branch.
				couponBean.setId(object.getInt("id"));
				couponBean.setCouponName(object.has("discount_name") ? object
						.getString("discount_name") : "");
				// The image URL is REQUEST_URL plus list_img; with no list_img the URL is just
				// REQUEST_URL.
				couponBean
						.setImageUrl((CyberGoCanst.REQUEST_URL + (object
								.has("list_img") ? object.getString("list_img")
								: "")));
				couponList.add(couponBean);
			}
			// 若優惠券為空則顯示提示
			if (couponList.size() == 0) {
				// The placeholder keeps the bean's default id; only its name, the sy_reminder_4
				// text, identifies it to the click handler.
				MyCouponBean couponBean = new MyCouponBean();
				couponBean.setCouponName(this.getString(R.string.sy_reminder_4)
						.toString());
				couponList.add(couponBean);
			}
			// For example, a first load with flag "" attaches the adapter and hides the dialog,
			// while a later pull-down with isFinish true only refreshes the rows.
			if ((flag.equals("down") || flag.equals("up")) && isFinish) {
				couponAdapter.notifyDataSetChanged();
			} else {
				couponListView.setAdapter(couponAdapter);
				isFinish = true;
				handler.sendEmptyMessage(2);
			}
			flag = "";
		} catch (JSONException e) {
			// 列表已清空，通知適配器
			couponAdapter.notifyDataSetChanged();
			if (!flag.equals("down") && !flag.equals("up")) {
				handler.sendEmptyMessage(2);
			}
			// 服務器異常提示界面
			httpError.setVisibility(View.VISIBLE);
			e.printStackTrace();
		}
	}

	/**
	 * 列表點擊事件
	 */
	public class CouponItemClick implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows whose name equals the placeholder text open nothing.
			if (!couponList.get(position).getCouponName()
					.equals(getString(R.string.sy_reminder_4).toString())) {
				intent = new Intent(getActivity(),
						PromotionCouponActivity.class);
				intent.putExtra("imageUrl", couponList.get(position).getImageUrl());
				// The id is sent as a String extra, not an int.
				intent.putExtra("id", couponList.get(position).getId() + "");
				startActivity(intent);
			}

		}
	}

	/**
	 * 上拉刷新
	 */
	private final class ScrollViewFooterRefreshListener implements
			PullToRefreshView.OnFooterRefreshListener {
		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			// After a one-second delay this only sets flag to "up" and ends the footer animation.
			mPullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					flag = "up";

					mPullToRefreshView.onFooterRefreshComplete();
				}
			}, 1000);
		}
	}

	/**
	 * 下拉刷新
	 */
	private final class ScrollViewHeaderRefreshListener implements
			PullToRefreshView.OnHeaderRefreshListener {
		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			mPullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 刷新數據
					flag = "down";
					// The header animation is ended right after the request is sent, before any
					// reply arrives.
					httpRequest();
					mPullToRefreshView.onHeaderRefreshComplete();
				}
			}, 1000);
		}
	}
}
