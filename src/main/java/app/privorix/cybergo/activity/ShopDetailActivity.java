/*
 * Shows one product's detail screen. onCreate registers the activity, binds the views, prepares
 * WeChat sharing through the Umeng social SDK, and then posts a goods-detail request. The handler
 * given to that request is where results come back: what 0 goes to getData, which fills the views
 * and the price and weight fields used later. One ClickListener dispatches every button, and the
 * cart, order and favourite actions first send users whose userId is 0 to the login screen. The
 * cart button opens a quantity dialog whose minus button and text watcher keep the count at least
 * 1 and the total at price times count.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.privorix.cybergo.adapter.MyViewPagerAdapter;
import app.privorix.cybergo.bean.ShopBean;
import app.privorix.cybergo.layout.MyViewPager;
import app.privorix.cybergo.layout.PagerScrollView;
import app.privorix.cybergo.layout.SildingFinishLayout;
import app.privorix.cybergo.listener.SildingListener;
import app.privorix.cybergo.net.HttpSendMothod;
import app.privorix.cybergo.util.CollectionPraise;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.CyberGoUtil;
import app.privorix.cybergo.util.MyActivityManager;
import app.privorix.cybergo.util.TextUtil;

import com.talrolor.go.jp.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情页面
 */
public class ShopDetailActivity extends FinalActivity {
	
	private FinalBitmap finalBitmap;
	private CollectionPraise collectionPraise;
	
	private TextView shopDetailName;		// 商品名称
	private TextView shopDetailPrice;		// 商品原价
	private TextView shopDetailBuyPrice;	// 商品购买价格
	private TextView shopBrand;				// 商品品牌
	private TextView shopWeight;			// 商品人气
	private TextView shopFlavor;			// 商品销量
	private TextView shopDetailIntroduction;// 商品介绍
	
	private TextView shopDetailCustomer;	// 联系客服
	private TextView shopDetailCollection;	// 收藏
	private TextView shopDetailShare;		// 分享
	private TextView shopDetailAddOrder;	// 马上下单
	private TextView addToCart;				// 加入购物车
	private ImageView title_coll;			// 顶部收藏按钮
	
	private MyViewPagerAdapter VPAdapter;	// ViewPager适配器
	
	private List<String> imageList = new ArrayList<String>();	// 存放从后台获取的图片
	private PagerScrollView mPagerScrollView;					// PagerScrollView
	
	private TextView title_center;		// 顶部标题
	private ImageView title_left;		// 顶部返回键
	private ImageView title_share;		// 顶部分享按钮
	
	private CyberGoUtil cyberGoUtil;
	
	private List<String> viewList;			// 大图List
	
	private Intent intent;					// Intent
	
	private boolean iscollection = false;	// 是否收藏
	
	// 商品分享
	private String wxShareUrl = "http://url.cn/WqWbUI"; 	// 分享的URL
	private String wxShareTitle = "";  					// 分享的标题
	private String wxShareContent = "";					// 分享的内容
	
    private static final String WXAppID = "YOUR_WX_APP_ID";		// 微信APPID
	private static final String WXAppSecret = "YOUR_WX_APP_SECRET";
	
