/*
 * Shows the signed-in user's orders in a list, with pull-down refresh and pull-up paging.
 * httpRequest posts the user id and page number and hands the handler to HttpSendMothod. The
 * handler shows or hides the loading dialog, ends the pull animations and passes a reply string to
 * getData. getData turns each order into one row per item, appends the rows to orderList and
 * either builds the adapter or tells it the data changed. isUpdate and isLoad record which gesture
 * started the request, and both are cleared once the reply or failure is handled.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.privorix.cybergo.adapter.MyOrderAdapter;
import app.privorix.cybergo.bean.MyOrderBean;
import app.privorix.cybergo.layout.PullToRefreshView;
import app.privorix.cybergo.net.HttpSendMothod;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.CyberGoUtil;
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

public class MyOrderActiviry extends MyActivity implements View.OnClickListener{

	private ImageView title_left;
	private ImageView title_right;
	private TextView title_center;
	private TextView order_nofinish;
	private TextView order_finish;
	private ListView goods_listview;
	private PullToRefreshView mPullToRefreshView;
	
	private MyOrderAdapter adapter;
	private CyberGoUtil cyberGoUtil;
	/**
	 * True while a pull-down refresh is waiting for its reply, as isLoad is for a pull-up page
	 * load; when both are false the request is the plain first load, the only one that shows the
	 * loading dialog.
	 */
	private boolean isUpdate;
	private boolean isLoad;
	/**
	 * One-based page number sent to the server; when it is 1, getData empties orderList before
	 * adding the new rows.
	 */
	private int curPage ;
	private List<MyOrderBean> orderList;
	/**
	 * Buffer for rows parsed from the current reply; they are moved into orderList only when at
	 * least one was parsed.
	 */
	private List<MyOrderBean> tempList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_cart);
		// initView must run first, because init uses mPullToRefreshView and the request it starts
		// needs the list view ready for the adapter.
		initView();
		init();
		
	}
	public void initView() {
		title_left=(ImageView) findViewById(R.id.title_left);
		title_right=(ImageView) findViewById(R.id.title_right);
		title_center=(TextView) findViewById(R.id.title_center);
		
		order_nofinish=(TextView) findViewById(R.id.order_nofinish);
		order_finish=(TextView) findViewById(R.id.order_finish);
		goods_listview=(ListView) findViewById(R.id.order_listview);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.parentLayout);
		
		title_center.setText(getResources().getString(R.string.sy_myorder_myorder));
		title_right.setVisibility(View.INVISIBLE);
		
		title_left.setOnClickListener(this);
		order_finish.setOnClickListener(this);
		order_nofinish.setOnClickListener(this);
		
		mPullToRefreshView.setOnHeaderRefreshListener(new ScrollViewHeaderRefreshListener());
		mPullToRefreshView.setOnFooterRefreshListener(new ScrollViewFooterRefreshListener());
	}

	public void init() {
		this.curPage = 1;
		// Allows pull-up loading again; getData switches it off when a reply brings no rows.
		this.mPullToRefreshView.setLoad(true);
		this.tempList=new ArrayList<MyOrderBean>();
		this.orderList=new ArrayList<MyOrderBean>();
		this.cyberGoUtil = new CyberGoUtil(this);
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(MyOrderActiviry.this);
		
		httpRequest();
	}
	
	private final class ScrollViewFooterRefreshListener implements PullToRefreshView.OnFooterRefreshListener{

		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			// The request starts one second after the pull; curPage and the flag change inside the
			// delayed task, not at pull time.
			mPullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Example: with page 2 shown, a pull-up asks for page 3; if message 6 then
					// arrives, curPage goes back to 2.
					curPage++;
					isLoad=true;
					httpRequest();
					
				}
			}, 1000);
			
		}
		
	}
	/**
	 * 下拉刷新内部类
	 */
	private final class ScrollViewHeaderRefreshListener implements PullToRefreshView.OnHeaderRefreshListener{
		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			mPullToRefreshView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// Resetting to page 1 makes getData replace the list instead of appending to
					// it.
					curPage=1;
					isUpdate=true;
					httpRequest();
					// Runs right after the request is sent, not after the reply, so a reply with
					// no rows can switch loading off again.
					mPullToRefreshView.setLoad(true);
					
					
				}
			}, 1000);
			
		}
		
	}
	/**
	 * Only the title back button does anything; clicks on the two order tabs reach this method but
	 * fall to the default branch.
	 */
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
		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Ends whichever pull animation is active, takes back the page a failed footer load
				// asked for, clears both flags, then posts 2 to close the dialog.
				case 6:
					
					if (isUpdate) {
						mPullToRefreshView.onHeaderRefreshComplete();
					} else if (isLoad) {
						mPullToRefreshView.onFooterRefreshComplete();
						curPage--;
					}
					isUpdate=false;
					isLoad=false;
					handler.sendEmptyMessage(2);
					break;
				// The reply body arrives in msg.obj as a String; the pull animation is closed
				// before parsing.
				case 0:
					if(isUpdate){
						mPullToRefreshView.onHeaderRefreshComplete();
					}else if(isLoad){
						mPullToRefreshView.onFooterRefreshComplete();
					}
					getData((String)msg.obj);
					break;
				case 1:
					cyberGoUtil.startProgressDialogCancel(getResources().getString(
					R.string.sy_loading));
					break;
				case 2:
					cyberGoUtil.stopProgressDialog();
					break;
				// Marks the order at position adapter.ids as status "2", redraws the list and
				// dismisses the dialog.
				case 23:
					orderList.get(adapter.ids).setStatus("2");
					adapter.notifyDataSetChanged();
					cyberGoUtil.stopProgressDialog();
					break;
				default:
					break;
				}

			};
		};
		private void httpRequest() {

			Map<String, String> params = new HashMap<String, String>();
			// The user id comes from a static field in CyberGoCanst, not from this activity.
			params.put("user_id", String.valueOf(CyberGoCanst.userId));
			params.put("curPage", String.valueOf(this.curPage));
			// Pull gestures already show their own animation, so the dialog (message 1) appears
			// only for the plain load.
			if(!isLoad&&!isUpdate){
				handler.sendEmptyMessage(1);
			}
			try {

				HttpSendMothod
						.requestPost(
								getResources().getString(R.string.request_url)
										+ "/service!myOrder.do", handler, params);
			} catch (Exception e) {
				e.printStackTrace();
				// If sending throws, message 2 is the only follow-up, so isUpdate and isLoad stay
				// as they were.
				handler.sendEmptyMessage(2);
			}
		}
		
		public void getData(String jsonStr){
			if (curPage==1) {
				this.orderList.clear();
			}
			try {
				JSONObject jsonObject=new JSONObject(jsonStr);
				String messagee="[]";
				if(jsonObject.has("message")){
					messagee=jsonObject.getString("message");
				}
				// When the reply has no "message" key, the "[]" default gives zero rows, which
				// leads to the no-data toast below.
				JSONArray array=new JSONArray(messagee);
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					String orderDetailList = object.getString("orderDetailList");
					JSONArray arrayGoods = new JSONArray(orderDetailList);
					String order_type = object.getString("order_type");//订单类型：1商品，2wifi出租，3旅行证件，
					// Each item of an order becomes its own row. Example: an order with three
					// items gives three rows; row 0 gets order_no, address and status, row 2 gets
					// order_no, status and price, row 1 only id, image and name. Order types other
					// than "1", "2" and "3" add no rows.
					for (int j = 0; j < arrayGoods.length(); j++) {
						if(order_type.equals("2")){
							MyOrderBean bean = new MyOrderBean();
							JSONObject objectGoods = arrayGoods.getJSONObject(j);

							bean.setOrderType(order_type);
							bean.setId(object.getInt("id"));
							bean.setWifiDays("");
							bean.setGoodsNum("");
							//第一件商品赋值地址
							if(j==0){
								bean.setOrder_no(object.getString("order_no"));
								bean.setAddress(object.getString("address"));
								bean.setStatus(object.getString("status"));
							}
							//最后一件商品赋值总额
							if(j==arrayGoods.length()-1){
								bean.setOrder_no(object.getString("order_no"));
								bean.setStatus(object.getString("status"));
								bean.setOrder_price(object.getString("order_price"));
							}
							// The image path from the item is appended to the request_url base, so
							// a missing thumbnail leaves just the base URL.
							bean.setOrder_img(getResources().getString(R.string.request_url) + (objectGoods.has("thumbnail_img") ? objectGoods.getString("thumbnail_img"): ""));
							bean.setOrder_name(objectGoods.has("discount_name") ?objectGoods.getString("discount_name") : "");
							tempList.add(bean);
						}else if(order_type.equals("1")){
							
							MyOrderBean bean = new MyOrderBean();
							bean.setOrderType(order_type);
							JSONObject objectGoods = arrayGoods.getJSONObject(j);
							String goods=objectGoods.has("goods") ? objectGoods.getString("goods"):"";
							// If an item has no "goods" key, the empty string fails to parse here
							// and the JSONException sends the whole reply to the catch block.
							JSONObject goodsObject=new JSONObject(goods);
							bean.setId(object.getInt("id"));
							//第一件商品赋值地址
							if(j==0){
								bean.setOrder_no(object.getString("order_no"));
								bean.setAddress(object.getString("address"));
								bean.setStatus(object.getString("status"));
							}
							//最后一件商品赋值总额
							if(j==arrayGoods.length()-1){
								bean.setOrder_no(object.getString("order_no"));
								bean.setStatus(object.getString("status"));
								bean.setOrder_price(object.getString("order_price"));
							}
							bean.setOrder_img(getResources().getString(R.string.request_url) + (goodsObject.has("goods_img") ? goodsObject.getString("goods_img"): ""));
							bean.setOrder_name(goodsObject.has("goods_name") ?goodsObject.getString("goods_name") : "");
							bean.setGoodInfo(goodsObject.has("goods_summary") ?goodsObject.getString("goods_summary") : "");
							// Price and quantity are set only for type "1" rows; type "2" rows get
							// an empty quantity.
							bean.setGoodPrice(JsonUtil.json2Str(objectGoods, "goods_price"));
							bean.setGoodsNum(JsonUtil.json2Str(objectGoods, "goods_num"));
							tempList.add(bean);
							
						}else if(order_type.equals("3")){
							MyOrderBean bean = new MyOrderBean();
							JSONObject objectGoods = arrayGoods.getJSONObject(j);

							bean.setOrderType(order_type);
							bean.setId(object.getInt("id"));
							
							//第一件商品赋值地址
							if(j==0){
								bean.setOrder_no(object.getString("order_no"));
								bean.setAddress(object.getString("address"));
								bean.setStatus(object.getString("status"));
							}
							
							//最后一件商品赋值总额
							if(j==arrayGoods.length()-1){
								bean.setOrder_no(object.getString("order_no"));
								bean.setStatus(object.getString("status"));
								bean.setOrder_price(object.getString("order_price"));
							}
							
							bean.setOrder_img(getResources().getString(R.string.request_url) + (objectGoods.has("loc_img") ? objectGoods.getString("loc_img"): ""));
							bean.setOrder_name(objectGoods.has("loc_name_cn") ?objectGoods.getString("loc_name_cn") : "");
							
							tempList.add(bean);
						}

					}
				}

				// No rows in this reply, whether on page 1 or a later page, means the end of the
				// data: a toast appears and pull-up loading is switched off.
				if(tempList.size()==0){
					Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.sy_myorder_no_data), Toast.LENGTH_SHORT).show();
					mPullToRefreshView.setLoad(false);
					
				}else{
					this.orderList.addAll(tempList);
					// Emptied so the next reply starts with an empty buffer.
					tempList.clear();	
					
				}
				// The adapter is built on the first reply that parses (also when that reply is a
				// refresh). Later refreshes and page loads reuse it.
				if(!isUpdate&&!isLoad||adapter==null){
					this.adapter=new MyOrderAdapter(this, orderList,R.layout.ordering_cart_item,handler);
					this.goods_listview.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				// 解析失败: 丢掉这次已解析的行; 第1页时列表已清空, 通知适配器
				tempList.clear();
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
			}
			// Runs after parse failures too: both flags are cleared, so the next request is treated
			// as a plain load again, and the loading dialog is always dismissed.
			isUpdate=false;
			isLoad=false;
			this.handler.sendEmptyMessage(2);
		}
}
