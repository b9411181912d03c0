/*
 * Builds an order-confirmation screen: it loads the cart items named in the "shopIds" extra,
 * totals their price and weight, and then loads the user's delivery addresses. When the user picks
 * a delivery mode, it fetches postage and recomputes the total, optionally subtracting the
 * "user_qd" points. Cart and address requests share one Handler and are told apart only by the
 * string in flag, so each response is routed by whichever request was sent last. Submitting posts
 * the order; the server's order_no then drives an Alipay payment on a worker thread, whose result
 * comes back on mHandler.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.privorix.cybergo.adapter.OrderInfoListAdapter;
import app.privorix.cybergo.bean.AddressBean;
import app.privorix.cybergo.bean.ShopBean;
import app.privorix.cybergo.layout.MyListView;
import app.privorix.cybergo.layout.SildingFinishLayout;
import app.privorix.cybergo.listener.SildingListener;
import app.privorix.cybergo.net.HttpRequest;
import app.privorix.cybergo.net.HttpSendMothod;
import app.privorix.cybergo.pay.PayResult;
import app.privorix.cybergo.util.CollectionPraise;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.CyberGoUtil;
import app.privorix.cybergo.util.JsonUtil;
import app.privorix.cybergo.util.PayUtil;
import app.privorix.cybergo.util.TextUtil;

import com.alipay.sdk.app.PayTask;
import com.talrolor.go.jp.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListInfoActivity extends MyActivity {

	private static final int SDK_PAY_FLAG = 1;

	/**
	 * Names the last request sent through HttpSendMothod; a success message on handler is parsed
	 * according to this value.
	 */
	private String flag = "";
	private ImageView title_left;
	private ImageView title_right;
	private TextView titleCenter;
	private RelativeLayout order_address;
	private OrderInfoListAdapter adapter;
	private ImageView center_address;
	private TextView order_username;
	private TextView order_usernum;
	private TextView address_info;
	/**
	 * Selected delivery address; PayMoney treats an id of -1 as "no address chosen".
	 */
	private AddressBean bean = new AddressBean();
	/**
	 * Set only by onActivityResult to a one-element JSON array; while it is empty, getAddress
	 * falls back to the server's list and its default entry.
	 */
	private String addressStr = "";
	private MyListView goods_list;
	private TextView all_money;
	private TextView address_yb;
	private TextView textZL, youfei, textType, dataZL, textTS;
	private TextView djSongda, cnSongda;
	private ImageView pay_money;
	private List<ShopBean> list = new ArrayList<ShopBean>();
	private String order_no = "";
	private LinearLayout center_add;
	/**
	 * Formats weights to one decimal, e.g. 2.345 becomes "2.3".
	 */
	DecimalFormat df = new DecimalFormat("0.0");
	// 金额最多两位小数
	DecimalFormat mf = new DecimalFormat("0.##");
	/**
	 * Total parcel weight, summed as goods_num times the unrounded goodsWeight of each item.
	 */
	private float weight = 0;
	private CheckBox qudou_num;
	private RelativeLayout qudou_layout;
	/**
	 * Points the user may apply; it is normalized to "0" when absent and otherwise capped at the
	 * integer part of the order total.
	 */
	private String user_qd;
	/**
	 * Delivery mode: 0 = none chosen (blocks submission), 1 = djSongda (postage by price), 2 =
	 * cnSongda (postage by weight).
	 */
	private int typePS = 0;
	private CollectionPraise collectionPraise;
	private CyberGoUtil cyberGoUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_listinfo);
		collectionPraise = new CollectionPraise(this);
		cyberGoUtil = new CyberGoUtil(this);
		initView();
		httpGoodsList();
		setYF();
	}

	private Drawable drawableYes, drawableNo;

	/**
	 * Binds the delivery-mode views and shows zero postage until a mode is picked. It runs after
	 * httpGoodsList in onCreate; the request only queues its result, so these views are bound
	 * before any response is handled.
	 */
	public void setYF() {
		center_add = (LinearLayout) findViewById(R.id.center_add);
		textZL = (TextView) findViewById(R.id.textZL);
		dataZL = (TextView) findViewById(R.id.dataZL);
		textTS = (TextView) findViewById(R.id.textTS);
		textType = (TextView) findViewById(R.id.textType);
		djSongda = (TextView) findViewById(R.id.djSongda);
		cnSongda = (TextView) findViewById(R.id.cnSongda);
		youfei = (TextView) findViewById(R.id.youfei);

		drawableYes = getResources().getDrawable(R.drawable.select_yes);
		drawableNo = getResources().getDrawable(R.drawable.select_no);

		this.textZL.setText(getResources().getString(R.string.sy_orderlsitinfo_parcel_weight));
		this.textTS.setText(getResources().getString(R.string.sy_orderlsitinfo_parcel_weight_tips));
		this.djSongda.setText(getResources().getString(R.string.sy_orderlsitinfo_mail_tips));
		this.cnSongda.setText(getResources().getString(R.string.sy_orderlsitinfo_mail_china));
		this.textType.setText(getResources().getString(R.string.sy_orderlsitinfo_distribution_mode));
		this.youfei.setText(Html.fromHtml(getResources().getString(R.string.sy_orderlsitinfo_postage) + TextUtil.getPrice("0")));

		// Compound drawables are drawn only after their bounds are set; toNull and OnClick rely on
		// these bounds.
		drawableYes.setBounds(0, 0, drawableYes.getMinimumWidth(), drawableYes.getMinimumHeight());
		drawableNo.setBounds(0, 0, drawableNo.getMinimumWidth(),
				drawableNo.getMinimumHeight());
		this.djSongda.setOnClickListener(new OnClick());
		this.cnSongda.setOnClickListener(new OnClick());
	}

	/**
	 * Clears the chosen delivery mode so a stale postage figure cannot be paired with a new
	 * choice. typePS goes back to 0, which makes PayMoney ask for a mode again.
	 */
	private void toNull() {
		typePS = 0;
		this.youfei.setText(Html.fromHtml(getResources().getString(R.string.sy_orderlsitinfo_postage) + TextUtil.getPrice("0")));
		this.djSongda.setCompoundDrawables(null, null, drawableNo, null);
		this.cnSongda.setCompoundDrawables(null, null, drawableNo, null);
	}

	/**
	 * Requests postage from getPostage.do; the reply goes to result instead of to handler, so flag
	 * is neither read nor changed here.
	 */
	public void httpPost(String type, String parameter) {
		cyberGoUtil.startProgressDialog(getResources().getString(R.string.network));
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("parameter", parameter);
		HttpRequest.httpPost(result, getResources().getString(R.string.request_url) + "/service!getPostage.do",
				map);
	}

	HttpRequest.Result result = new HttpRequest.Result() {
		@Override
		public void successResult(String objStr) {
			getResult(objStr);
		}

		@Override
		public void loadResult(String objStr) {

		}

		@Override
		public void failResult(String objStr) {
			cyberGoUtil.stopProgressDialog();
			// 邮费没有算出: 取消所选的配送方式, 须重新选择
			toNull();
			Toast.makeText(OrderListInfoActivity.this,
					getResources().getString(R.string.sy_login_activity_request_faild), Toast.LENGTH_SHORT).show();
		}
	};

	
	/**
	 * Postage from the last getPostage reply; it stays 0 until a delivery mode succeeds, and it is
	 * added to money in every total and in the submitted order_sumprice.
	 */
	private float youf = 0;
	/**
	 * The reply holds a "message" string, which is itself JSON carrying postage_fee. After
	 * updating the postage line, this re-caps user_qd against the new total, e.g. 500 points with
	 * money 300 and postage 20.5 become "320".
	 */
	private void getResult(String objStr) {
		JSONObject sobjects = JsonUtil.str2Json(objStr);
		String data = JsonUtil.json2Str(sobjects, "message");
		sobjects = JsonUtil.str2Json(data);
		youf = Float.parseFloat(JsonUtil.json2Str(sobjects, "postage_fee"));
		this.youfei.setText(Html.fromHtml(getResources().getString(R.string.sy_orderlsitinfo_postage)
				+ TextUtil.getPrice(mf.format(youf))));
		user_qd = getIntent().getStringExtra("user_qd");
		if (user_qd == null || "0".equals(user_qd) || "null".equals(user_qd)) {
			user_qd = "0";
			this.qudou_num.setText(Html.fromHtml(getResources().getString(R.string.can_dikou) + TextUtil.getPrice("0")));
			this.qudou_layout.setVisibility(View.VISIBLE);
		} else {
			user_qd = Double.parseDouble(getIntent().getStringExtra("user_qd")) > (money + youf) ? (int) (money + youf)
					+ "" : getIntent().getStringExtra("user_qd");
			this.qudou_num.setText(Html.fromHtml(getResources().getString(R.string.can_dikou) + TextUtil.getPrice(user_qd)));
		}
		// The displayed total follows the checkbox as it stands now, so a points deduction already
		// ticked is kept after postage changes.
		if (qudou_num.isChecked()) {
			this.all_money.setText(Html.fromHtml(getResources().getString(R.string.sy_orderlistinfo_total) + TextUtil.getPrice(mf.format(money + youf - Double.parseDouble(user_qd)))));
		} else {
			this.all_money.setText(Html.fromHtml(getResources().getString(R.string.sy_orderlistinfo_total) + TextUtil.getPrice(mf.format(money + youf))));
		}
		cyberGoUtil.stopProgressDialog();
	}

	/**
	 * Binds the header, address and list views and attaches the click handlers; qudou_num must
	 * exist before getGoodsList or getResult reads its checked state.
	 */
	public void initView() {
		this.qudou_layout = (RelativeLayout) findViewById(R.id.qudou_layout);
		this.qudou_num = (CheckBox) findViewById(R.id.qudou_num);
		user_qd = getIntent().getStringExtra("user_qd");
		this.titleCenter = (TextView) findViewById(R.id.title_center);
		this.title_left = (ImageView) findViewById(R.id.title_left);
		this.title_right = (ImageView) findViewById(R.id.title_right);
		this.order_address = (RelativeLayout) findViewById(R.id.order_address);
		this.center_address = (ImageView) findViewById(R.id.center_address);
		this.order_username = (TextView) findViewById(R.id.order_username);
		this.order_usernum = (TextView) findViewById(R.id.order_usernum);
		this.address_info = (TextView) findViewById(R.id.address_info);
		this.all_money = (TextView) findViewById(R.id.all_money);
		this.address_yb = (TextView) findViewById(R.id.address_yb);
		this.pay_money = (ImageView) findViewById(R.id.pay_money);
		this.goods_list = (MyListView) findViewById(R.id.goods_list);
		this.title_right.setVisibility(View.INVISIBLE);
		this.order_address.setOnClickListener(new AddAddress());
		this.pay_money.setOnClickListener(new PayMoney());
		this.title_left.setOnClickListener(new Back());

		this.titleCenter.setText(getResources().getString(R.string.sy_orderlistinfo_confirm_order));
		// 滑动退出
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.promotionDetailSilding);
		mSildingFinishLayout.setOnSildingFinishListener(new SildingListener(this));
		// Passes the goods list as the touch view so the slide-to-finish layout can tell
		// horizontal swipes apart from list scrolling.
		mSildingFinishLayout.setTouchView(goods_list);
	}

	// what: 0 = request succeeded, 1 = show loading, 2 = hide loading, 6 = request failed
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case 6:
				// Turns a failed request into a hide-loading message, so the same path that closes
				// the dialog on success also closes it here.
				handler.sendEmptyMessage(2);
				break;
			case 1:
				cyberGoUtil.startProgressDialog(getResources().getString(R.string.sy_loading));
				break;
			case 2:
				cyberGoUtil.stopProgressDialog();
				break;
			case 0:
				// Only the latest flag is checked, so a response that arrives after another
				// request has replaced flag is parsed by the wrong method.
				if (flag.equals("httpRequestAddress")) {
					getAddress((String) message.obj);
				} else if (flag.equals("httpGoodsList")) {
					getGoodsList((String) message.obj);
				} else if (flag.equals("httpRequestOrder")) {
					sendOrder((String) message.obj);
				}
				break;
			case 25:
				cyberGoUtil.stopProgressDialog();
				// When points are applied and they cover money plus postage exactly, no payment is
				// needed, so the order status is changed to "2" directly; otherwise Alipay is
				// started.
				if (qudou_num.isChecked() && (money + youf) - Double.parseDouble(user_qd) == 0) {
					collectionPraise.changeOrderStatus(order_no, "2", handler);
				} else {
					pay();
				}
				break;
			case 23:
				// Opens the order list and closes this screen so the user cannot submit the same
				// order again.
				startActivity(new Intent(OrderListInfoActivity.this, MyOrderActiviry.class));
				finish();
				break;
			}
		}

	};

	/**
	 * Loads the user's addresses; it is called after the cart loads and again after
	 * AddressActivity returns.
	 */
	private void httpRequestAddress() {
		flag = "httpRequestAddress";
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", CyberGoCanst.userId + "");
		handler.sendEmptyMessage(1);
		try {
			HttpSendMothod.requestPost(getResources().getString(R.string.request_url) + "/service!goodsAddress.do",
					handler, params);
		} catch (Exception e) {
			// The request never started, so flag is cleared so that no later success message is
			// taken as an address reply.
			flag = "";
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Fetches the cart rows for the "shopIds" extra; the reply is parsed by getGoodsList, which
	 * then chains to httpRequestAddress.
	 */
	private void httpGoodsList() {
		flag = "httpGoodsList";
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", CyberGoCanst.userId + "");
		params.put("ids", getIntent().getStringExtra("shopIds"));
		handler.sendEmptyMessage(1);
		try {
			HttpSendMothod.requestPost(getResources().getString(R.string.request_url) + "/service!myShoppingCart.do",
					handler, params);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Posts the order; the goods_price and goods_num strings each end in a comma, and the
	 * substring calls drop it, e.g. "12.5,3.0," becomes "12.5,3.0".
	 */
	private void httpRequestOrder() {
		flag = "httpRequestOrder";
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", CyberGoCanst.userId + "");
		params.put("goods_id", getIntent().getStringExtra("goodsIds"));
		params.put("goods_price", goodsPrice.substring(0, goodsPrice.length() - 1));
		params.put("goods_num", goodsNum.substring(0, goodsNum.length() - 1));
		params.put("address_id", bean.getId() + "");
		params.put("order_type", String.valueOf(1));
		// With points applied, the submitted total is reduced by user_qd, e.g. money 100, postage
		// 10 and 30 points give "80".
		if (qudou_num.isChecked()) {
			params.put("user_q_score", user_qd);
			params.put("order_sumprice", mf.format(money + youf - Double.parseDouble(user_qd)));
		} else {
			params.put("user_q_score", "0");
			params.put("order_sumprice", mf.format(money + youf));
		}

		handler.sendEmptyMessage(1);
		try {
			HttpSendMothod.requestPost(getResources().getString(R.string.request_url) + "/service!addOrder.do",
					handler, params);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Reads the address reply. Without a returned address it shows the entry whose isdefault is 1;
	 * with addressStr set, every entry in that one-element array is shown. If a later entry
	 * matches too, it overwrites the earlier one.
	 */
	public void getAddress(String jsonStr) {
		bean = new AddressBean();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// Kept in addressList so AddAddress can pass the full list to AddressActivity.
			addressList = jsonObject.has("message") ? jsonObject.getString("message") : "[]";
			String message = addressStr.equals("") ? jsonObject.has("message") ? jsonObject
					.getString("message") : "[]"
					: addressStr;
			JSONArray array = new JSONArray(message);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				if (!addressStr.equals("") || object.getInt("isdefault") == 1) {
					bean.setId(object.getInt("id"));
					this.center_add.setVisibility(View.GONE);
					this.order_username.setText(object.has("username") ? object.getString("username") : "");
					this.order_usernum.setText(object.has("user_tel") ? object.getString("user_tel") : "");
					String country = getResources().getString(JsonUtil.json2Str(object, "country").equals("2") ? R.string.sy_china : R.string.sy_japan);
					String provinceName = JsonUtil.json2Str(object, "provinceName");
					this.address_info.setText(getResources().getString(R.string.sy_orderinfo_address)
							+ country + provinceName + object.getString("address"));
					this.address_yb.setText(getResources().getString(R.string.sy_orderinfo_postcode)
							+ (object.has("postcode") ? object.getString("postcode") : ""));
				}
			}
			// Clears the address when none was found or when its id appears in delId, e.g. id 12
			// with delId "12", since ",12," contains "12". The default delId "-1" never matches a
			// positive id.
			if (bean.getId() == -1 || ("," + bean.getId() + ",").indexOf(delId) >= 0) {
				bean = new AddressBean();
				bean.setId(-1);
				this.order_username.setText("");
				this.order_usernum.setText("");
				this.address_info.setText("");
				this.address_yb.setText("");
				this.center_address.setVisibility(View.VISIBLE);
			}
			handler.sendEmptyMessage(2);
		} catch (JSONException e) {
			handler.sendEmptyMessage(2);
			e.printStackTrace();
		}
	}

	/**
	 * On code "200" it keeps order_no from the nested message JSON for pay() and
	 * changeOrderStatus, then removes the ordered goods from the cart through collectionPraise.
	 */
	public void sendOrder(String str) {
		handler.sendEmptyMessage(2);
		try {
			JSONObject object = new JSONObject(str);
			String code = object.getString("code");
			String messages = object.getString("message");
			if (code.equals("200")) {
				object = new JSONObject(messages);
				order_no = object.getString("order_no");
				collectionPraise.deleteCart(getIntent().getStringExtra("goodsIds"), handler);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses message.list into ShopBeans and adds to money, weight, goodsNum and goodsPrice. These
	 * fields are only ever added to, so the method expects to run once per screen.
	 */
	public void getGoodsList(String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String messagee = jsonObject.has("message") ? jsonObject.getString("message") : "";
			JSONObject obj = JsonUtil.str2Json(messagee);
			messagee = JsonUtil.json2Str(obj, "list");

			JSONArray array = new JSONArray(messagee);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				ShopBean bean = new ShopBean();
				bean.setId(object.getString("id"));
				bean.setShopImgUrl(getResources().getString(R.string.request_url)
						+ object.getString("goodsThumbnail"));
				bean.setShopId(object.getString("goods_id"));
				bean.setShopName(object.getString("goodsName"));
				bean.setShopBuyPrice(object.getString("goodsPrice"));
				bean.setShopNum(object.getInt("goods_num"));
				bean.setShopIntroduction("");
				bean.setGoodsType(JsonUtil.json2Str(object, "priceTitle"));

				// The weight stored on each item for display is rounded to one decimal, e.g. 1.234
				// becomes "1.2"; the total weight below uses the unrounded value.
				float w = Float
						.parseFloat(df.format(Double
								.parseDouble(object.getString("goodsWeight"))));
				bean.setWeight(w + "");
				goodsNum += object.getInt("goods_num") + ",";
				goodsPrice += object.getDouble("goodsPrice") + ",";

				// Goods subtotal before postage and points; OnClick sends it as the postage
				// parameter for mode 1.
				money += object.getDouble("goodsPrice") * object.getInt("goods_num");

				weight += object.getInt("goods_num")
						* Double.parseDouble(object.getString("goodsWeight"));
				list.add(bean);
			}
			moneyW = money;
			user_qd = getIntent().getStringExtra("user_qd");
			if (user_qd == null || "0".equals(user_qd) || "null".equals(user_qd)) {
				user_qd = "0";
				this.qudou_num.setText(Html.fromHtml(getResources().getString(R.string.can_dikou) + TextUtil.getPrice("0")));
				this.qudou_layout.setVisibility(View.VISIBLE);
			} else {
				// Caps the points at the integer part of the current total; youf is usually 0 at
				// this point, so the cap is the goods subtotal.
				user_qd = Double.parseDouble(getIntent().getStringExtra("user_qd")) > (int) (money + youf) ? (int) (money + youf) + "" : getIntent().getStringExtra("user_qd");
				this.qudou_num.setText(Html.fromHtml(getResources().getString(R.string.can_dikou) + TextUtil.getPrice(user_qd)));
				// The listener is attached only when the user has points; with none, ticking the
				// box leaves the shown total unchanged.
				qudou_num.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							moneyW = money - Double.parseDouble(user_qd);
						} else {
							moneyW = money;
						}
						all_money.setText(Html.fromHtml(getResources().getString(R.string.sy_orderinfo_total) + TextUtil
								.getPrice(mf.format(moneyW + youf))));
					}
				});
			}

			// The weight notice in textTS is shown only for a total of 20 kg or more.
			if (weight < 20) {
				this.textTS.setVisibility(View.GONE);
			} else {
				this.textTS.setVisibility(View.VISIBLE);
			}
			this.dataZL.setText(df.format(weight) + "kg");
			this.all_money.setText(Html.fromHtml(getResources().getString(R.string.sy_orderinfo_total) + TextUtil.getPrice(mf.format(money))));
			// Address loading starts only after the cart is parsed; it overwrites flag, so the
			// cart reply has already been handled by then.
			httpRequestAddress();
			handler.sendEmptyMessage(2);
			adapter = new OrderInfoListAdapter(this, list, R.layout.shoping_list_item);
			this.goods_list.setAdapter(adapter);
		} catch (JSONException e) {
			handler.sendEmptyMessage(2);
			e.printStackTrace();
		}
	}

	/**
	 * Submission needs both an address and a delivery mode; the checks run in that order, so a
	 * missing address is reported first.
	 */
	public final class PayMoney implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (bean.getId() == -1) {
				showAlertDialog(getResources().getString(R.string.sy_orderinfo_choose_receiving_mode));
			} else if (typePS == 0) {
				showAlertDialog(getResources().getString(R.string.sy_orderinfo_choose_distribution_mode));
			} else {
				httpRequestOrder();
			}

		}
	}

	public final class Back implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			finish();
		}
	}

	/**
	 * Shared by both delivery-mode views: it resets the previous choice, ticks the tapped view and
	 * asks for postage using the subtotal (mode 1) or the weight (mode 2).
	 */
	public class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			toNull();
			((TextView) v).setCompoundDrawables(null, null, drawableYes, null);
			String parameter;
			if (v == djSongda) {
				typePS = 1;
				parameter = money + "";
			} else {
				typePS = 2;
				parameter = weight + "";
			}
			httpPost(typePS + "", parameter);
		}
	}

	public final class AddAddress implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(OrderListInfoActivity.this, AddressActivity.class);
			intent.putExtra("address", addressList);
			// The view id R.id.order_address serves as the request code, and onActivityResult
			// matches it.
			startActivityForResult(intent, R.id.order_address);
		}
	}

	/**
	 * addressList is the raw address JSON for AddressActivity; delId holds the ids removed there,
	 * and "-1" means none.
	 */
	private String addressList = "";
	private String goodsNum = "";
	private String goodsPrice = "";
	private double money = 0;
	private double moneyW = 0;
	private String delId = "-1";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case R.id.order_address:
			if (resultCode == RESULT_OK) {
				// The returned address is wrapped in brackets so getAddress can parse it as a JSON
				// array, like the server reply.
				addressStr = "[" + data.getStringExtra("address") + "]";
				delId = data.getStringExtra("delId");
				httpRequestAddress();
			}
		}
	}

	private void showAlertDialog(String message) {
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton("OK", null).create().show();
	}

	// 支付宝支付
	public void pay() {
		// The charged sum matches order_sumprice in httpRequestOrder, so Alipay bills what was
		// submitted.
		String sum = mf.format(money + youf);
		if (qudou_num.isChecked()) {
			sum = mf.format(money + youf - Double.parseDouble(user_qd));
		}
		String orderInfo = payUtil.getOrderInfo(getResources().getString(R.string.sy_cybergo),
				getResources().getString(R.string.sy_orderlistinfo_shopping), sum, order_no);
		String sign = payUtil.sign(orderInfo);
		try {
			// The signature is URL-encoded before being put in quotes in the payInfo string; if
			// the encoding fails, the raw signature is used.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ payUtil.getSignType();
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// PayTask.pay blocks until the Alipay flow ends, so it runs on payThread and
				// passes its result string to mHandler.
				PayTask alipay = new PayTask(OrderListInfoActivity.this);
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	private PayUtil payUtil = new PayUtil();

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// Status "9000" shows the success toast and marks the order with status "2";
				// "8000" only shows the waiting toast. Any other status opens the order list and
				// closes this screen, leaving the order unpaid.
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(
							OrderListInfoActivity.this,
							getResources().getString(R.string.sy_orderinfo_pay_success),
							Toast.LENGTH_SHORT).show();
					collectionPraise.changeOrderStatus(order_no, "2", handler);
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(OrderListInfoActivity.this,
							getResources().getString(R.string.sy_orderinfo_pay_wait),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							OrderListInfoActivity.this,
							getResources().getString(R.string.sy_orderinfo_pay_faild),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(OrderListInfoActivity.this,
							MyOrderActiviry.class);
					startActivity(intent);
					finish();
				}
				break;
			}
			default:
				break;
			}
		}
	};
}