	private UMSocialService mController = null;	//友盟对象
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:		// 界面数据
				getData((String)msg.obj);
				break;
			case 1:		// 显示Loading界面
				cyberGoUtil.startProgressDialogCancel(getResources().getString(R.string.sy_loading));
				break;
			case 2:		// 取消Loading界面
				cyberGoUtil.stopProgressDialog();
				break;
			case 6:		// 出错，取消Loading界面
				// Re-posts as what 2, so the loading dialog closes on a later loop pass through
				// the same branch as a normal dismissal.
				handler.sendEmptyMessage(2);
				break;
			case 17:	// 按钮显示“取消收藏”
				shopDetailCollection.setText(getResources().getString(R.string.sy_shopcart_collection_cancel));
				Toast.makeText(ShopDetailActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 18:	// 按钮显示“收藏”
				shopDetailCollection.setText(getResources().getString(R.string.sy_shopcart_collection));
				Toast.makeText(ShopDetailActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 22:	// 弹出提示
				Toast.makeText(ShopDetailActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_detail);
		
		finalBitmap = FinalBitmap.create(getApplicationContext());
		collectionPraise = new CollectionPraise(this);
		cyberGoUtil = new CyberGoUtil(ShopDetailActivity.this);
		
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(ShopDetailActivity.this);
		
		// initViews must run before httpRequest because getData writes into the TextViews and
		// viewList created there. initWXShare must also run before any share tap, since WXShare
		// uses mController, which is null until initWXShare sets it.
		initViews();
		initWXShare();
		httpRequest();
	}
	
	/**
	 * 微信分享
	 */
	private void initWXShare(){
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		
		// Two handlers share the same app credentials. The first registers WeChat chat sharing,
		// and the second, with setToCircle(true), registers Moments. WXShare later limits the
		// share panel to exactly these two.
		UMWXHandler wxHandler = new UMWXHandler(ShopDetailActivity.this, WXAppID, WXAppSecret);
		wxHandler.addToSocialSDK();
		
		UMWXHandler wxCircleHandler = new UMWXHandler(ShopDetailActivity.this, WXAppID, WXAppSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}
	
	/**
	 * 初始化界面
	 */
	private void initViews(){
		
		viewList = new ArrayList<String>();
		
		title_left = (ImageView)findViewById(R.id.title_left);
		title_coll = (ImageView)findViewById(R.id.title_coll); //收藏按钮
		title_share = (ImageView)findViewById(R.id.title_share); //分享的按钮
		title_center = (TextView)findViewById(R.id.title_center);
		
		shopDetailName = (TextView)findViewById(R.id.shopDetailName);
		shopDetailPrice = (TextView)findViewById(R.id.shopDetailPrice);
		shopDetailBuyPrice = (TextView)findViewById(R.id.shopDetailBuyPrice);
		shopBrand = (TextView)findViewById(R.id.shopBrand);
		shopWeight = (TextView)findViewById(R.id.shopWeight);
		shopFlavor = (TextView)findViewById(R.id.shopFlavor);
		shopDetailIntroduction = (TextView)findViewById(R.id.shopDetailIntroduction);
		
		shopDetailCustomer = (TextView)findViewById(R.id.shopDetailCustomer);
		shopDetailCollection = (TextView)findViewById(R.id.shopDetailCollection);
		shopDetailShare = (TextView)findViewById(R.id.shopDetailShare);
		shopDetailAddOrder = (TextView)findViewById(R.id.shopDetailAddOrder);
		addToCart = (TextView)findViewById(R.id.shopInCart);
		
		mPagerScrollView = (PagerScrollView)findViewById(R.id.shopDetailScrollView);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout)findViewById(R.id.shopDetailSilding);
		mSildingFinishLayout.setOnSildingFinishListener(new SildingListener(ShopDetailActivity.this));
		mSildingFinishLayout.setTouchView(mPagerScrollView);
		
		// 设置图片
		title_left.setImageDrawable(getResources().getDrawable(R.drawable.back)); //设置左边的返回按钮
		title_coll.setImageDrawable(getResources().getDrawable(R.drawable.title_locc));
		title_share.setImageDrawable(getResources().getDrawable(R.drawable.wx_share)); //设置顶部分享图片
		
		ClickListener cl = new ClickListener();
		
		title_left.setOnClickListener(cl);
		title_coll.setOnClickListener(cl);  //收藏按钮的监听
		title_share.setOnClickListener(cl); //分享图片的监听
		shopDetailCustomer.setOnClickListener(cl);
		shopDetailCollection.setOnClickListener(cl);
		shopDetailShare.setOnClickListener(cl);
		shopDetailAddOrder.setOnClickListener(cl);
		addToCart.setOnClickListener(cl);
	}
	
	/**
	 * 数据请求
	 */
	private void httpRequest(){
		Map<String, String> params = new HashMap<String, String>();
		// The "id" extra from the launching Intent names the product. It is read again by
		// addOrder, the favourite calls and the cart call.
		params.put("goods_id", getIntent().getStringExtra("id"));
		// A userId of 0 means no one is logged in, so user_id is sent only for a logged-in user.
		if(CyberGoCanst.userId != 0){
			params.put("user_id", String.valueOf(CyberGoCanst.userId));
		}
		// Shows the loading dialog before the request. getData closes it on success and on a JSON
		// error, and the catch below closes it if the request call throws.
		handler.sendEmptyMessage(1);
		try {
			HttpSendMothod.requestPost(getResources().getString(R.string.request_url) + "/service!goodsDetail.do", handler, params);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}
	
	/**
	 * UM 第三方服务
	 */
	private void WXShare(){
		
		// 微信分享
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// Both share contents use the same target URL, app title, fixed share text and launcher
		// icon. The fetched wxShareTitle and wxShareContent are not read in this method.
		weixinContent.setTargetUrl(wxShareUrl);
		weixinContent.setTitle(getResources().getString(R.string.sy_cybergo));
		weixinContent.setShareContent(getResources().getString(R.string.sy_cybergo_share_test));
		weixinContent.setShareMedia(new UMImage(ShopDetailActivity.this, R.drawable.ic_launcher));
		mController.setShareMedia(weixinContent);
		
		// 朋友圈
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setTitle(getResources().getString(R.string.sy_cybergo));
		circleMedia.setShareContent(getResources().getString(R.string.sy_cybergo_share_test));
		circleMedia.setTargetUrl(wxShareUrl);
		circleMedia.setShareMedia(new UMImage(ShopDetailActivity.this, R.drawable.ic_launcher));
		mController.setShareMedia(circleMedia);
		
		// 只显示微信和朋友圈
		mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
		mController.openShare(ShopDetailActivity.this, false);
	}
	
	/**
	 * 转换数据
	 * @param jsonStr 后台回传的Json
	 */
	public void getData(String jsonStr){
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// The product sits inside a string field named message, so it is parsed a second time
			// into its own JSONObject. Any missing key throws JSONException, and the catch then
			// only closes the loading dialog, leaving the views as they were.
			String messagee = jsonObject.getString("message");
			JSONObject object = new JSONObject(messagee);
			
			ShopBean bean = new ShopBean();
			bean.setShopId(object.getString("id"));
			bean.setShopBigImgUrl(object.getString("goods_img"));
			bean.setShopName(object.getString("goods_name"));
			bean.setShopPrice(object.getString("goods_market_price"));
			bean.setShopBuyPrice(object.getString("goods_price"));
			// price keeps the numeric buying price for the cart dialog total and for addOrder.
			// weight is kept as the raw string received.
			price = Double.parseDouble(object.getString("goods_price"));
			weight = object.getString("goods_weight");
			
			// 商品分享
			wxShareTitle = object.getString("goods_name");
			title_center.setText(wxShareTitle);
			shopDetailName.setText(wxShareTitle);
			// Adds one full address: the request_url prefix plus the relative goods_img path.
			imageList.add(getResources().getString(R.string.request_url) + object.getString("goods_img"));
			
			shopDetailPrice.setText(Html.fromHtml(getResources().getString(R.string.sy_shopcart_costprice)
					+ TextUtil.getPrice(object.getString("goods_market_price"))));
			shopDetailBuyPrice.setText(Html.fromHtml(getResources().getString(R.string.sy_shopcart_purchase_price)
					+ TextUtil.getPrice(object.getString("goods_price"))));
			
			shopBrand.setText(getResources().getString(R.string.sy_shopcart_brand) + object.getString("goods_brand"));
			shopWeight.setText(getResources().getString(R.string.sy_shopcart_popularity) + object.getString("popular_degree"));
			shopFlavor.setText(getResources().getString(R.string.sy_shopcart_sales_volume) + object.getString("hot_sale_degree"));
			
			wxShareContent = object.getString("goods_detail");
			shopDetailIntroduction.setText(wxShareContent); // 设置内容
			
			// The loading dialog is closed before the images are added, so it does not wait for
			// them.
			handler.sendEmptyMessage(2);
			initImageViews(imageList);	// 添加图片
		} catch (JSONException e) {
			handler.sendEmptyMessage(2);
			e.printStackTrace();
		}
	}
	
	/**
	 * 添加图片
	 * @param list 存放图片的List
	 */
	private void initImageViews(List<String> list){
		
		final MyViewPager myViewPage = (MyViewPager) findViewById(R.id.myViewPage);
		
		// The list argument is not read here. The loop adds the same fixed image address four
		// times to viewList and starts a FinalBitmap load for each into a new ImageView. viewList
		// is never cleared, so each call appends four more entries.
		for (int i = 0; i < 4; i++) {
			ImageView img = new ImageView(this);
			finalBitmap.display(img, "http://i2.sinaimg.cn/photo/2/2013-06-17/U7676P1505T2D2F54DT20150515091939.jpg");
			viewList.add("http://i2.sinaimg.cn/photo/2/2013-06-17/U7676P1505T2D2F54DT20150515091939.jpg");
		}
		
		// MyViewPager receives the collected addresses, with null passed as the second argument.
		myViewPage.setUrl(viewList, null);
	}
	
	/**
	 * 添加订单
	 */
	private void addOrder(){
		// This local intent shadows the field of the same name.
		Intent intent = new Intent(ShopDetailActivity.this, OrderInfoActivity.class);
		intent.putExtra("id", getIntent().getStringExtra("id"));
		
		intent.putExtra("imageUrl", getIntent().getStringExtra("imageUrl"));
		intent.putExtra("goodsName", shopDetailName.getText().toString());
		// price is sent as text, e.g. 12.5 becomes "12.5". It and weight keep their defaults, 0.0
		// and "0", if getData has not filled them. The quantity is fixed at "1" here, unlike in
		// the cart dialog.
		intent.putExtra("goodsPrice", String.valueOf(price));
		intent.putExtra("goodsInfo", shopDetailIntroduction.getText().toString());
		intent.putExtra("numbers", "1");
		intent.putExtra("weight", weight);
		startActivity(intent);
	}
	
	/**
	 * 按下返回键
	 */
	public void onBackPressed() {
		super.onBackPressed();
		// Calls finish explicitly after the default back handling.
		finish(); // finish Activity
	}
	
	/**
	 * 事件监听类
	 *
	 */
	private final class ClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Dispatches by view id. Each navigation overwrites the shared intent field.
			switch (v.getId()) {
			case R.id.title_left:
				finish();
				break;
			case R.id.title_right:
				if (CyberGoCanst.userId == 0) {
					intent = new Intent(ShopDetailActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent(ShopDetailActivity.this, ShoppingCartActiviry.class);
					startActivity(intent);
				}
				break;
			case R.id.shopDetailCustomer:
				intent = new Intent(ShopDetailActivity.this, CustomerServiceActivity.class);
				startActivity(intent);
				break;
			case R.id.shopInCart:
				
				// Cart, order and favourite all use the same gate: with userId 0 the login screen
				// opens and nothing else happens.
				if(CyberGoCanst.userId == 0){
					intent = new Intent(ShopDetailActivity.this, LoginActivity.class);
					startActivity(intent);
				}else{
					addCart();
				}
				break;
			case R.id.shopDetailAddOrder:
				if(CyberGoCanst.userId == 0){
					intent = new Intent(ShopDetailActivity.this, LoginActivity.class);
					startActivity(intent);
				}else{
					addOrder(); // 跳转到添加订单界面
				}
				break;
			case R.id.shopDetailCollection:	// 底部收藏
			case R.id.title_coll:	// 收藏按钮
				
				if(CyberGoCanst.userId == 0){
					intent = new Intent(ShopDetailActivity.this, LoginActivity.class);
					startActivity(intent);
				}else{
					// iscollection starts false and is flipped as soon as the request is issued,
					// so taps alternate between collection and cancelCollection, each called with
					// "3" and the product id. The label text changes only when the handler
					// receives what 17 or 18.
					if (iscollection) {
						collectionPraise.cancelCollection("3", getIntent().getStringExtra("id"), handler);
					} else {
						collectionPraise.collection("3", getIntent().getStringExtra("id"), handler);
					}
					
					iscollection = !iscollection;
				}
				break;
			case R.id.shopDetailShare:	// 底部分享
			case R.id.title_share:	//顶部分享
				WXShare();
				break;
			}
		}
	}
	
