/*
 * Shows one unpaid order from the Intent extras and lets the user cancel it on the server or pay
 * it through the Alipay SDK. initView fills the screen once from the extras and parses the address
 * JSON. Cancelling posts the order id and reports through handler, which drives a progress dialog
 * and reads the server reply. Paying builds and signs an order string, runs the blocking SDK call
 * on a worker thread, and returns the result to mHandler on the main thread.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.privorix.cybergo.net.HttpSendMothod;
import app.privorix.cybergo.pay.PayResult;
import app.privorix.cybergo.util.CollectionPraise;
import app.privorix.cybergo.util.CyberGoUtil;
import app.privorix.cybergo.util.MyActivityManager;
import app.privorix.cybergo.util.PayUtil;
import app.privorix.cybergo.util.TextUtil;

import com.alipay.sdk.app.PayTask;
import com.talrolor.go.jp.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects extras order_id, order_no, order_name, order_sumprice, goods_price, goods_num,
 * goods_info, goods_img and addressStr; any that are missing are read as null.
 */
public class OrderDetialActivity extends MyActivity implements View.OnClickListener{
	private ImageView title_left, title_right;
	private TextView title_center;
	private TextView order_username, order_usernum;
	private TextView address_info;
	private TextView order_name;
	private ImageView goods_img;
	private TextView goods_info;
	private TextView goods_unitprice;
	private TextView goods_num;
	private TextView order_price;
	private TextView order_status;
	private TextView payment_money;
	private Button order_cancel, order_pay;
	private CyberGoUtil cyberGoUtil;
	private CollectionPraise collectionPraise;
	private FinalBitmap finalBitmap;
	/**
	 * Kept from the extras so pay() can send the same text and amount that were shown.
	 */
	private String goodsInfo;
	private String paymentMoney;
	/**
	 * Handles the cancel request: what 1 opens the dialog, 2 closes it, 6 only forwards to 2, and
	 * 0 treats obj as the server's reply.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				requestFinish((String) msg.obj);
				// The dialog is closed after every parsed reply, whether the cancel worked or not.
				handler.sendEmptyMessage(2);
				break;
			case 1:
				cyberGoUtil.startProgressDialogCancel(getResources().getString(R.string.sy_orderdetial_cancel_faild));
				break;
			case 2:
				cyberGoUtil.stopProgressDialog();
				break;
			case 6:
				handler.sendEmptyMessage(2);
				break;
			default:
				break;
			}
		}
		
	};
	private PayUtil payUtil = new PayUtil();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detial);
		// finalBitmap must be created before initView runs, because initView loads the goods image
		// with it.
		cyberGoUtil = new CyberGoUtil(this);
		collectionPraise = new CollectionPraise(this);
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		finalBitmap = FinalBitmap.create(getApplicationContext());
		initView();
	}
	public void initView(){
		title_left = (ImageView) findViewById(R.id.title_left);
		title_right = (ImageView) findViewById(R.id.title_right);
		title_center = (TextView) findViewById(R.id.title_center);
		order_username = (TextView) findViewById(R.id.order_username);
		order_usernum = (TextView) findViewById(R.id.order_usernum);
		address_info = (TextView) findViewById(R.id.address_info);
		order_name = (TextView) findViewById(R.id.order_name);
		goods_img = (ImageView) findViewById(R.id.goods_img);
		goods_info = (TextView) findViewById(R.id.goods_info);
		goods_unitprice = (TextView) findViewById(R.id.goods_unitprice);
		goods_num = (TextView) findViewById(R.id.goods_num);
		order_price = (TextView) findViewById(R.id.order_price);
		order_status = (TextView) findViewById(R.id.order_status);
		payment_money = (TextView) findViewById(R.id.payment_money);
		order_cancel = (Button) findViewById(R.id.order_cancel);
		order_pay = (Button) findViewById(R.id.order_pay);
		title_right.setVisibility(View.INVISIBLE);
		// The status label always reads "to be paid"; no extra is checked for it.
		order_status.setText(getResources().getString(R.string.sy_orderdetial_tobepaid));
		order_price.setText(Html.fromHtml(getResources()
				.getString(R.string.sy_orderdetial_order_all_price)
				+ TextUtil.getPrice(getIntent().getStringExtra("order_sumprice"))));
		// The total is read again here and kept as the raw value for the payment request, while
		// the label above shows it formatted.
		paymentMoney = getIntent().getStringExtra("order_sumprice");
		payment_money.setText(Html.fromHtml(TextUtil.getPrice(paymentMoney)));
		goods_unitprice.setText(getIntent().getStringExtra("goods_price"));
		goods_num.setText(getIntent().getStringExtra("goods_num"));
		order_name.setText(getIntent().getStringExtra("order_name"));
		goodsInfo = getIntent().getStringExtra("goods_info");
		goods_info.setText(goodsInfo);
		title_center.setText(getResources().getString(R.string.sy_orderdetial_info));
		title_left.setOnClickListener(this);
		finalBitmap.display(goods_img, getIntent().getStringExtra("goods_img"));
		getAddress(getIntent().getStringExtra("addressStr"));
		order_pay.setOnClickListener(this);
		order_cancel.setOnClickListener(this);
	}
	/**
	 * Each array entry overwrites the same three labels, so the last entry wins. An empty array
	 * leaves them unchanged. A missing cityName or address throws, which is caught here and leaves
	 * the name and phone set but the address text as it was.
	 */
	public void getAddress(String jsonStr){
		try {
			JSONArray array = new JSONArray(jsonStr);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				order_username.setText(object.has("username") ? object.getString("username") : "");
				order_usernum.setText(object.has("user_tel") ? object.getString("user_tel") : "");
				address_info.setText((object.has("provinceName") ? object.getString("provinceName") : "") + object.getString("cityName") 
						+object.getString("address"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	private void httpRequest() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", getIntent().getStringExtra("order_id"));
		// The dialog opens before the request starts. If the call throws, what 2 closes it again,
		// so it is not left on screen.
		handler.sendEmptyMessage(1);
		try {
			HttpSendMothod.requestPost(getResources().getString(R.string.request_url)
					+ "/service!delOrder.do", handler, params);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Only code 200 counts as cancelled; it closes the screen and shows the success toast. Any
	 * other code shows the failure toast. A reply that is not JSON or has no code field gives no
	 * toast at all.
	 */
	private void requestFinish(String jsonStr) {
		try {
			JSONObject object = new JSONObject(jsonStr);
			int code = object.getInt("code");
			String toastMessage;
			if (code == 200) {
				toastMessage = getResources().getString(R.string.sy_orderdetial_cancel_success);
				finish();
			} else {
				toastMessage = getResources().getString(R.string.sy_orderdetial_cancel_faild);
			}
			Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Used only by mHandler, so it does not clash with what 1 on the other handler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					Toast.makeText(OrderDetialActivity.this, 
							getResources().getString(R.string.sy_orderdetial_pay_success), 
							Toast.LENGTH_SHORT).show();
					// mHandler is passed on so the status update can answer here; a message with
					// what 23 then closes the screen.
					collectionPraise.changeOrderStatus(getIntent().getStringExtra("order_no") , "2", mHandler);
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(OrderDetialActivity.this, 
								getResources().getString(R.string.sy_orderdetial_pay_wait), 
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(OrderDetialActivity.this, 
								getResources().getString(R.string.sy_orderdetial_pay_wait), 
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			case 23:
				finish();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Uses the same order_no as the status update, so the payment and the later update point at
	 * one order.
	 */
	public void pay(){
		String orderInfo = payUtil.getOrderInfo(
				getIntent().getStringExtra("order_name"), 
				goodsInfo, 
				paymentMoney,
				getIntent().getStringExtra("order_no"));

		/**
		 * 特别注意，这里的签名逻辑需要放在服务端，切勿将私钥泄露在代码中！
		 */
		String sign = payUtil.sign(orderInfo);
		try {
			/**
			 * 仅需对sign 做URL编码
			 */
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, the unencoded signature is still appended below.
			e.printStackTrace();
		}

		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ payUtil.getSignType();

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(OrderDetialActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				// The message carries the raw result string; PayResult parses it in mHandler.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		// A new thread is started on every tap, so tapping Pay twice starts two payment calls.
		payThread.start();

	}
	@Override
	public void onClick(View v) {
		// The title button, the cancel button and the pay button share this listener, which was
		// set in initView.
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.order_cancel:
			httpRequest();
			break;
		case R.id.order_pay:
			pay();
			break;
		default:
			break;
		}
	}
}
