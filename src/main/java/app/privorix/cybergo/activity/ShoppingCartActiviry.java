/*
 * Shows the user's shopping cart. A POST for the cart is sent while a progress dialog is shown,
 * and the handler passes the response string to getData, which parses it into ShopBean rows and
 * rebinds a ShopCartAdapter. The select-all box, the edit toggle and the settle button then act on
 * shopList together with the adapter's checkList and shopIdList, which are indexed by the same
 * positions as shopList. Settling opens the order screen with the checked items' ids and the
 * user's score value.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.privorix.cybergo.adapter.ShopCartAdapter;
import app.privorix.cybergo.bean.ShopBean;
import app.privorix.cybergo.layout.SildingFinishLayout;
import app.privorix.cybergo.listener.SildingListener;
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

public class ShoppingCartActiviry extends MyActivity implements View.OnClickListener {
	
	private ImageView title_left;
	private TextView title_center;
	private TextView edit_finish;
	private ListView goods_listview;
	private TextView text_price;
	private TextView all_price;
	private CheckBox select_all;
	private Button   settlement_delete;
	/**
	 * Rows shown by the adapter. The adapter is built over this same list object, so changes made
	 * here appear after notifyDataSetChanged.
	 */
	private List<ShopBean> shopList;
	/**
	 * Scratch list used only inside settlementDelete to hold the unchecked rows; it is cleared at
	 * the end of each call.
	 */
	private List<ShopBean> shopListDel;
	private ShopCartAdapter adapter;
	/**
	 * Read from user_q_score in getData and forwarded as the user_qd extra; it is null until a
	 * response has been parsed.
	 */
	private String user_qudou;
	private CyberGoUtil cyberGoUtil;
	
	/**
	 * True while not in edit mode. onClick flips it after editFinish runs, so editFinish acts on
	 * the value from before the click.
	 */
	private boolean isEditFinish = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);
		cyberGoUtil = new CyberGoUtil(this);
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		initView();
	}
	
	public void initView() {
		title_left = (ImageView) findViewById(R.id.title_left);
		title_center = (TextView) findViewById(R.id.title_center);
		edit_finish = (TextView) findViewById(R.id.edit_finish);
		all_price = (TextView) findViewById(R.id.all_price);
		text_price = (TextView) findViewById(R.id.price);
		select_all = (CheckBox) findViewById(R.id.select_all);
		settlement_delete = (Button) findViewById(R.id.settlement_delete);
		goods_listview = (ListView) findViewById(R.id.goods_listview);
		init();
		title_center.setText("我的购物车");
		title_center.setTextSize(18);
		title_left.setOnClickListener(this);
		select_all.setOnClickListener(this);
		edit_finish.setOnClickListener(this);
		settlement_delete.setOnClickListener(this);
		all_price.setText(Html.fromHtml("RMB<font color=\"#ff0000\">" + 0.0
				+ "</font>元"));
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.promotionDetailSilding);
		mSildingFinishLayout.setOnSildingFinishListener(new SildingListener(this));
		mSildingFinishLayout.setTouchView(goods_listview);
	}

	/**
	 * httpRequest only posts. An empty adapter is set here; getData builds a new one when the
	 * response arrives and sets it on the list again.
	 */
	public void init() {
		shopList = new ArrayList<ShopBean>();
		shopListDel = new ArrayList<ShopBean>();
		httpRequest();
		adapter = new ShopCartAdapter(this, shopList,R.layout.shoping_cart_item, all_price,select_all);
		goods_listview.setAdapter(adapter);
	}

	/**
	 * Applies the select-all box to every row and recomputes the total from scratch as price times
	 * quantity, e.g. rows priced "12.5"×2 and "3"×1 give 28.0. When checked, shopIdList is rebuilt
	 * as indexes 0..n-1; when unchecked, it stays empty. A price string that is not a number makes
	 * parseDouble throw.
	 */
	public void sellectAll() {
		adapter.shopIdList.clear();
		for (int i = 0; i < shopList.size(); i++) {
			shopList.get(i).setSelect(select_all.isChecked());
		}
		double price = 0.0;
		if (select_all.isChecked()) {
			for (int i = 0; i < shopList.size(); i++) {
				price += Double.parseDouble(shopList.get(i).getShopBuyPrice())
						* shopList.get(i).getShopNum();
				adapter.checkList.set(i, select_all.isChecked());
				adapter.shopIdList.add(i);
			}
		} else {
			for (int i = 0; i < shopList.size(); i++)
				adapter.checkList.set(i, select_all.isChecked());
		}

		all_price.setText(Html.fromHtml("RMB<font color=\"#ff0000\">" + price
				+ "</font>元"));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Splits the rows by adapter.checkList. Unchecked rows are kept, while checked rows leave the
	 * list and their id and goods id are joined with trailing commas that are stripped later, e.g.
	 * ids 3 and 7 give "3,7". The kept rows all return unchecked, and the total shows zero.
	 */
	public void settlementDelete() {
		all_price.setText(Html.fromHtml("RMB<font color=\"#ff0000\">" + 0.0
				+ "</font>元"));
		String shopId = "";
		String goodsId = "";
		for (int i = 0; i < adapter.checkList.size(); i++) {
			if (adapter.checkList.get(i) == false) {
				shopListDel.add(shopList.get(i));
			} else {
				shopId += shopList.get(i).getId() + ",";
				goodsId += shopList.get(i).getShopId() + ",";
			}
		}
		shopList.clear();
		adapter.checkList.clear();
		adapter.shopIdList.clear();
		// checkList is rebuilt in step with shopList so that later index-based set calls stay in
		// range.
		for (int j = 0; j < shopListDel.size(); j++) {
			shopList.add(shopListDel.get(j));
			adapter.checkList.add(false);
		}
		// The order screen opens only if at least one row was checked.
		if (!shopId.equals("")) {
			Intent intent = new Intent(this, OrderListInfoActivity.class);
			intent.putExtra("goodsIds", goodsId.substring(0, goodsId.length() - 1));
			intent.putExtra("shopIds", shopId.substring(0, shopId.length() - 1));
			intent.putExtra("user_qd", user_qudou);
			startActivity(intent);
		}
		adapter.notifyDataSetChanged();
		shopListDel.clear();
		// With no rows left, the select-all box is cleared so it cannot stay ticked over an empty
		// cart.
		if (shopList.size() == 0) {
			select_all.setChecked(false);
		}
	}

	/**
	 * Sets every row's edit flag from isEditFinish and shows either the 完成 text or the edit
	 * drawable. In both modes it clears all selections, shopIdList and the total, and resets the
	 * settle button text, so no selection carries across modes.
	 */
	public void editFinish() {
		if (isEditFinish) {
			for (int i = 0; i < shopList.size(); i++)
				shopList.get(i).setEdit(true);
			edit_finish.setText("完成");
			edit_finish.setBackgroundColor(getResources().getColor(R.color.red));
		} else {
			for (int i = 0; i < shopList.size(); i++)
				shopList.get(i).setEdit(false);
			edit_finish.setBackgroundResource(R.drawable.shopping_edit);
			edit_finish.setText("");
		}
		all_price.setVisibility(View.VISIBLE);
		text_price.setVisibility(View.VISIBLE);
		settlement_delete.setText("结算");
		select_all.setChecked(false);
		for (int i = 0; i < shopList.size(); i++) {
			shopList.get(i).setSelect(select_all.isChecked());
			adapter.checkList.set(i, select_all.isChecked());
			adapter.shopIdList.clear();
		}
		adapter.notifyDataSetChanged();
		all_price.setText(Html.fromHtml("RMB<font color=\"#ff0000\">" + 0.0
				+ "</font>元"));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.edit_finish:
			editFinish();
			isEditFinish = !isEditFinish;
			break;
		case R.id.select_all:
			// The list stays empty until getData fills it and builds the adapter right after. This
			// guard therefore also keeps sellectAll from running on the empty adapter.
			if (shopList.size() == 0) {
				select_all.setChecked(false);
				break;
			}

			sellectAll();
			break;
		case R.id.settlement_delete:
			settlementDelete();
			break;
		default:

			break;
		}
	}
	
	/**
	 * Message 0 carries the response string to getData, 1 opens a cancelable progress dialog, 2
	 * closes it, and 6 is forwarded as 2.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				getData((String) msg.obj);
				break;
			case 6:
				handler.sendEmptyMessage(2);
				break;
			case 1:
				cyberGoUtil.startProgressDialogCancel("正在加载网络");
				break;
			case 2:
				cyberGoUtil.stopProgressDialog();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Sends the cart POST with only user_id; the response returns through handler. If requestPost
	 * throws, message 2 is queued after message 1, so the dialog opened a moment earlier is closed
	 * again.
	 */
	private void httpRequest(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id",CyberGoCanst.userId+"");
		handler.sendEmptyMessage(1);
		try {
			HttpSendMothod.requestPost(getResources().getString(R.string.request_url)+"/service!myShoppingCart.do", handler, params);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}
	
	/**
	 * The message field holds a JSON string that is parsed a second time for user_q_score and
	 * list. Each list item becomes an unselected ShopBean whose image URL is request_url plus
	 * goodsThumbnail and whose weight gets a kg suffix. Rows are appended to shopList rather than
	 * replacing it. A JSONException closes the dialog without rebinding the adapter.
	 */
	public void getData(String jsonStr) {

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String messagee = jsonObject.getString("message");
			JSONObject jsonObjectTwo = new JSONObject(messagee);
			user_qudou = jsonObjectTwo.getString("user_q_score");
			String list = jsonObjectTwo.getString("list");
			JSONArray array = new JSONArray(list);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				ShopBean bean = new ShopBean();
				bean.setShopImgUrl(getResources().getString(R.string.request_url)+object.getString("goodsThumbnail"));
				bean.setId(object.getString("id"));
				bean.setShopId(object.getString("goods_id"));
				bean.setShopName(object.getString("goodsName"));
				bean.setShopBuyPrice(object.getString("goodsPrice"));
				bean.setShopNum(object.getInt("goods_num"));
				bean.setShopIntroduction("");
				bean.setSelect(false);
				bean.setWeight(JsonUtil.json2Str(object, "goodsWeight")+"kg");
				bean.setPriceTitle(JsonUtil.json2Str(object, "priceTitle"));
				shopList.add(bean);
			}
			handler.sendEmptyMessage(2);
			adapter = new ShopCartAdapter(this, shopList,R.layout.shoping_cart_item, all_price,select_all);
			goods_listview.setAdapter(adapter);
		} catch (JSONException e) {
			handler.sendEmptyMessage(2);
			e.printStackTrace();
		}
		
	}
}
