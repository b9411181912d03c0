/*
 * Builds the order confirmation screen for a single product. It reads the product, unit price,
 * quantity, weight and the user's point balance from the launching Intent, loads the user's
 * address list, and asks the server for postage once a delivery mode is picked. Shared fields
 * carry the running state: orderTotal is the goods subtotal less any point deduction, youf is the
 * postage (always added as a truncated int), typePS is the chosen mode and addressId is the chosen
 * address. One Handler serves both the address request and the order request, told apart by
 * isHttpRequestOrder. A server-confirmed order is either given status "2" directly when its price
 * is zero, or paid through Alipay on a worker thread with the outcome sent to mHandler.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.privorix.cybergo.bean.AddressBean;
import app.privorix.cybergo.layout.SildingFinishLayout;
import app.privorix.cybergo.listener.SildingListener;
import app.privorix.cybergo.net.HttpRequest;
import app.privorix.cybergo.net.HttpRequest.Result;
import app.privorix.cybergo.net.HttpSendMothod;
import app.privorix.cybergo.pay.PayResult;
import app.privorix.cybergo.util.CollectionPraise;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.CyberGoUtil;
import app.privorix.cybergo.util.JsonUtil;
import app.privorix.cybergo.util.MyActivityManager;
import app.privorix.cybergo.util.PayUtil;
import app.privorix.cybergo.util.TextUtil;

import com.alipay.sdk.app.PayTask;
import com.talrolor.go.jp.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoActivity extends MyActivity implements OnClickListener {
	private ImageView title_left, title_right, goods_img, shop_reduction,
			shop_add, center_address;
	private TextView title_center, order_username, order_usernum, address_info,
			order_name, goods_unitprice, goods_num, change_num, goods_all,
			order_total;
	private Button order_sure;

	private TextView address_yb;
	private LinearLayout center_add;
	private RelativeLayout qudou_layout;
	/**
	 * Holds the selected address id; getData shows the add-address icon while this id is -1.
	 */
	private AddressBean bean = new AddressBean();
	private RelativeLayout order_address;
	/**
	 * One address JSON object returned by AddressActivity, wrapped in brackets so getAddress can
	 * parse it as a one-element array; stays empty until an address is picked.
	 */
	private String dataStr = "";
	private double price = 0;
	/**
	 * Comma-delimited ids of addresses deleted in AddressActivity, matched in getAddress against
	 * the selected id.
	 */
	private String delId = "";
	/**
	 * -1 means no address is selected; submitting is refused in that state.
	 */
	private int addressId = -1;
	private String goodsInfo, orderTotal;
	private FinalBitmap finalBitmap;
	private CheckBox qudou_num;
	/**
	 * The point deduction as a string, capped to the payable amount before it is shown or sent;
	 * the strings "0" and "null" count as no points.
	 */
	private String user_qd;
	private CollectionPraise collectionPraise;
	private CyberGoUtil cyberGoUtil;
	/**
	 * Quantity from the "numbers" extra; it multiplies both the price and the weight.
	 */
	private int number;
	// 物流运费文本
	private TextView textZL, dataZL, textTS, textType, djSongda, cnSongda,
			youfei;
	// DecimalFormat 保留一位小数
	DecimalFormat df = new DecimalFormat("0.0");

	private TextView goodType;
	private TextView goodsweight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_info);
		collectionPraise = new CollectionPraise(this);
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		cyberGoUtil = new CyberGoUtil(this);
		finalBitmap = FinalBitmap.create(this.getApplicationContext());
		initView();
	}

	public void initView() {
		qudou_layout = (RelativeLayout) findViewById(R.id.qudou_layout);
		qudou_num = (CheckBox) findViewById(R.id.qudou_num);
		Intent intent = getIntent();
		user_qd = intent.getStringExtra("user_qd");
		// Integer.parseInt throws NumberFormatException if the "numbers" extra is missing or not
		// an integer, so the launching Activity must always supply it.
		number = Integer.parseInt(intent.getStringExtra("numbers"));
		center_add = (LinearLayout) findViewById(R.id.center_add);
		title_left = (ImageView) findViewById(R.id.title_left);
		title_right = (ImageView) findViewById(R.id.title_right);
		title_center = (TextView) findViewById(R.id.title_center);
		goodType = (TextView) findViewById(R.id.goodType);
		goodsweight = (TextView) findViewById(R.id.goodsweight);
		order_address = (RelativeLayout) findViewById(R.id.order_address);
		center_address = (ImageView) findViewById(R.id.center_address);
		order_username = (TextView) findViewById(R.id.order_username);
		order_usernum = (TextView) findViewById(R.id.order_usernum);
		address_info = (TextView) findViewById(R.id.address_info);
		order_name = (TextView) findViewById(R.id.order_name);
		goods_img = (ImageView) findViewById(R.id.goods_img);
		goods_unitprice = (TextView) findViewById(R.id.goods_unitprice);
		goods_num = (TextView) findViewById(R.id.goods_num);
		shop_reduction = (ImageView) findViewById(R.id.shop_reduction);
		shop_add = (ImageView) findViewById(R.id.shop_add);
		change_num = (TextView) findViewById(R.id.change_num);
		goods_all = (TextView) findViewById(R.id.goods_all);
		order_total = (TextView) findViewById(R.id.order_total);
		address_yb = (TextView) findViewById(R.id.address_yb);
		order_sure = (Button) findViewById(R.id.order_sure);
		// Must run after goodsweight is bound and number is parsed, because setYF writes the unit
		// weight and the total weight from both.
		setYF();
		// 返回键
		title_left.setImageDrawable(getResources().getDrawable(
				R.drawable.back));
		// 顶部文字
		title_center.setText(getResources().getString(
				R.string.sy_oderinfo_confirm_order));
		// 右边隐藏
		title_right.setVisibility(View.INVISIBLE);

		// 商品数量
		change_num.setText("1");
		// Shows the quantity from the Intent, while change_num above always starts at "1".
		goods_num.setText("+" + number);
		// 设置商品图片
		finalBitmap.display(goods_img, intent.getStringExtra("imageUrl"));
		// 商品名称
		order_name.setText(intent.getStringExtra("goodsName"));
		goodsInfo = intent.getStringExtra("goodsInfo");
		goods_unitprice.setText(Html.fromHtml(TextUtil.getPrice(intent
				.getStringExtra("goodsPrice"))));
		// Goods subtotal without postage; for example, a goodsPrice of "12.5" and number 2 give
		// "25.0".
		orderTotal = Double.parseDouble(intent.getStringExtra("goodsPrice"))
				* number + "";

		// 商品总价
		order_total.setText(Html.fromHtml(getResources().getString(
				R.string.sy_orderinfo_total)
				+ TextUtil.getPrice(orderTotal)));
		// The literal 1 and the unit price are shown here, not number or the subtotal.
		goods_all.setText(Html
				.fromHtml(getResources().getString(R.string.sy_orderinfo_all)
						+ 1
						+ getResources().getString(
								R.string.sy_orderinfo_all_total)
						+ TextUtil.getPrice(intent
								.getStringExtra("goodsPrice"))));
		price = Double.parseDouble(intent.getStringExtra("goodsPrice"));

		goodType.setText(intent.getStringExtra("selectName"));

		shop_reduction.setOnClickListener(this);
		shop_add.setOnClickListener(this);

		order_sure.setOnClickListener(this);
		title_left.setOnClickListener(this);
		order_address.setOnClickListener(new GetAddress());
		// Repeats the check from setYF on the total weight, overriding it: 7.0 kg × 3 = 21 shows
		// the tip even though 7.0 alone is below 20.
		if (weight * number<20) {
			textTS.setVisibility(View.GONE);
		}else {
			textTS.setVisibility(View.VISIBLE);
		}
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.promotionDetailSilding);
		mSildingFinishLayout
				.setOnSildingFinishListener(new SildingListener(this));

		// Only touches on the scroll view are used to detect the swipe that closes the screen.
		mSildingFinishLayout.setTouchView(findViewById(R.id.scrollView));

		user_qd = intent.getStringExtra("user_qd");

		if (user_qd != null && !"0".equals(user_qd) && !"null".equals(user_qd)) {
			// Caps the points at subtotal plus postage. youf is still 0 here, so with a subtotal
			// of "25.0" a balance of "40" becomes "25.0", while a balance of "10" stays "10".
			user_qd = Double.parseDouble(intent.getStringExtra("user_qd")) > Double
					.parseDouble(orderTotal)
					+ ((int) youf)
					? Double.parseDouble(orderTotal) + ((int) youf) + ""
					: intent.getStringExtra("user_qd");
			qudou_num.setText(Html.fromHtml(getResources().getString(
					R.string.can_dikou)
					+ TextUtil.getPrice(user_qd)));
			qudou_num
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Always recomputes from the Intent price, so checking and unchecking
							// never subtracts the deduction twice.
							if (isChecked) {
								orderTotal = Double.parseDouble(intent
										.getStringExtra("goodsPrice"))
										* number
										- Double.parseDouble(user_qd)
										+ "";
							} else {
								orderTotal = Double.parseDouble(intent
										.getStringExtra("goodsPrice"))
										* number + "";
							}

							// Postage is added only for display, as an int, so orderTotal itself
							// never includes it.
							order_total.setText(Html
									.fromHtml(getResources()
											.getString(
													R.string.sy_orderinfo_total)
											+ TextUtil
													.getPrice((Double.parseDouble(orderTotal)+ ((int) youf))
															+ "")));
						}
					});
		} else {
			// With no usable points the row still shows, with a deduction of 0.
			qudou_num.setText(Html.fromHtml(getResources().getString(
					R.string.can_dikou)
					+ TextUtil.getPrice("0")));
			qudou_layout.setVisibility(View.VISIBLE);
		}
		// Loads the address list; isHttpRequestOrder is cleared there so the reply goes to
		// getData.
		httpRequest();
	}

	// 设置运费
	public void setYF() {
		textZL = (TextView) findViewById(R.id.textZL);
		dataZL = (TextView) findViewById(R.id.dataZL);
		textTS = (TextView) findViewById(R.id.textTS);
		textType = (TextView) findViewById(R.id.textType);
		djSongda = (TextView) findViewById(R.id.djSongda);
		cnSongda = (TextView) findViewById(R.id.cnSongda);
		youfei = (TextView) findViewById(R.id.youfei);
		drawableYes = getResources().getDrawable(R.drawable.select_yes);
		drawableNo = getResources().getDrawable(R.drawable.select_no);
		textZL.setText(getResources().getString(
				R.string.sy_orderinfo_parcel_weight));

		// Rounds the weight to one decimal by formatting and reparsing, so "1.26" becomes 1.3f.
		weight = Float.parseFloat(df.format(Double.parseDouble(getIntent()
				.getStringExtra("weight"))));
		goodsweight.setText(weight + "kg");
		if (weight < 20) {
			textTS.setVisibility(View.GONE);
		}else {
			textTS.setVisibility(View.VISIBLE);
		}
		// Total weight, formatted again because the float product can carry noise: 1.3f × 3 shows
		// as "3.9kg".
		dataZL.setText(df.format(weight * number) + "kg");
		textTS.setText(getResources().getString(
				R.string.sy_orderinfo_parcel_weight_tips));
		djSongda.setText(getResources().getString(
				R.string.sy_orderinfo_mail_tips));
		cnSongda.setText(getResources().getString(
				R.string.sy_orderinfo_mail_china));
		textType.setText(getResources().getString(
				R.string.sy_orderinfo_distribution_mode));
		// Postage reads 0 until a delivery mode is chosen and the server answers.
		youfei.setText(Html.fromHtml(getResources().getString(
				R.string.sy_orderinfo_postage)
				+ TextUtil.getPrice("0")));
		// setCompoundDrawables draws nothing useful unless the drawable's bounds are set, so both
		// icons get their intrinsic minimum size once here.
		drawableYes.setBounds(0, 0, drawableYes.getMinimumWidth(),
				drawableYes.getMinimumHeight());
		drawableNo.setBounds(0, 0, drawableNo.getMinimumWidth(),
				drawableNo.getMinimumHeight());
		djSongda.setOnClickListener(new OnClick());
		cnSongda.setOnClickListener(new OnClick());

	}

	private Drawable drawableYes, drawableNo;
	private float weight;

	/**
	 * Clears the postage and the chosen mode and unticks both options, so a new pick always starts
	 * from zero.
	 */
	private void toNull() {
		youf = 0;
		typePS = 0;
		youfei.setText(Html.fromHtml(getResources().getString(
				R.string.sy_orderinfo_postage)
				+ TextUtil.getPrice("0")));
		djSongda.setCompoundDrawables(null, null, drawableNo, null);
		cnSongda.setCompoundDrawables(null, null, drawableNo, null);

	}

	/**
	 * Handles taps on the two delivery options: it ticks the tapped one, sets typePS to 1 for
	 * djSongda or 2 for cnSongda, and requests postage.
	 */
	public class OnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			toNull();

			((TextView) v).setCompoundDrawables(null, null, drawableYes, null);
			String parameter;
			if (v == djSongda) {
				typePS = 1;
				// For mode 1 the parameter is the price truncated before it is multiplied: "12.5"
				// × 2 sends "24".
				parameter = (int) Float.parseFloat(getIntent().getStringExtra(
						"goodsPrice"))
						* number + "";
			} else {
				typePS = 2;
				// For mode 2 the parameter is the one-decimal total weight, for example "3.9".
				parameter = df.format(weight * number) + "";

			}
			httpPost(typePS + "", parameter);
		}

	}

	/**
	 * Shows a progress dialog and posts the mode and parameter to getPostage; the reply reaches
	 * the result callback, which either applies it or just closes the dialog.
	 */
	public void httpPost(String type, String parameter) {
		cyberGoUtil
				.startProgressDialog(getResources().getString(R.string.network));
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("parameter", parameter);
		HttpRequest.httpPost(
				result,
				getResources().getString(R.string.request_url)
						+ "/service!getPostage.do", map);
	}

	/**
	 * successResult hands the body to getResult, which closes the dialog itself; failResult only
	 * closes it, leaving youf and the totals unchanged.
	 */
	Result result = new Result() {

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
		}
	};

	/**
	 * Postage from the last getPostage reply; it is cast to int every time it is added to a total.
	 */
	private float youf = 0;

	private void getResult(String objStr) {
		JSONObject jsonObj = JsonUtil.str2Json(objStr);
		String message = JsonUtil.json2Str(jsonObj, "message");
		// The "message" field is itself a JSON string and must be parsed a second time to reach
		// postage_fee.
		jsonObj = JsonUtil.str2Json(message);
		youf = Float.parseFloat(JsonUtil.json2Str(jsonObj, "postage_fee"));
		Intent intent = getIntent();
		user_qd = intent.getStringExtra("user_qd");
		if (user_qd != null && !"0".equals(user_qd) && !"null".equals(user_qd)) {
			qudou_layout.setVisibility(View.VISIBLE);
			// 文本关联当前用户的抵扣积分
			user_qd = Double.parseDouble(intent.getStringExtra("user_qd")) > (int) Float
					.parseFloat(intent.getStringExtra("goodsPrice")) * number
					+ ((int) youf)
					? (int) Float.parseFloat(intent
					.getStringExtra("goodsPrice")) * number
					+ ((int) youf)
					+ ""
					: intent.getStringExtra("user_qd");

			qudou_num.setText(Html.fromHtml(getResources().getString(
					R.string.can_dikou)
					+ TextUtil.getPrice(user_qd)));
			// Only a ticked deduction changes orderTotal here; an unticked one leaves the stored
			// subtotal as it was.
			if (qudou_num.isChecked()) {
				orderTotal = Double.parseDouble(intent
						.getStringExtra("goodsPrice"))
						* number
						- Double.parseDouble(user_qd) + "";
			}

		} else {
			qudou_layout.setVisibility(View.VISIBLE);
		}
		// 运费文本
		youfei.setText(Html.fromHtml(getResources().getString(
				R.string.sy_orderinfo_postage)
				+ TextUtil.getPrice(((int) youf) + "")));
		// Shown total is orderTotal plus the int postage, for example 25.0 + 8 = 33.0.
		order_total.setText(Html.fromHtml(getResources().getString(
				R.string.sy_orderinfo_total)
				+ TextUtil
						.getPrice((Double.parseDouble(orderTotal)
								+ ((int) youf) + ""))));
		cyberGoUtil.stopProgressDialog();
	}

	// 获取地址信息
	private void httpRequest() {
		// Routes the next message 0 on handler to getData instead of sendOrder; it must be set
		// before the request goes out.
		isHttpRequestOrder = false;
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", CyberGoCanst.userId + "");
		// Message 1 shows the cancelable loading dialog before the request starts.
		handler.sendEmptyMessage(1);
		try {
			HttpSendMothod
					.requestPost(
							getResources().getString(R.string.request_url)
									+ "/service!goodsAddress.do", handler,
							params);
		} catch (Exception e) {

			e.printStackTrace();
			// If sending throws, message 2 closes the dialog that was just opened.
			handler.sendEmptyMessage(2);
		}

	}

	// 当前请求是否为下单请求
	private boolean isHttpRequestOrder = true;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (isHttpRequestOrder) {
					// Closes the dialog before parsing the order reply, because sendOrder may
					// start payment or a status change.
					handler.sendEmptyMessage(2);
					sendOrder((String) msg.obj);
				} else {
					getData((String) msg.obj);
				}

				break;
			case 1:
				cyberGoUtil.startProgressDialogCancel(getResources().getString(
						R.string.sy_loading));
				break;
			case 2:
				cyberGoUtil.stopProgressDialog();
				break;
			case 6:
				handler.sendEmptyMessage(2);
				break;

			case 23:
				goDetial();
				finish();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Acts only when code is "200". An order_price of exactly 0 skips payment and sets status "2";
	 * any other price goes to pay(). Other codes and parse errors change nothing on screen.
	 */
	public void sendOrder(String jsonStr) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonStr);

			String code = jsonObject.getString("code");
			String messages = jsonObject.getString("message");
			if (code.equals("200")) {//后台返回成功
				JSONObject message = new JSONObject(messages);
				// Stored so pay() and the payment result can refer to the same order.
				order_no = message.getString("order_no");
				if (message.getDouble("order_price") == 0) {
					collectionPraise.changeOrderStatus(order_no, "2", handler);
				} else {
					pay();
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens AddressActivity with the raw address-list string from the last getData call; the
	 * request code is the view id, which onActivityResult checks.
	 */
	public class GetAddress implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(OrderInfoActivity.this,
					AddressActivity.class);
			intent.putExtra("address", message);
			startActivityForResult(intent, R.id.order_address);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == R.id.order_address) {
			if (resultCode == RESULT_OK) {
				// Only RESULT_OK is handled; the picked address is kept and the list is reloaded
				// so getData can apply it.
				dataStr = "[" + data.getStringExtra("address") + "]";
				delId = data.getStringExtra("delId");
				httpRequest();
			}

		}
	}

	/**
	 * Shows the address from a JSON array and records its id; with several entries the last one
	 * wins. Missing username, tel or postcode show as empty, but missing "id" or "address" throws
	 * and ends parsing.
	 */
	public void getAddress(String jsonStr) {
		JSONArray jsonArray;
		try {

			jsonArray = new JSONArray(jsonStr);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				bean.setId(jsonObject.getInt("id"));
				addressId = jsonObject.getInt("id");
				center_address.setVisibility(View.GONE);

				// 隐藏加号按钮
				center_add.setVisibility(View.GONE);
				String username = jsonObject.has("username") ? jsonObject
						.getString("username") : "";
				order_username.setText(username);
				String usernum = jsonObject.has("user_tel") ? jsonObject
						.getString("user_tel") : "";
				order_usernum.setText(usernum);
				String country = "";
				// Country "2" shows the China label; any other value, including a missing field,
				// shows the Japan label.
				if (JsonUtil.json2Str(jsonObject, "country").equals("2")) {
					country = getResources().getString(R.string.sy_china);
				} else {
					country = getResources().getString(R.string.sy_japan);
				}
				String provinceName = JsonUtil
						.json2Str(jsonObject, "provinceName");
				address_info.setText(getResources().getString(
						R.string.sy_orderinfo_address)
						+ country
						+ provinceName
						+ jsonObject.getString("address"));

				String postcode = jsonObject.has("postcode") ? jsonObject
						.getString("postcode") : "";
				address_yb.setText(getResources().getString(
						R.string.sy_orderinfo_postcode)
						+ postcode);

			}

			// delId 是删除的地址 id 列表(",1,12,"), 选中的地址在其中才清掉
			if (delId.indexOf("," + addressId + ",") >= 0) {
				addressId = -1;
				order_username.setText("");
				order_usernum.setText("");
				address_info.setText("");
				address_yb.setText("");
				center_address.setVisibility(View.VISIBLE);
				center_add.setVisibility(View.VISIBLE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	String message = "";

	/**
	 * Keeps the raw "message" for GetAddress, checks that it parses as an address array, then
	 * reapplies any picked address before closing the dialog.
	 */
	public void getData(String jsonStr) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonStr);
			message = jsonObject.getString("message");
			JSONArray jsonArray = new JSONArray(message);
			// 每条地址都须含有 isdefault 字段，否则按解析失败处理
			for (int i = 0; i < jsonArray.length(); i++) {
				// getInt throws JSONException when an entry lacks isdefault, which skips
				// getAddress and only closes the dialog.
				jsonArray.getJSONObject(i).getInt("isdefault");
			}
			// Shows the add-address icon while no address id is held.
			if (bean.getId() == -1) {
				center_address.setVisibility(View.VISIBLE);
			}
			if (!dataStr.equals("")) {
				getAddress(dataStr);
			}

			handler.sendEmptyMessage(2);

		} catch (JSONException e) {
			handler.sendEmptyMessage(2);
			e.printStackTrace();
		}
	}

	/**
	 * Posts the order using the quantity string straight from the Intent, the unit price held in
	 * price and the chosen address id, after setting the flag so the reply reaches sendOrder.
	 */
	private void httpRequestOrder() {
		isHttpRequestOrder = true;
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", CyberGoCanst.userId + "");
		params.put("goods_id", getIntent().getStringExtra("id"));
		params.put("goods_price", price + "");
		params.put("goods_num", getIntent().getStringExtra("numbers"));
		params.put("address_id", addressId + "");
		params.put("order_type", "1");
		// Sum sent to the server: subtotal plus the int postage, less the points if ticked, for
		// example 25.0 + 8 − 10 = 23.0.
		double money = Double.parseDouble(getIntent().getStringExtra(
				"goodsPrice"))
				* number + ((int) youf);
		if (qudou_num.isChecked()) {
			params.put("user_q_score", user_qd);
			money = money - Double.parseDouble(user_qd);
		} else {
			params.put("user_q_score", "0");
		}
		params.put("order_sumprice", money + "");
		handler.sendEmptyMessage(1);
		try {
			HttpSendMothod
					.requestPost(
							getResources().getString(R.string.request_url)
									+ "/service!addOrder.do", handler, params);
		} catch (Exception e) {

			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}

	}

	/**
	 * Simple message box with a single OK button that only dismisses it.
	 */
	private void showAlertDialog(String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(
				OrderInfoActivity.this).setMessage(message)
				.setPositiveButton("OK", null).create();
		alertDialog.show();
	}

	/**
	 * Submitting checks the address first and then the delivery mode, and shows one prompt at a
	 * time before sending.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.order_sure:
			if (addressId == -1) {
				showAlertDialog(getResources().getString(
						R.string.sy_orderinfo_choose_receiving_mode));
				break;
			}
			// typePS is 0 until a delivery option is tapped, and toNull resets it to 0 on every
			// tap before the new value is set.
			if (typePS == 0) {
				showAlertDialog(getResources().getString(
						R.string.sy_orderinfo_choose_distribution_mode));
				break;
			}
			httpRequestOrder();
			break;

		default:
			break;
		}

	}

	private int typePS = 0;

	/**
	 * Opens the user's order list; callers finish this screen right after.
	 */
	public void goDetial() {
		Intent intent = new Intent(this, MyOrderActiviry.class);
		startActivity(intent);
	}

	/**
	 * The what value mHandler expects from the payment thread.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private PayUtil payUtil = new PayUtil();
	private String order_no;

	/**
	 * Builds the signed Alipay order string for orderTotal plus the int postage and runs PayTask
	 * on a new thread, because pay() blocks until the user finishes; the result string comes back
	 * to mHandler.
	 */
	public void pay() {

		String orderInfo = payUtil.getOrderInfo(getIntent().getStringExtra(
				"goodsName"), goodsInfo, Double.parseDouble(orderTotal)
				+ ((int) youf) + "", order_no);

		String sign = payUtil.sign(orderInfo);
		try {
			// The signature is URL-encoded as UTF-8 before being quoted into payInfo; if encoding
			// fails, the raw signature is used.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Final form: orderInfo&sign="<encoded sign>"& followed by the sign-type part from
		// PayUtil.
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ payUtil.getSignType();

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(OrderInfoActivity.this);
				String result = alipay.pay(payInfo);

				// Posts the raw result string to the main-thread handler, because this run method
				// is off the UI thread.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 在子线程中调用支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(
							OrderInfoActivity.this,
							getResources().getString(
									R.string.sy_orderinfo_pay_success),
							Toast.LENGTH_SHORT).show();

					collectionPraise.changeOrderStatus(order_no, "2", handler);

				} else {
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(
								OrderInfoActivity.this,
								getResources().getString(
										R.string.sy_orderinfo_pay_wait),
								Toast.LENGTH_SHORT).show();
					} else {

						// 支付失败
						Toast.makeText(
								OrderInfoActivity.this,
								getResources().getString(
										R.string.sy_orderinfo_pay_faild),
								Toast.LENGTH_SHORT).show();
						goDetial();
						finish();
					}
				}
				break;
			default:
				break;
			}
		};
	};
}
