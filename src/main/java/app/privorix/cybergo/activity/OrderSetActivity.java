/*
 * Confirms a cart checkout. On start it loads the selected cart items and sums their price and
 * weight, then loads the user's delivery addresses and shows the default one. Choosing a delivery
 * option posts that option and the total weight to get a postage fee, which is then added to the
 * shown total. Paying needs both an address and an option; it creates the order, and when the
 * shared handler later receives message 25 it starts the Alipay payment on a background thread,
 * whose result comes back through a second handler. The single flag field records which request a
 * code-0 response belongs to, so requests are sent one after another.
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
import com.umeng.socialize.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSetActivity extends MyActivity {
	private ImageView title_left;
	private ImageView pay_money,title_right;
	private TextView order_username,titleCenter;
	private TextView order_usernum , address_info, all_money ,address_yb;
	private RelativeLayout order_address;
	private ImageView center_address;
	private LinearLayout center_add;
	private MyListView goods_list;
	/**
	 * Names the last request sent; handler case 0 compares it to choose which parser gets the
	 * response body.
	 */
	private String flag = "" ;
	private AddressBean bean = new AddressBean();
	/**
	 * Empty until AddressActivity returns an address; it then holds that address as a one-element
	 * JSON array, which getAddress uses in place of the server list.
	 */
	private String addressStr = "";
	private List<ShopBean> list = new ArrayList<ShopBean>();
	private OrderInfoListAdapter adapter ;
	private String order_no = "" ;
	private CollectionPraise collectionPraise ;
	/**
	 * Total parcel weight, the sum of goods_num times goodsWeight over all loaded items; sent with
	 * the postage request and compared against 20 to show the heavy-parcel tip.
	 */
	private float weight = 0; 

	private CyberGoUtil cyberGoUtil;
	private int typePS = 0 ;//0 ~ 无 ，1~djSongda，2~cnSongda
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
	private TextView textZL,textTS,textType,djSongda,cnSongda,dataZL,youfei ;
	private Drawable drawableYes,drawableNo ;
	/**
	 * Binds the postage and delivery-option views, sets their texts, shows a postage of 0, and
	 * prepares both check drawables; the two options share one listener type.
	 */
	public void setYF(){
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
		
		textZL.setText(getResources().getString(R.string.sy_orderinfo_parcel_weight));
		textTS.setText(getResources().getString(R.string.sy_orderinfo_parcel_weight_tips));
		djSongda.setText(getResources().getString(R.string.sy_orderinfo_mail_tips));
		cnSongda.setText(getResources().getString(R.string.sy_orderinfo_mail_china));
		textType.setText(getResources().getString(R.string.sy_orderinfo_distribution_mode));
		youfei.setText(Html.fromHtml(getResources().getString(R.string.sy_orderinfo_postage)+TextUtil.getPrice("0")));
		
		// setCompoundDrawables draws nothing for a drawable without bounds, so bounds are set once
		// here from each drawable's minimum size.
		drawableYes.setBounds(0, 0, drawableYes.getMinimumWidth(), drawableYes.getMinimumHeight());
		drawableNo.setBounds(0, 0, drawableNo.getMinimumWidth(), drawableNo.getMinimumHeight());
		
		djSongda.setOnClickListener(new OnClick());
		cnSongda.setOnClickListener(new OnClick());
	}
	
	public class OnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Both options and the postage are cleared first, so only the tapped option shows
			// drawableYes; typePS becomes 1 for djSongda and 2 for any other view, which here can
			// only be cnSongda.
			toNull();
			((TextView)v).setCompoundDrawables(null, null, drawableYes, null);
			if (v == djSongda) {
				typePS = 1 ;
			}else{
				typePS = 2 ;
			}
			// The fee arrives later in result; until then youfei shows 0, and because failResult
			// is empty it stays 0 if the request fails.
			httpPost(typePS+"");
		}
	}
	private void toNull(){
		typePS = 0 ;
		youfei.setText(Html.fromHtml(getResources().getString(R.string.sy_orderinfo_postage)+TextUtil.getPrice("0")));
		djSongda.setCompoundDrawables(null, null, drawableNo, null);
		cnSongda.setCompoundDrawables(null, null, drawableNo, null);
	}
	public void httpPost(String type){
		Map<String , String> map = new HashMap<String , String>();
		map.put("type", type);
		// weight goes out as a float string, e.g. items of 2 × 1.5 kg and 1 × 3 kg give "6.0".
		map.put("parameter", weight+"");
		HttpRequest.httpPost(result, getResources().getString(R.string.request_url)+"/service!getPostage.do", map);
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
			
		}
	};
	private float youf = 0 ;
	/**
	 * The message field is parsed again as JSON to read postage_fee. Fee and total are shown
	 * truncated to whole units: money 1200 and fee 350.5 show postage 350 and total (int)1550.5 =
	 * 1550, while youf keeps 350.5 for pay().
	 */
	private void getResult(String objStr){
		String message = JsonUtil.json2Str(JsonUtil.str2Json(objStr), "message");
		youf = Float.parseFloat(JsonUtil.json2Str(JsonUtil.str2Json(message), "postage_fee")) ;
		youfei.setText(Html.fromHtml(getResources().getString(R.string.sy_orderinfo_postage)+TextUtil.getPrice((int)youf+"")));
		all_money.setText(Html.fromHtml(getResources().getString(R.string.sy_total)+TextUtil.getPrice((int)(youf+money)+"")));
	}
	
	public void initView(){
		titleCenter = (TextView) findViewById(R.id.title_center);
		title_left = (ImageView) findViewById(R.id.title_left);
		title_right = (ImageView) findViewById(R.id.title_right);
		order_address = (RelativeLayout) findViewById(R.id.order_address);
		center_address = (ImageView) findViewById(R.id.center_address);
		order_username = (TextView) findViewById(R.id.order_username);
		order_usernum = (TextView) findViewById(R.id.order_usernum);
		address_info = (TextView) findViewById(R.id.address_info);
		all_money = (TextView) findViewById(R.id.all_money);
		address_yb = (TextView) findViewById(R.id.address_yb);
		
		pay_money = (ImageView) findViewById(R.id.pay_money);
		goods_list = (MyListView) findViewById(R.id.goods_list);
		title_right.setVisibility(View.INVISIBLE);
		order_address.setOnClickListener(new AddAddress());
		pay_money.setOnClickListener(new PayMoney());
		title_left.setOnClickListener(new Back());
		titleCenter.setText(getResources().getString(R.string.sy_oderinfo_confirm_order));
		
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.promotionDetailSilding);
        mSildingFinishLayout.setOnSildingFinishListener(new SildingListener(this));
        mSildingFinishLayout.setTouchView(goods_list);
	}
	
	/**
	 * If sending throws, flag is cleared so no parser is chosen for this request, and the progress
	 * dialog is closed.
	 */
	private void httpRequestAddress(){
		flag = "httpRequestAddress";
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", CyberGoCanst.userId+"");
		handler.sendEmptyMessage(1);
		try {
			HttpSendMothod.requestPost(getResources().getString(R.string.request_url)+"/service!goodsAddress.do", handler, params);
		} catch (Exception e) {
			flag = "" ;
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * First request of the screen; ids comes from the shopIds extra. Its response reaches
	 * getGoodsList, which then starts the address request.
	 */
	private void httpGoodsList(){
		flag = "httpGoodsList";
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", CyberGoCanst.userId+"");
		params.put("ids", getIntent().getStringExtra("shopIds"));
		handler.sendEmptyMessage(1);
		try {
			HttpSendMothod.requestPost(getResources().getString(R.string.request_url)+"/service!myShoppingCart.do", handler, params);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}
		
	/**
	 * Reached only from PayMoney, once an address and a delivery option are set.
	 */
	private void httpRequestOrder(){
		flag = "httpRequestOrder";
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", CyberGoCanst.userId+"");
		params.put("goods_id", getIntent().getStringExtra("goodsIds"));
		// goodsPrice and goodsNum end with a comma after every item, so dropping the last
		// character turns "2,1," into "2,1".
		params.put("goods_price", goodsPrice.substring(0, goodsPrice.length()-1));
		params.put("goods_num", goodsNum.substring(0,goodsNum.length()-1));
		params.put("address_id", bean.getId()+"");
		params.put("order_type", String.valueOf(1));
		// Each part is truncated before adding and only the int sum becomes text, e.g. 1200.0 and
		// 350.5 give "1550".
		params.put("order_sumprice", (int)money+(int)youf+"");
		handler.sendEmptyMessage(1);
		try {
			HttpSendMothod.requestPost(getResources().getString(R.string.request_url)+"/service!addOrder.do", handler, params);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 6:
				handler.sendEmptyMessage(2);
				break;
			case 0:
				// There is only one flag, so a response goes to the parser of whichever request
				// was sent last.
				if (flag.equals("httpRequestAddress")) {
					getAddress((String)msg.obj);
				} else if (flag.equals("httpGoodsList")) {
					getGoodsList((String)msg.obj);
				} else if (flag.equals("httpRequestOrder")) {
					sendOrder((String)msg.obj);
				}
				break;
			case 1:
				cyberGoUtil.startProgressDialogCancel("正在加载网络");
				break;

			case 2:
				cyberGoUtil.stopProgressDialog();// 关闭进度条
				break;
			case 25:
				Toast.makeText(OrderSetActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				cyberGoUtil.stopProgressDialog();
				// Within this class, pay() is called only from here.
				pay();
				break;
			}
		};
	};
	private String addressList = "" ;
	private String goodsNum = "" ;
	private String goodsPrice = "" ;
	private double money = 0 ;
	/**
	 * addressList always keeps the server's list so it can be handed to AddressActivity, while the
	 * list parsed here is addressStr once one was picked. With a picked address every entry
	 * matches and the last one is shown; otherwise each entry with isdefault 1 is shown, and the
	 * last such entry wins.
	 */
	public void getAddress(String jsonStr){
		bean = new AddressBean() ;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String message = "[]" ;
			addressList = "[]" ;
			if (jsonObject.has("message")) {
				message = jsonObject.getString("message");
				addressList = jsonObject.getString("message");
			}
			if (addressStr.equals("")) {
				if (jsonObject.has("message")) {
					message = jsonObject.getString("message");
				}
			}else{
				message = addressStr ;
			}
			JSONArray array = new JSONArray(message);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				if (!addressStr.equals("") || object.getInt("isdefault") == 1) {
					bean.setId(object.getInt("id"));
					center_add.setVisibility(View.GONE);
					order_username.setText(getResources().getString(R.string.sy_ordersetinfo_name)  + (object.has("username") ? object.getString("username") : ""));
					order_usernum.setText(getResources().getString(R.string.sy_ordersetinfo_phone) + (object.has("user_tel") ? object.getString("user_tel") : ""));
					address_info.setText(getResources().getString(R.string.sy_ordersetinfo_address) + object.getString("address"));
					address_yb.setText(getResources().getString(R.string.sy_ordersetinfo_postcode) + (object.has("postcode") ? object.getString("postcode") : ""));
				}
			}
			// Clears the display when no entry set an id or when the shown id was deleted in
			// AddressActivity: with delId ",3,7," and id 7 the search for ",7," succeeds. The
			// surrounding commas keep 7 from matching 17.
			if (bean.getId() == -1 || delId.indexOf("," + bean.getId() + ",")>=0){
				bean = new AddressBean() ;
				bean.setId(-1);
				order_username.setText("");
				order_usernum.setText("");
				address_info.setText("");
				center_address.setVisibility(View.VISIBLE);
			}
			handler.sendEmptyMessage(2);
		} catch (JSONException e) {
			handler.sendEmptyMessage(2);
			e.printStackTrace();
		}
	}
	/**
	 * The dialog is hidden first. On code 200 the order number is read from the nested message,
	 * and collectionPraise is asked to remove the ordered goods from the cart, reporting through
	 * the same handler; other codes leave the screen as it is.
	 */
	public void sendOrder(String jsonStr){
		handler.sendEmptyMessage(2);
		try {
			JSONObject object = new JSONObject(jsonStr);
			String code = object.getString("code");
			String messages = object.getString("message");
			if (code.equals("200")) {
				order_no = new JSONObject(messages).getString("order_no");
				collectionPraise.deleteCart(getIntent().getStringExtra("goodsIds"), handler);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Every item is appended to list, and goodsNum, goodsPrice, money and weight only ever grow,
	 * so a second call would add to the totals from the first.
	 */
	public void getGoodsList(String jsonStr){
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String messagee = "" ;
			if (jsonObject.has("message")) {
				messagee = jsonObject.getString("message");
			}else{
				messagee = "[]" ;
			}
			// message is parsed again as an object, and its list field holds the item array.
			JSONArray array = new JSONArray(JsonUtil.json2Str(JsonUtil.str2Json(messagee), "list"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Log.e("weight",object.toString());
				ShopBean bean = new ShopBean();
				bean.setId(object.getString("id"));
				bean.setShopImgUrl(getResources().getString(R.string.request_url)
						+ object.getString("goodsThumbnail"));
				bean.setShopId(object.getString("goods_id"));
				bean.setShopName(object.getString("goodsName"));
				bean.setShopBuyPrice(object.getString("goodsPrice"));
				bean.setShopNum(object.getInt("goods_num"));
				bean.setShopIntroduction("");
				bean.setWeight(Float.parseFloat(object.getString("goodsWeight"))+"");
				goodsNum += object.getInt("goods_num") + "," ;
				goodsPrice += object.getInt("goodsPrice") + "," ;
				// goodsPrice is read as an int here, e.g. 600 × 2 plus 0 from earlier items gives
				// 1200.
				money += object.getInt("goodsPrice") * object.getInt("goods_num");
				weight +=object.getInt("goods_num") * Float.parseFloat(object.getString("goodsWeight"));
				list.add(bean);
			}
			
			// The tip shows from 20 kg upward; below that it is hidden.
			if (weight<20) {
				textTS.setVisibility(View.GONE);
			}else{
				textTS.setVisibility(View.VISIBLE);
			}
			dataZL.setText(weight+"kg");
			all_money.setText(Html.fromHtml(getResources().getString(R.string.sy_total)+TextUtil.getPrice((int)money+"")));
			// The address request goes out only after the item response is parsed, so the new flag
			// value cannot misroute the item response.
			httpRequestAddress();
			handler.sendEmptyMessage(2);
			adapter = new OrderInfoListAdapter(this, list, R.layout.shoping_list_item);
			goods_list.setAdapter(adapter);
		} catch (JSONException e) {
			handler.sendEmptyMessage(2);
			e.printStackTrace();
		}
	}
	public final class AddAddress implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent(OrderSetActivity.this, AddressActivity.class);
			intent.putExtra("address", addressList);
			// The view id doubles as the request code that onActivityResult checks.
			startActivityForResult(intent , R.id.order_address);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == R.id.order_address) {
			if (resultCode == RESULT_OK) {
				// AddressActivity returns a single JSON object, and the brackets turn it into a
				// one-element array for getAddress.
				addressStr = "[" + data.getStringExtra("address") + "]";
				delId = data.getStringExtra("delId") ;
				httpRequestAddress();
			}
		}
		
	}
	public final class Back implements View.OnClickListener {
		public void onClick(View v) {
			finish();
		}
	}
	
	private void showAlertDialog(String message){
		new AlertDialog.Builder(this)
		.setMessage(message)
		.setPositiveButton("OK", null)
		.create()
		.show();
	}
	
	public final class PayMoney implements View.OnClickListener {
		public void onClick(View v) {
			// An id of -1 means no usable address, as getAddress sets it.
			if(bean.getId() == -1){
				showAlertDialog(getResources().getString(R.string.sy_orderset_choose_receiving_mode));
			}else if(typePS==0){
				showAlertDialog(getResources().getString(R.string.sy_orderset_choose_distribution_mode));
			}
			else {
				httpRequestOrder();
			}
		}
	}
	
	/**
	 * The default "-1" contains no commas, so the ","+id+"," search in getAddress never matches
	 * it.
	 */
	private String delId="-1";
	
	// 支付页面
	private static final int SDK_PAY_FLAG = 1;
	private PayUtil payUtil = new PayUtil();

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(OrderSetActivity.this, getResources().getString(R.string.sy_orderinfo_pay_success), Toast.LENGTH_SHORT).show();
					// Order status "2" is posted for order_no before the screen closes; on 8000
					// the screen stays open, and any other status opens MyOrderActiviry and closes
					// this screen.
					collectionPraise.changeOrderStatus(order_no,"2",handler);
					finish();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(OrderSetActivity.this, getResources().getString(R.string.sy_orderinfo_pay_wait), Toast.LENGTH_SHORT).show();

					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败
						Toast.makeText(OrderSetActivity.this, getResources().getString(R.string.sy_orderinfo_pay_faild), Toast.LENGTH_SHORT).show();
						Intent intentpay = new Intent(OrderSetActivity.this,MyOrderActiviry.class);
						startActivity(intentpay);
						finish();
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};
	/**
	 * The amount passed is money + youf without rounding, e.g. "1550.5", while order_sumprice was
	 * sent truncated as "1550".
	 */
	public void pay() {
		String orderInfo = payUtil.getOrderInfo(
				getResources().getString(R.string.sy_cybergo),
				getResources().getString(R.string.sy_orderlistinfo_shopping),
				(money + youf) + "",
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
		final String payInfo = orderInfo + "&sign=\"" + sign
				+ "\"&" + payUtil.getSignType();
		// PayTask.pay waits for the user to finish paying, so it runs on its own thread and posts
		// its result to mHandler with SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(OrderSetActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
}
