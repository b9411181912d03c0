/*
 * Runs the checkout screen for renting devices. It builds a rental total from the Intent extras
 * and asks the server for postage. The user can apply one code that deducts rental days and can
 * tick a qudou checkbox that lowers the amount due. The order is then submitted, and the app
 * either marks it paid directly when nothing is owed or runs an Alipay PayTask on a background
 * thread. Network replies come back through `handler` and payment results through `mHandler`, and
 * both share the price fields `allPrice`, `youf` and `sumPrice` and the `isFinish`/`isSubmit`
 * flags.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiPayActivity extends MyActivity {
	private TextView wifiNum, yjText, phone, sendType, youfei, address;
	private TextView wifiPayPrice, wifiPayApplyDays, wifiPayAllPrice, title_center, wifiPayDeducteDays;
	private TextView wifiPayPayDays;
	private Button wifiPayEditBtn, wifiPayBtn;
	private EditText wifiPayEdit;
	private ImageView title_left, title_right;
	private ImageView wifiPayImg;
	private LinearLayout editLayout;
	private FinalBitmap fp;
	private CyberGoUtil cyberGoUtil;
	private String wifiPrice, wifiDays, wifiImgUrl;
	/**
	 * isFinish blocks both buttons while a request is in flight; isSubmit tells handler case 0
	 * whether a reply belongs to the order submission or to the code lookup.
	 */
	private boolean isFinish, isSubmit;
	private CollectionPraise collectionPraise;
	/**
	 * days is total device-days (number × per-unit days); day is what is left to pay for after a
	 * code deduction, and submitOrder sends it as mifi_days.
	 */
	private int days, day;
	private String number, order_no;
	private Map<String, String> params;
	private double allPrice; // wifi租金总价格
	private RelativeLayout DeducteRelative;
	private TextView name;
	private int yajin = 0;
	private TextView addressText;
	/**
	 * Amount due after postage and any qudou deduction; zero makes getOrderData skip the payment
	 * step.
	 */
	private double sumPrice = 0;
	private CheckBox qudouCheck;
	private RelativeLayout qudoulayout;

	/**
	 * Receives the postage reply that httpPost requests.
	 */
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
			// Message 6 shows the network error toast, stops the dialog and sets isFinish back to
			// true.
			handler.sendEmptyMessage(6);
			// 邮费没有算出: 显示不含邮费的总价
			handler.sendMessage(handler.obtainMessage(PAYALLPRICCE, (int) sumPrice));
		}
	};
	/**
	 * Daily price for all units together, so it is divided by number to get the per-unit rate.
	 */
	private double price;
	/**
	 * qudou balance read from the currentQd extra in getResult; youf is postage, forced to 0 for
	 * pickup.
	 */
	private int qudou = 0;
	private float youf = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_pay);
		init();
		initViews();
	}

	private void initViews() {
		qudoulayout = (RelativeLayout) findViewById(R.id.qudoulayout);
		wifiNum = (TextView) findViewById(R.id.wifiNum);
		yjText = (TextView) findViewById(R.id.yajin);
		phone = (TextView) findViewById(R.id.phone);
		sendType = (TextView) findViewById(R.id.sendType);
		youfei = (TextView) findViewById(R.id.youfei);
		address = (TextView) findViewById(R.id.address);
		wifiPayEdit = (EditText) findViewById(R.id.wifiPayEdit);
		wifiPayPrice = (TextView) findViewById(R.id.wifiPayPrice);
		wifiPayApplyDays = (TextView) findViewById(R.id.wifiPayApplyDays);
		wifiPayAllPrice = (TextView) findViewById(R.id.wifiPayAllPrice);
		title_center = (TextView) findViewById(R.id.title_center);
		wifiPayDeducteDays = (TextView) findViewById(R.id.wifiPayDeducteDays);
		wifiPayPayDays = (TextView) findViewById(R.id.wifiPayPayDays);
		title_left = (ImageView) findViewById(R.id.title_left);
		title_right = (ImageView) findViewById(R.id.title_right);
		wifiPayImg = (ImageView) findViewById(R.id.wifiPayImg);
		wifiPayEditBtn = (Button) findViewById(R.id.wifiPayEditBtn);
		wifiPayBtn = (Button) findViewById(R.id.wifiPayBtn);
		editLayout = (LinearLayout) findViewById(R.id.editLayout);
		DeducteRelative = (RelativeLayout) findViewById(R.id.DeducteRelative);
		name = (TextView) findViewById(R.id.name);
		qudouCheck = (CheckBox) findViewById(R.id.qudouButton);

		title_right.setVisibility(View.INVISIBLE);
		addressText = (TextView) findViewById(R.id.address_text);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.wifiPaySilding);
		mSildingFinishLayout
				.setOnSildingFinishListener(new SildingListener(this));
		mSildingFinishLayout.setTouchView(mSildingFinishLayout);

		phone.setText(this.getIntent().getStringExtra("phone"));
		sendType.setText(this.getIntent().getStringExtra("sendType"));
		address.setText(this.getIntent().getStringExtra("address"));
		// Relies on init having already run, since wifiPrice and wifiDays are set there; a missing
		// or non-numeric extra throws here.
		price = Double.valueOf(wifiPrice);
		days = Integer.valueOf(wifiDays);
		day = days;
		yajin = Integer.parseInt(getIntent().getStringExtra("yajin"));

		yjText.setText(Html.fromHtml(TextUtil
				.getPrice(String.valueOf(yajin))));

		name.setText(getIntent().getStringExtra("name"));

		// Example: price 40, number 2, days 6, yajin 100 gives 40/2*6+100 = 220.
		allPrice = price / Integer.parseInt(number) * days
				+ yajin;// 租金总价格
		sumPrice = allPrice;// 邮费算出前的总价, 不是0(0表示不用付款)

		title_center.setText(R.string.wifiPayTitle);
		wifiPayPrice
				.setText(Html.fromHtml(TextUtil
						.getPrice(String.valueOf(
								(int) (price / Integer.parseInt(number)))) + "/天"));
		// Shows per-unit days again, e.g. 6 device-days / 2 units = 3.
		wifiPayApplyDays.setText(Integer.parseInt(wifiDays)
				/ Integer.parseInt(number) + "天");
		wifiNum.setText(number + "台");

		fp.display(wifiPayImg, wifiImgUrl);
		// Postage is first requested for the full device-day count; requestFinish asks again after
		// a deduction.
		httpPost(wifiDays); // 计算邮费

		ClickListener cl = new ClickListener();
		title_left.setOnClickListener(cl);
		wifiPayEditBtn.setOnClickListener(cl);
		wifiPayBtn.setOnClickListener(cl);
		qudouCheck.setOnClickListener(cl);
		wifiPayEdit.addTextChangedListener(new EditChangedListener());
	}

	public void httpPost(String days) {
		cyberGoUtil.startProgressDialog(getResources()
				.getString(R.string.network));
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "3");
		map.put("parameter", days);
		HttpRequest.httpPost(result, getResources()
				.getString(R.string.request_url) + "/service!getPostage.do",
				map);
	}

	private void getResult(String objStr) {
		// The postage_fee field holds a JSON string that itself contains postage_fee, so it is
		// parsed twice.
		String message = JsonUtil.json2Str(JsonUtil.str2Json(objStr), "postage_fee");
		JSONObject msgObject = JsonUtil.str2Json(message);

		// Pickup is detected by comparing the sendType extra with a localized string, so that
		// extra must be non-null.
		if (getIntent().getStringExtra("sendType")
				.equals(getResources().getString(R.string.sy_promotionwifiapply_pickup))) {
			youf = 0;
			address.setVisibility(View.GONE);
			addressText.setVisibility(View.GONE);
		} else {
			youf = Float.parseFloat(JsonUtil.json2Str(msgObject, "postage_fee"));
		}
		// A missing currentQd extra counts as 0.
		qudou = Integer.parseInt(getIntent().getStringExtra("currentQd") == null ? "0"
				: getIntent().getStringExtra("currentQd"));

		if(qudou <= 0){
			qudoulayout.setVisibility(View.VISIBLE);
		}
		
		youfei.setText(Html.fromHtml(TextUtil.getPrice(JsonUtil.json2Str(msgObject,
				"postage_fee"))));

		sumPrice = allPrice + youf;
		// The checkbox label shows the smaller of qudou and the total, e.g. qudou 50 against 230
		// shows 50, and qudou 300 shows 230.
		if (allPrice + youf > qudou) {
			qudouCheck.setText(Html.fromHtml(getResources().getString(
					R.string.sy_wifipay_can_deductible)
					+ TextUtil.getPrice(qudou + "")));
		} else {
			qudouCheck.setText(Html.fromHtml(getResources().getString(
					R.string.sy_wifipay_can_deductible)
					+ TextUtil.getPrice(allPrice + youf + "")));
		}
		wifiPayAllPrice.setText(Html.fromHtml(getResources().getString(
				R.string.sy_total)
				+ TextUtil.getPrice((int) sumPrice + "")));

		cyberGoUtil.stopProgressDialog();
	}

	private void init() {
		// Starts true so the buttons work before any request is made.
		isFinish = true;
		Intent intent = getIntent();
		fp = FinalBitmap.create(this);
		cyberGoUtil = new CyberGoUtil(this);
		collectionPraise = new CollectionPraise(this);
		number = intent.getStringExtra("number");
		// Stores total device-days as a string, e.g. number "2" and wifiDays "3" give "6".
		wifiDays = String.valueOf(Integer.parseInt(number)
				* Integer.parseInt((intent.getStringExtra("wifiDays"))));
		wifiPrice = intent.getStringExtra("wifiPrice");
		wifiImgUrl = intent.getStringExtra("wifiImgUrl");
		// Reused by the code lookup and by the order submission, and cleared after each post.
		params = new HashMap<String, String>();
	}

	/**
	 * Looks up the entered code. An empty field re-enables the buttons and shows a toast.
	 * Otherwise message 1 shows the dialog and the reply reaches requestFinish through case 0 with
	 * isSubmit false.
	 */
	private void requestDate() {
		isFinish = false;
		isSubmit = false;
		String str = wifiPayEdit.getText().toString().trim();
		if (str.equals("")) {
			isFinish = true;
			Toast.makeText(getApplicationContext(),
					getResources()
							.getString(R.string.sy_wifipay_dedectible_code),
					Toast.LENGTH_LONG).show();
		} else {
			params.put("coupon_type", "1");
			params.put("sequence_no", str);

			handler.sendEmptyMessage(1);
			try {
				HttpSendMothod.requestPost(
						getResources().getString(R.string.request_url)
								+ "/service!couponinfo.do", handler, params);
			} catch (Exception e) {
				handler.sendEmptyMessage(2);
				e.printStackTrace();
			}
			params.clear();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (isSubmit == true) {
					getOrderData((String) msg.obj);
				} else {
					requestFinish((String) msg.obj);
				}
				break;
			case 6:
				isFinish = true;
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.sy_wifipay_internet_error),
						Toast.LENGTH_LONG).show();
				cyberGoUtil.stopProgressDialog();
				break;

			case 1:
				cyberGoUtil.startProgressDialog(getResources().getString(
						R.string.sy_loading));
				break;
			case 2:
				cyberGoUtil.stopProgressDialog();
				break;
			case 23:
				getOrderStatus((String) msg.obj);
				break;
			case PAYALLPRICCE:
				// obj is turned into a string and parsed back so the Integer can be compared with
				// qudou.
				if (Double.parseDouble(msg.obj + "") > qudou) {
					qudouCheck.setText(Html.fromHtml(getResources().getString(
							R.string.sy_wifipay_can_deductible)
							+ TextUtil.getPrice(qudou + "")));
				} else {
					qudouCheck.setText(Html.fromHtml(getResources().getString(
							R.string.sy_wifipay_can_deductible)
							+ TextUtil.getPrice(msg.obj + "")));
				}
				wifiPayAllPrice
						.setText(Html.fromHtml(getResources().getString(
								R.string.sy_total)
								+ TextUtil.getPrice(msg.obj + "")));
				break;
			}
		};
	};

	/**
	 * Applies a code reply: sn_value is subtracted from days and floored at 0. Example: days 6,
	 * sn_value 2 leaves 4, so allPrice = 4*40/2+100 = 180; sn_value 8 leaves 0, so allPrice is
	 * yajin only.
	 */
	private void requestFinish(String str) {
		isFinish = true;
		try {
			JSONObject messageJson = new JSONObject(str);
			int code = messageJson.getInt("code");
			if (code == 200) {
				String message = messageJson
						.getString("message");
				JSONObject snJson = new JSONObject(message);
				int DeducteDays = snJson.getInt("sn_value");
				int tempDays = days - DeducteDays;
				if (tempDays < 0) {
					tempDays = 0;
				}
				day = tempDays;
				allPrice = tempDays * price / Integer.parseInt(number) + yajin;
				// 抵扣后的总价(重算邮费时getResult再更新)
				sumPrice = allPrice + youf;
				wifiPayDeducteDays.setText(DeducteDays + "天");
				wifiPayPayDays.setText(tempDays + "天");

				// Postage is re-requested only when days remain, and getResult then recomputes
				// sumPrice from the new allPrice.
				if (tempDays > 0) {
					httpPost(tempDays + "");
				}

				// Shows the deduction row and hides the code input, so only one code can be
				// applied.
				DeducteRelative.setVisibility(View.VISIBLE);
				editLayout.setVisibility(View.GONE);
				handler.sendMessage(handler.obtainMessage(PAYALLPRICCE,
						(int) allPrice + (int) youf));
			} else {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.sy_wifipay_deductible_tips),
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Stops the dialog on every path, including a JSON failure.
		handler.sendEmptyMessage(2);
	}

	/**
	 * Sends the order. When the qudou box is ticked, user_q_score is qudou while something is
	 * still owed, and (int) allPrice once sumPrice has reached 0; unticked it is 0.
	 */
	private void submitOrder() {
		isFinish = false;
		isSubmit = true;

		params.put("user_id", String.valueOf(CyberGoCanst.userId));
		params.put("goods_id", getIntent().getStringExtra("goodsId"));
		params.put("order_type", String.valueOf(2));
		params.put("mifi_days", day + "");
		params.put("address_id", getIntent().getStringExtra("id"));
		if (qudouCheck.isChecked()) {
			if (sumPrice > 0) {
				params.put("user_q_score", String.valueOf(qudou));
			} else {
				params.put("user_q_score", String.valueOf((int) allPrice)); // 抵扣金额
			}
		} else {

			params.put("user_q_score", "0");
		}
		params.put("order_sumprice", String.valueOf(sumPrice)); // 订单总金额
		handler.sendEmptyMessage(1);

		try {
			HttpSendMothod.requestPost(
					getResources().getString(R.string.request_url)
							+ "/service!addOrder.do", handler, params);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
		params.clear();
	}

	// 获取订单数据
	private void getOrderData(String str) {
		// The reply arrives through handler case 0 with isSubmit true. Any non-200 code or
		// malformed JSON shows the error toast through message 6.
		try {
			JSONObject messageJson = new JSONObject(str);
			String code = messageJson.getString("code");
			String message = messageJson
					.getString("message");
			if (code.equals("200")) {
				JSONObject orderInfo = new JSONObject(message);
				order_no = orderInfo.getString("order_no");
				// Nothing is owed, so the order status is changed to "2" directly and the payment
				// step is skipped; otherwise pay starts the payment flow.
				if (sumPrice == 0) {
					collectionPraise.changeOrderStatus(order_no,
							"2",
							handler);
				} else {
					pay(getResources().getString(R.string.sy_wifipay_wifi_tips),
							String.valueOf(allPrice + youf), order_no);
				}
			} else {
				handler.sendEmptyMessage(6);
			}
		} catch (JSONException e) {
			handler.sendEmptyMessage(6);
			e.printStackTrace();
		}
		handler.sendEmptyMessage(2);

	}

	/** 获取修改订单状态数据 */
	private void getOrderStatus(String status) {
		String msgStr;
		if (status.equals("2")) {

			msgStr = getResources().getString(R.string.sy_wifipay_pay_success);
		} else {
			// 修改失败
			msgStr = getResources().getString(R.string.sy_wifipay_internet_error);
		}
		Toast.makeText(WifiPayActivity.this, msgStr, Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stops a dialog that may still be showing from a pending request.
		cyberGoUtil.stopProgressDialog();
		finish();
	}
	
	
	/**
	 * The two handlers are separate, so SDK_PAY_FLAG = 1 here does not clash with handler's "show
	 * dialog" message 1.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int PAYALLPRICCE = -1;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					collectionPraise.changeOrderStatus(order_no, "2", handler);
					Toast.makeText(WifiPayActivity.this,
							getResources().getString(R.string.sy_orderinfo_pay_success),
							Toast.LENGTH_SHORT).show();
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(WifiPayActivity.this,
								getResources().getString(R.string.sy_orderinfo_pay_wait),
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(WifiPayActivity.this,
								getResources().getString(R.string.sy_orderinfo_pay_faild),
								Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			default:
				break;
			}

			// Runs after every message whatever its what value, so the screen always moves on to
			// MyOrderActiviry once a payment result arrives.
			Intent intent = new Intent(WifiPayActivity.this,
					MyOrderActiviry.class);
			startActivity(intent);
			finish();
		}
	};

	private PayUtil payUtil = new PayUtil();

	/**
	 * Builds the order string through payUtil, signs it, URL-encodes only the signature and
	 * appends the sign type. PayTask.pay blocks until the user finishes, so it runs on a new
	 * thread and posts its result string to mHandler.
	 */
	public void pay(String desc, String orderPrice,String orderNo) { // 调起支付

		// 订单
		String orderInfo = payUtil.getOrderInfo(getResources().getString(R.string.sy_cyber), desc,
				orderPrice,orderNo);
		// 对订单做签名
		String sign = payUtil.sign(orderInfo);
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported in Java, so sign is in practice always encoded.
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ payUtil.getSignType();

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(WifiPayActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Order and code buttons do nothing while isFinish is false, which keeps requests from
	 * overlapping.
	 */
	private final class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left:
				finish();
				break;
			case R.id.wifiPayEditBtn:
				if (isFinish) {
					requestDate();
				}
				break;
			case R.id.wifiPayBtn:
				if (isFinish) {
					submitOrder();
				}
				break;
			case R.id.qudouButton:
				// The CheckBox has already toggled when onClick runs, so isChecked is the new
				// state.
				if (qudouCheck.isChecked()) {
					// Example: sumPrice 230, qudou 50 leaves 180; qudou 300 leaves 0.
					if (sumPrice > qudou) {
						sumPrice = sumPrice - qudou;
					} else {
						sumPrice = 0;
					}

					wifiPayAllPrice.setText(Html.fromHtml(getResources().getString(
							R.string.sy_total)
							+ TextUtil.getPrice((int) sumPrice + "")));

				} else {
					// Unticking rebuilds the total from allPrice + youf instead of adding qudou
					// back.
					sumPrice = allPrice + youf;
					wifiPayAllPrice.setText(Html.fromHtml(getResources().getString(
							R.string.sy_total)
							+ TextUtil.getPrice((int) sumPrice + "")));

				}
				break;
			}
		}

	}

	/**
	 * The code button turns red with white text while the field has text, and grey with red text
	 * when it is empty.
	 */
	public class EditChangedListener implements TextWatcher {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			wifiPayEditBtn.setBackgroundResource(R.drawable.round_rect_bg_red);
			wifiPayEditBtn.setTextColor(Color.WHITE);
			if (s.length() == 0) {
				wifiPayEditBtn
						.setBackgroundResource(R.drawable.round_rect_bg_grey);
				wifiPayEditBtn.setTextColor(Color.RED);
			}
		}

	}

}
