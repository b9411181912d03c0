/*
 * Shows a booking confirmation screen built from the launching intent's extras, lets the user
 * apply their qudou balance as a discount, then places the order through two chained POST
 * requests. The booking call's returned message becomes the address_id of the order call, and both
 * calls reuse the count string built by httpRequestOrder. If the server reports a zero order
 * price, the order status is changed directly. Otherwise an Alipay PayTask runs on a worker thread
 * and posts its result to mHandler. The bg_all overlay blocks taps from submit until an error or a
 * payment result hides it.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.privorix.cybergo.adapter.FirmOrderAdapter;
import app.privorix.cybergo.layout.MyListView;
import app.privorix.cybergo.net.HttpRequest;
import app.privorix.cybergo.pay.PayResult;
import app.privorix.cybergo.util.CollectionPraise;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.CyberGoUtil;
import app.privorix.cybergo.util.PayUtil;
import app.privorix.cybergo.util.TextUtil;

import com.alipay.sdk.app.PayTask;
import com.talrolor.go.jp.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmOrderActivity extends Activity implements View.OnClickListener {
	private TextView name;
	private TextView mealTime;
	private TextView mealName;
	private TextView mealPhone;
	private TextView allPrice;
	private TextView titleCenter;
	private ImageView titleLeft;
	private Button sure;
	private MyListView myListView;
	private TextView wxNum;

	/**
	 * Comma-joined package ids and counts, rebuilt on every submit; HttpRequest() reads count
	 * afterwards, so it must only run after httpRequestOrder.
	 */
	private String count;
	private String id;

	private List<String> packageName = new ArrayList<String>();
	private List<String> packageId = new ArrayList<String>();
	private List<String> mPackagePrice = new ArrayList<String>();
	private List<String> packageCount = new ArrayList<String>();

	private String sName;
	private String sMealTime;
	private String sMealName;
	private String sMealPhone;
	/**
	 * Starts as the passed total and drops when qudou is checked; sumPrice keeps the untouched
	 * total so unchecking can restore it.
	 */
	private double sPrice;

	private CheckBox qudou;
	private RelativeLayout qudouPay;
	private double mQudou = 0;
	private String shopId;
	private double sumPrice;

	/**
	 * Filled from the booking response's message field and sent as address_id in the second
	 * request.
	 */
	private String orderInfo_id;// 临时的地址id

	private TextView bg_all;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firmorder);
		initView();
	}

	public void initView() {
		cyberGoUtil = new CyberGoUtil(this);
		collectionPraise = new CollectionPraise(this);
		mealTime = (TextView) findViewById(R.id.meal_time);
		mealName = (TextView) findViewById(R.id.meal_name);
		bg_all=(TextView) findViewById(R.id.bg_all);
		mealPhone = (TextView) findViewById(R.id.meal_phone);
		name = (TextView) findViewById(R.id.shop_name);
		titleCenter = (TextView) findViewById(R.id.title_center);
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleCenter.setText(R.string.firmOrder);
		sure = (Button) findViewById(R.id.sure);
		allPrice = (TextView) findViewById(R.id.all_price);
		myListView = (MyListView) findViewById(R.id.package_list);
		qudouPay = (RelativeLayout) findViewById(R.id.qudou_pay);
		qudou = (CheckBox) findViewById(R.id.qudou_check);
		wxNum=(TextView) findViewById(R.id.wxNum);
		titleLeft.setOnClickListener(this);
		sure.setOnClickListener(this);
		qudouPay.setOnClickListener(this);
		qudou.setOnClickListener(this);
		// Every value below is read from this bundle without a null check, so the launching screen
		// must supply these extras.
		Intent oldIntent = getIntent();
		Bundle oldBundle = oldIntent.getExtras();
		sName = oldBundle.getString("shopName");
		sMealTime = oldBundle.getString("time");
		sMealName = oldBundle.getString("name");
		sMealPhone = oldBundle.getString("phone");
		sPrice = oldBundle.getDouble("allPrice");
		shopId = oldBundle.getString("shopId");
		sumPrice = sPrice;
		// 遮罩层拦截点击
		bg_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		mQudou = oldBundle.getDouble("user_qudou");
		// The label shows the amount that can be deducted, the smaller of balance and total. With
		// a balance of 30 and a total of 20, it shows 20.
		if (mQudou > sPrice) {
			qudou.setText(Html.fromHtml(TextUtil.getPrice(sPrice + "")));
		} else {
			qudou.setText(Html.fromHtml(TextUtil.getPrice(mQudou + "")));
		}
		// With a zero balance the row is still shown, but its label is replaced by the can_dikou
		// text plus a price of 0.
		if (mQudou == 0) {
			qudouPay.setVisibility(View.VISIBLE);
			qudou.setText(Html.fromHtml(getResources().getString(
					R.string.can_dikou)
					+ TextUtil.getPrice("0")));
		}
		name.setText(sName);
		mealTime.setText(sMealTime);
		mealName.setText(sMealName);
		mealPhone.setText(sMealPhone);
		// The total is cast to int for display, so 19.9 is shown as 19.
		allPrice.setText(Html.fromHtml("合计：" + TextUtil.getPrice("" + (int) sPrice)));
		wxNum.setText(oldBundle.getString("wxNum"));
		// 获取礼包列表
		packageId = oldBundle.getStringArrayList("packageId");
		packageName = oldBundle.getStringArrayList("packageName");
		packageCount = oldBundle.getStringArrayList("packageCount");
		mPackagePrice = oldBundle.getStringArrayList("mPackagePrice");
		myListView.setAdapter(new FirmOrderAdapter(this, packageName,
				packageCount, mPackagePrice));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.qudou_check:
			// Checking subtracts the balance from the current sPrice, floored at 0. A total of 50
			// with a balance of 30 gives 20, and a balance of 80 gives 0. Unchecking resets to
			// sumPrice, so repeated toggles don't stack.
			if (qudou.isChecked()) {
				if (sPrice > mQudou) {
					sPrice = sPrice - mQudou;
				} else {
					sPrice = 0;
				}
				allPrice.setText(Html.fromHtml(getResources().getString(R.string.sy_total)+TextUtil.getPrice("" + (int) sPrice)));
			}else{
				sPrice = sumPrice;
				allPrice.setText(Html.fromHtml(getResources().getString(R.string.sy_total)+TextUtil.getPrice("" + (int) sPrice)));
			}
			break;
		case R.id.sure:
			httpRequestOrder();
			break;
		default:
			break;
		}

	}

	private CyberGoUtil cyberGoUtil;
	private String order_no;
	private CollectionPraise collectionPraise;

	private void httpRequestOrder() {
		// The overlay and progress dialog stay up across both requests and are cleared by message
		// 6 or by the payment result.
		bg_all.setVisibility(View.VISIBLE);
		cyberGoUtil.startProgressDialog(getResources().getString(R.string.network));
		Map<String, String> params = new HashMap<String, String>();

		params.put("book_date", sMealTime);
		params.put("book_name", sMealName);
		params.put("book_phone", sMealPhone);
		params.put("user_id", CyberGoCanst.userId + "");

		id = "";
		count = "";

		// The loop indexes packageId and packageCount by packageName's size, so the three lists
		// must match in length. Ids A,B with counts 2,3 give "A,B," and "2,3,", and the trailing
		// comma is then cut. At least one package is needed, because the cut assumes a non-empty
		// string.
		for (int i = 0; i < packageName.size(); i++) {
			id = id + packageId.get(i) + ",";
			count = count + packageCount.get(i) + ",";
		}
		params.put("book_packages", id.substring(0, id.length() - 1));
		params.put("book_mans", count.substring(0, count.length() - 1));

		HttpRequest.httpPost(result, getResources().getString(R.string.request_url) + "/service!locationBook.do", params);
	}

	HttpRequest.Result result = new HttpRequest.Result() {
		@Override
		public void successResult(String objStr) {
			try {
				JSONObject jsonObject = new JSONObject(objStr);
				// A failed request, a non-200 code or a parse error all post message 6. Only code
				// "200" chains into the order request.
				String code = jsonObject.getString("code");

				// This is read before the code check, so a response without a message field takes
				// the error path even when its code is 200.
				orderInfo_id = jsonObject.getString("message");
				if (code.equals("200")) {
					HttpRequest();
				} else {
					handler.sendEmptyMessage(6);
				}
			} catch (JSONException e) {
				handler.sendEmptyMessage(6);
				e.printStackTrace();
			}
		}

		@Override
		public void loadResult(String objStr) {
		}

		@Override
		public void failResult(String objStr) {
			handler.sendEmptyMessage(6);
		}
	};

	private void HttpRequest() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", CyberGoCanst.userId + "");
		params.put("goods_id", shopId);
		params.put("goods_price", sumPrice + "");
		params.put("goods_num", count.substring(0, count.length() - 1));
		params.put("address_id", orderInfo_id);

		params.put("order_type", "3");
		// When sPrice is still above 0 after the deduction, the whole balance was spent, so mQudou
		// is sent. Otherwise the total was fully covered, so sumPrice is sent. A total of 50 with
		// a balance of 30 sends score 30 and sumprice 20. A total of 20 with a balance of 30 sends
		// score 20 and sumprice 0.
		if (qudou.isChecked()) {// 选择趣豆抵扣
			if (sPrice > 0) {
				params.put("user_q_score", (int) mQudou + "");
			} else {
				params.put("user_q_score", (int) sumPrice + "");
			}
			params.put("order_sumprice", sPrice + "");
		} else {
			params.put("user_q_score", "0");
			params.put("order_sumprice", sumPrice + "");
		}
		HttpRequest.httpPost(mResult, getResources().getString(R.string.request_url) + "/service!addOrder.do", params);
	}

	HttpRequest.Result mResult = new HttpRequest.Result() {

		@Override
		public void successResult(String objStr) {
			Log.e("objStr", objStr);
			String message;
			try {
				// The message field is itself a JSON string carrying order_no and order_price. A
				// zero order_price skips Alipay and marks the order with status "2" via handler.
				JSONObject jsonObject = new JSONObject(objStr);
				message = jsonObject.getString("message");
				String code = jsonObject.getString("code");

				if (code.equals("200")) {
					JSONObject orderObject = new JSONObject(message);
					order_no = orderObject.getString("order_no");
					if (orderObject.getDouble("order_price") == 0) {
						collectionPraise.changeOrderStatus(order_no, "2",
								handler);
					} else {
						pay();
					}

				} else {
					handler.sendEmptyMessage(6);
				}
			} catch (JSONException e) {
				handler.sendEmptyMessage(6);
				e.printStackTrace();
			}

		}

		@Override
		public void failResult(String objStr) {
			handler.sendEmptyMessage(6);
		}

		@Override
		public void loadResult(String objStr) {

		}

	};

	private static final int SDK_PAY_FLAG = 1;
	private PayUtil payUtil = new PayUtil();

	public void pay() {
		// 订单信息

		String orderInfo = payUtil.getOrderInfo(sName, sName, sPrice + "",
				order_no);

		// 对订单做签名
		String sign = payUtil.sign(orderInfo);
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ payUtil.getSignType();

		// PayTask.pay blocks until the user finishes paying, so it runs on its own thread. Its
		// result string goes back through mHandler so UI work happens on the main thread.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(FirmOrderActivity.this);
				// 调用支付接口，获取支付结果
				cyberGoUtil.stopProgressDialog();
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

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message clears the overlay, whatever the payment outcome.
			bg_all.setVisibility(View.GONE);
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(
							FirmOrderActivity.this,
							getResources().getString(
									R.string.sy_orderinfo_pay_success),
							Toast.LENGTH_SHORT).show();
					collectionPraise.changeOrderStatus(order_no, "2", handler);
					goDetial();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(
								FirmOrderActivity.this,
								getResources().getString(
										R.string.sy_orderinfo_pay_wait),
								Toast.LENGTH_SHORT).show();
						goDetial();
						FirmOrderActivity.this.finish();
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(
								FirmOrderActivity.this,
								getResources().getString(
										R.string.sy_orderinfo_pay_faild),
								Toast.LENGTH_SHORT).show();
						goDetial();
						FirmOrderActivity.this.finish();
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 开始加载
				cyberGoUtil.startProgressDialogCancel(getResources().getString(R.string.sy_loading));
				break;
			case 2:// 停止加载
				cyberGoUtil.stopProgressDialog();
				break;
			// The error case posts message 2 to itself, so the progress dialog is closed after the
			// toast.
			case 6:// 出错: 提示, 去掉遮罩层
				bg_all.setVisibility(View.GONE);
				Toast.makeText(FirmOrderActivity.this, getResources().getString(
						R.string.sy_wifipay_internet_error), Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessage(2);
				break;
			// Opens the order list and closes this screen.
			case 23:// 完成
				goDetial();
				FirmOrderActivity.this.finish();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Starts MyOrderActiviry without extras; the callers decide whether this screen finishes
	 * afterwards.
	 */
	public void goDetial() {
		Intent intent = new Intent(this, MyOrderActiviry.class);
		startActivity(intent);
	}
}