	// 加入购物车对话框
	private double price = 0.0;
	/**
	 * Both hold their defaults until getData succeeds. addCart multiplies price by the count, and
	 * addOrder forwards price and weight.
	 */
	private String weight = "0";
	/**
	 * Views of the most recently opened quantity dialog. addCart rebinds them every time, so the
	 * listeners and the watcher act on the latest dialog.
	 */
	private TextView number;
	private ImageView shop_reduction;
	private ImageView shop_add;
	private TextView goods_money;
	
	/**
	 * 加入购物车
	 */
	public void addCart() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, since the builder attaches the view to the dialog.
        View textEntryView = inflater.inflate(R.layout.shop_detail_num, null);
        
        number = (TextView)textEntryView.findViewById(R.id.shop_num);
        shop_reduction = (ImageView)textEntryView.findViewById(R.id.shop_reduction);
        shop_add = (ImageView)textEntryView.findViewById(R.id.shop_add);
        goods_money = (TextView)textEntryView.findViewById(R.id.goods_money);
        
        // The count starts at 1, so the first total shown is price itself.
        number.setText("1");
        goods_money.setText(Html.fromHtml(getResources().getString(R.string.sy_total) + TextUtil.getPrice(String.valueOf(price))));
        shop_reduction.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Minus stops at 1. For example, "3" becomes "2", and at a price of 12.5 the text
				// "25.0" is passed to TextUtil.getPrice.
				if (!number.getText().toString().equals("1")) {
					number.setText(Integer.parseInt(number.getText().toString()) -1 + "");
					goods_money.setText(Html.fromHtml(getResources().getString(R.string.sy_total) + 
							TextUtil.getPrice(price * Integer.parseInt(number.getText().toString()) + "")));
				}
			}
		});
        
        shop_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Plus has no upper bound: "1" becomes "2", and the total is recomputed from the
				// new text.
				number.setText(Integer.parseInt(number.getText().toString()) + 1 + "");
				goods_money.setText(Html.fromHtml(getResources().getString(R.string.sy_total) + 
						TextUtil.getPrice(price * Integer.parseInt(number.getText().toString()) + "")));
			}
		});
        
        // The watcher also fires on the setText calls made by plus and minus, so every change
        // recomputes the total a second time.
        number.addTextChangedListener(new LocationChange());
        
        builder.setTitle(getResources().getString(R.string.sy_shopcart_write_count));
        builder.setView(textEntryView);
        builder.setPositiveButton(getResources().getString(R.string.sy_shopcart_sure),
        		new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// Sends the product id and the count string as shown when the user confirms. The
            	// result arrives through the handler.
            	collectionPraise.addShopCart(getIntent().getStringExtra("id"), number.getText().toString(), handler);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.sy_shopcart_cancel), null);
        builder.create().show();
	}
	
	/**
	 * 数量改变时校正数量（不小于1）并重新计算总价
	 */
	public final class LocationChange implements TextWatcher {
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Both checks read the view, not s. Setting "1" here re-enters onTextChanged once with
			// "1", which then only recomputes the total.
			if (number.getText().toString().equals("0")) {
				number.setText("1");
			} 
			
			if (number.getText().toString().equals("")) {
				number.setText("1");
			}
			
			// Total is price times the parsed count. For example, 3 at 12.5 gives "37.5" before
			// TextUtil.getPrice formats it.
			goods_money.setText(Html.fromHtml(getResources().getString(R.string.sy_total) + 
					TextUtil.getPrice(price * Integer.parseInt(number.getText().toString()) + "")));
		}
		
		@Override
		public void afterTextChanged(Editable s) {}
	}
	
	
}
