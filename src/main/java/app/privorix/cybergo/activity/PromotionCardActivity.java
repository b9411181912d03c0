/*
 * Shows one discount's detail screen. onCreate builds the views, then posts the "id" extra to the
 * discount service; the reply reaches the shared handler as message 0, and getData fills the
 * image, title, privilege and usage texts, the related-place grid and the share fields. Only after
 * a successful parse does click() wire the section headers and the apply, service, collect and
 * share controls. The flags vip, method and grid keep at most one section open. Sharing,
 * collecting and applying need a nonzero CyberGoCanst.userId; otherwise LoginActivity opens.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.privorix.cybergo.adapter.AboutShopAdapter;
import app.privorix.cybergo.bean.IndexBean;
import app.privorix.cybergo.layout.MyGridView;
import app.privorix.cybergo.layout.SildingFinishLayout;
import app.privorix.cybergo.listener.SildingListener;
import app.privorix.cybergo.net.HttpRequest;
import app.privorix.cybergo.net.HttpSendMothod;
import app.privorix.cybergo.util.CollectionPraise;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.CyberGoUtil;
import app.privorix.cybergo.util.MyActivityManager;

import com.talrolor.go.jp.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远期WiFi卡推广详情页面
 */
public class PromotionCardActivity extends MyActivity implements View.OnClickListener{
	/**
	 * Shared by the title_right and apply branches of onClick; the other branches declare their
	 * own local Intent.
	 */
	private Intent intent;
	/**微信AppId*/
	private static final String WXAppID = "YOUR_WX_APP_ID";
	/**微信AppSecret*/
	private static final String WXAppSecret = "YOUR_WX_APP_SECRET";
	/**最新WiFi推广使用方法*/
	private TextView promotionWifiMethodText;
	/**最新WiFi卡推广详情*/
	private TextView promotionWifiInfoText;
	/**关于商店*/
	private TextView aboutShopText;
	/**向上或者向下箭头*/
	private Drawable drawableUp,drawableDown;
	/**WiFi卡图片*/
	private ImageView wifiImage;
	/**WiFi详细信息*/
	private TextView wifiInfo;
	/**WiFi使用方法*/
	private TextView wifiMethod;
	/**开始申请*/
	private TextView wifiApply;
	/**获取图片工具类*/
	private FinalBitmap finalBitmap;
	/**WiFi卡图片*/
	private String wifiImgUrl;
	/**Wifi卡价钱*/
	private String wifiPrice;
	/**标题Title*/
	private TextView title_center;
	/**关于商店集合*/
	private List<IndexBean> list = new ArrayList<IndexBean>();
	/**更多信息*/
	private TextView more_info;
	/**商店名字*/
	private String shopName;
	/**联系客服*/
	private TextView to_customer_service;
	/**客服的电话*/
	private String online_tel = "";
	/**返回按钮*/
	private ImageView title_left;
	/**分享按钮*/
	private ImageView title_share;
	/**收藏按钮*/
	private ImageView title_coll;
	/**有关商店的控件*/
	private MyGridView aboutShop;
	/**更多信息界面显示的特权信息*/
	private String loc_recommend;
	/**根据标志来确定三个导航栏是打开还是关闭的*/
	private boolean vip=false,method=false,grid=false,isCollections=false;
	/**工具类　工具*/
	private CyberGoUtil cyberGoUtil;
	/**收藏和点赞*/
	private CollectionPraise collectionPraise;
	/**整体scrollView用来滑动*/
	private ScrollView scrollView;
	/** 分享地址 */
	private String shareUrl;
	/** 分享标题*/
	private String shareTitle;
	/** 分享内容和图片*/
	private String shareContent, shareImage;
	/**作为分享的一个来控制器*/
	private UMSocialService mController=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotion_coupon);
		// Registers this screen with the activity manager singleton before any view setup.
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		finalBitmap = FinalBitmap.create(getApplicationContext());
		cyberGoUtil = new CyberGoUtil(this);
		// initView must run before init, because init and the response parsing write to views that
		// initView looks up.
		initView();
		init();
	}
	/**
	 * 导航控件的初始化
	 */
	public void initView(){
		collectionPraise = new CollectionPraise(this);
		drawableUp = getResources().getDrawable(R.drawable.arrowup);
		drawableDown = getResources().getDrawable(R.drawable.arrow);
		// setCompoundDrawables, which onClick uses for the arrows, draws nothing unless bounds are
		// set, so both arrows get their minimum size once here.
		drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());
		drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(), drawableDown.getMinimumHeight());
		title_share = (ImageView) findViewById(R.id.title_share);
		title_coll = (ImageView) findViewById(R.id.title_coll);
		more_info = (TextView) findViewById(R.id.more_info);
		title_left = (ImageView) findViewById(R.id.title_left);
		wifiImage = (ImageView) findViewById(R.id.promotionWifiImage);
		int screenW = getWindowManager().getDefaultDisplay().getWidth();
		// The image height is two thirds of the screen width; for example, a 1080-pixel-wide
		// display gives a 1080 by 720 image area.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenW, screenW*2/3);
		wifiImage.setLayoutParams(lp);
		promotionWifiMethodText = (TextView) findViewById(R.id.promotionWifiMethodText);
		promotionWifiInfoText = (TextView) findViewById(R.id.promotionWifiInfoText);
		title_center = (TextView) findViewById(R.id.title_center);
		wifiInfo = (TextView) findViewById(R.id.promotionWifiInfo);
		wifiMethod = (TextView) findViewById(R.id.promotionWifiMethod);
		wifiApply = (TextView) findViewById(R.id.promotionwifiApply);
		to_customer_service = (TextView) findViewById(R.id.to_customer_service);
		aboutShopText = (TextView) findViewById(R.id.aboutShopText);
		scrollView = (ScrollView) findViewById(R.id.promotionScrollView);
		aboutShop = (MyGridView) findViewById(R.id.aboutShop);
		title_left.setImageDrawable(getResources().getDrawable(R.drawable.back));
		title_center.setText(R.string.wifi_title);
		title_center.setVisibility(View.VISIBLE);
		title_left.setOnClickListener(this);
		title_share.setImageDrawable(getResources().getDrawable(R.drawable.share_icon));
		title_coll.setImageDrawable(getResources().getDrawable(R.drawable.title_locc));
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.promotionDetailSilding);
		mSildingFinishLayout.setOnSildingFinishListener(new SildingListener(this));
		mSildingFinishLayout.setTouchView(scrollView);
		// Maps each place's loc_type to a detail screen: 1 and 5 go to ShopInfoActivity, 2 to
		// SceenInfoActivity, 3 to FoodInfoActivity and 4 to ATMInfoActivity. Any other type
		// returns without starting anything. The place id travels as a string "id" extra.
		aboutShop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent();
				if (list.get(arg2).getType() == 3) {
					intent.setClass(PromotionCardActivity.this, FoodInfoActivity.class);
				} else if (list.get(arg2).getType() == 2) {
					intent.setClass(PromotionCardActivity.this,SceenInfoActivity.class);
				} else if (list.get(arg2).getType() == 1) {
					intent.setClass(PromotionCardActivity.this, ShopInfoActivity.class);
				} else if (list.get(arg2).getType() == 4) {
					intent.setClass(PromotionCardActivity.this, ATMInfoActivity.class);
				} else if (list.get(arg2).getType() == 5) {
					intent.setClass(PromotionCardActivity.this, ShopInfoActivity.class);
				} else {
					return;
				}
				intent.putExtra("id", list.get(arg2).getId() + "");
				startActivity(intent);
			}
		});
	}
	/**
	 * 点击事件监听
	 */
	private void click() {
		// Called only from getData after a 200 response, so these controls ignore taps until the
		// share fields, phone number and price are filled.
		promotionWifiInfoText.setOnClickListener(this);
		promotionWifiMethodText.setOnClickListener(this);
		to_customer_service.setOnClickListener(this);
		wifiApply.setOnClickListener(this);
		aboutShopText.setOnClickListener(this);
		more_info.setOnClickListener(this);
		title_coll.setOnClickListener(this);
		title_share.setOnClickListener(this);
	}
	/**
	 * 初始化方法
	 */
	public void init(){
		wifiApply.setText(getResources().getString(R.string.sy_promotioncard_apply));
		httpRequest();
	}
	/**
	 * 显示最新的卡的信息
	 */
	private void httpRequest() {
		Map<String, String> map = new HashMap<String, String>();
		// The same "id" extra is reused later for collecting, applying and the share-score
		// request.
		map.put("discount_id", getIntent().getStringExtra("id"));
		// Message 1 shows the cancelable loading dialog; every message is queued on the handler,
		// so dialog changes and the parsed reply are processed in order on the main thread.
		handler.sendEmptyMessage(1);
		try {
			HttpSendMothod.requestPost(getResources().getString(R.string.request_url) + "/service!discount.do", handler, map);
		} catch (Exception e) {
			e.printStackTrace();
			// If posting throws, message 2 closes the dialog opened just above.
			handler.sendEmptyMessage(2);
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				getData((String) msg.obj);
				break;
			case 1:
				cyberGoUtil.startProgressDialogCancel(getResources().getString(R.string.sy_loading));
				break;
			case 2:
				cyberGoUtil.stopProgressDialog();
				break;
			case 6:
				//关闭加载对话框
				handler.sendEmptyMessage(2);
				break;
			case 17:
				// The collect branch of onClick passes this handler to CollectionPraise, so this
				// flag ends up matching whichever code arrives, overriding the value onClick set.
				isCollections = true;
				Toast.makeText(PromotionCardActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 18:
				isCollections = false;
				Toast.makeText(PromotionCardActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 处理数据
	 * @param str
	 */
	public void getData(String str) {
		try {
			JSONObject result = new JSONObject(str);
			// A missing code becomes an empty string, which fails the "200" test, so the else
			// branch only closes the dialog.
			String code = result.has("code") ? result.getString("code") : "";
			if (code.equals("200")) {
				String message = result.has("message") ? result.getString("message") : "";
				// The message field is itself JSON text and is parsed a second time; if it is
				// missing or malformed, the JSONException is caught below, and the screen stays
				// without data or listeners.
				JSONObject discount = new JSONObject(message);
				// The price is read as an int and kept as text, defaulting to "0"; it is passed on
				// to the apply screen.
				wifiPrice = String.valueOf(discount.has("wifi_price") ? discount.getInt("wifi_price") : 0);// 获取价格的

				// The image path is appended to the request_url base; without detail_img, the URL
				// is the base alone.
				wifiImgUrl = getResources().getString(R.string.request_url) + (discount.has("detail_img") ? discount.getString("detail_img") : "");
				finalBitmap.display(wifiImage, wifiImgUrl);// 设置图片
				title_center.setText(discount.has("discount_name") ? discount.getString("discount_name") : "");// 设置标题
				
				// The name is kept separately so MoreInfoActivity can show it as the shop name.
				shopName = discount.has("discount_name") ? discount.getString("discount_name") : "";
				title_center.setVisibility(View.VISIBLE);
				
				wifiInfo.setText(discount.has("privilege") ? discount.getString("privilege") : "");// 设置特权信息
				wifiMethod.setText(discount.has("use_method") ? discount.getString("use_method") : "");// 设置使用方法
				
				online_tel = discount.has("online_tel") ? discount.getString("online_tel") : "";
				// The privilege text is kept a second time as the body for the more-info screen.
				loc_recommend = discount.has("privilege") ? discount.getString("privilege") : "";
				
				/**分享的信息*/
				shareUrl = getResources().getString(R.string.request_url)+"/service!shareIn.do"+"?type=2&id=" + discount.getString("id");
				shareTitle = discount.has("share_title") ? discount.getString("share_title") : "";
				shareContent = discount.has("share_desc") ? discount.getString("share_desc") : "";
				shareImage = getResources().getString(R.string.request_url) + (discount.has("share_img") ? discount.getString("share_img") : "");
				// The server's value seeds the collect toggle in onClick.
				isCollections = discount.has("isCollections") ? discount.getBoolean("isCollections") : false;
				// 相关商店列表
				String localList = discount.has("localList") ? discount.getString("localList") : "[]";
				JSONArray localArray = new JSONArray(localList);
				// Each entry must have id, loc_img, loc_name_cn and loc_type. getInt and getString
				// throw on a missing key, which jumps to the catch, so click() and the adapter are
				// never set and only the dialog closes. Entries are appended to list, so every
				// parse adds to what is already there.
				for (int i = 0; i < localArray.length(); i++) {
					JSONObject location = localArray.getJSONObject(i);
					IndexBean ib = new IndexBean();
					ib.setId(location.getInt("id"));
					ib.setImageUrl(getResources().getString(R.string.request_url) + location.getString("loc_img"));
					ib.setTitle(location.getString("loc_name_cn"));
					ib.setType(location.getInt("loc_type"));
					list.add(ib);
				}
				click();
				// The adapter gets the same list that the grid's item listener indexes, so a
				// tapped position always matches an entry.
				aboutShop.setAdapter(new AboutShopAdapter(PromotionCardActivity.this, list));
				handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(2);
			}
		} catch (JSONException e) {
			handler.sendEmptyMessage(2);
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_share:
			// A userId of 0 sends the user to LoginActivity instead of sharing.
			if (CyberGoCanst.userId == 0) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);// 进入登录界面
			} else {
				// The WeChat handlers and mController are set up again on every tap; WXShare needs
				// mController, which starts as null.
				initWXShare();//初始化微信分享
				WXShare();//点击后进行微信分享
			}
			break;
		case R.id.title_coll:
			if (CyberGoCanst.userId == 0) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);// 进入登录界面
			} else {
				// The flag flips before the request, so a quick second tap sends the opposite
				// call; handler cases 17 and 18 then set it from the reply.
				if(isCollections){
					isCollections = false;
					collectionPraise.cancelCollection("1", getIntent().getStringExtra("id"), handler);
				}else{
					isCollections = true;
					collectionPraise.collection("1", getIntent().getStringExtra("id"), handler);
				}
			}
			break;
		case R.id.title_left:
			this.finish();//退出界面
			break;
		case R.id.title_right:
			if (CyberGoCanst.userId == 0) {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);// 进入登录界面
			} else {
				intent = new Intent(this, PersionCenterActivity.class);
				startActivity(intent);// 进入用户中心界面
			}
			break;
		case R.id.promotionWifiInfoText:
			// Any other open section is closed first by performClick, which runs this same onClick
			// for that header. Because at most one section is ever open, this goes only one level
			// deep. For example, with usage open, tapping privileges closes usage (method becomes
			// false and its arrow points down), and then vip becomes true.
			if(method){
				promotionWifiMethodText.performClick();
			}
			if(grid){
				aboutShopText.performClick();
			}
			vip = !vip;
			if(vip){
				/**设置向上的箭头和往下的箭头*/
				promotionWifiInfoText.setCompoundDrawables(null, null,drawableUp,null);
				wifiInfo.setVisibility(View.VISIBLE);
				// The more-info link is visible only while the privileges section is open.
				more_info.setVisibility(View.VISIBLE);
			}else{
				promotionWifiInfoText.setCompoundDrawables(null, null,drawableDown, null);
				wifiInfo.setVisibility(View.GONE);
				more_info.setVisibility(View.GONE);
			}
			break;
		case R.id.promotionWifiMethodText:
			// Same one-open-section rule as the privileges header: any open section is closed
			// before this one toggles.
			if(vip){
				promotionWifiInfoText.performClick();
			}
			if(grid){
				aboutShopText.performClick();
			}
			method = !method;
			if(method){
				promotionWifiMethodText.setCompoundDrawables(null, null,drawableUp, null);
				wifiMethod.setVisibility(View.VISIBLE);
			}else{
				promotionWifiMethodText.setCompoundDrawables(null, null,drawableDown, null);
				wifiMethod.setVisibility(View.GONE);
			}
			break;
		case R.id.promotionwifiApply:
			if (CyberGoCanst.userId == 0) {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);// 进入登录界面
			} else {
				// The apply screen receives the image URL, the price text and the discount id that
				// getData and the launching intent provided.
				intent = new Intent(this, PromotionWifiApplyActivity.class);
				intent.putExtra("wifiImgUrl", wifiImgUrl);
				intent.putExtra("wifiPrice", wifiPrice);
				intent.putExtra("id", getIntent().getStringExtra("id"));
				startActivity(intent);//跳到申请界面
			}
			break;
		case R.id.aboutShopText:
			// Same rule again: the privileges or usage section, if open, is closed before the grid
			// toggles.
			if(vip){
				promotionWifiInfoText.performClick();
			}
			if(method){
				promotionWifiMethodText.performClick();
			}
			grid = !grid;
			if(grid){
				aboutShopText.setCompoundDrawables(null, null,drawableUp, null);
				aboutShop.setVisibility(View.VISIBLE);
			}else{
				aboutShopText.setCompoundDrawables(null, null,drawableDown, null);
				aboutShop.setVisibility(View.GONE);
			}
			break;
		case R.id.more_info: {
			/**跳到更多信息界面*/
			Intent intent = new Intent(PromotionCardActivity.this,MoreInfoActivity.class);
			intent.putExtra("shopName", shopName);
			intent.putExtra("more_info", loc_recommend);
			startActivity(intent);
			break;
		}
		case R.id.to_customer_service: {
			/**直接拨打电话*/
			Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+online_tel));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();//执行销毁 ，即返回上一级 
	}
	/**
	 * 设置微信的APPid，APPecret
	 */
	private void initWXShare(){
	    // Both handlers use the same id and secret; the second is marked for Moments with
	    // setToCircle(true), so the panel can offer both targets.
	    mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		UMWXHandler wxHandler = new UMWXHandler(PromotionCardActivity.this,WXAppID,WXAppSecret);
		wxHandler.addToSocialSDK();
		UMWXHandler wxCircleHandler = new UMWXHandler(PromotionCardActivity.this,WXAppID,WXAppSecret);  
		wxCircleHandler.setToCircle(true);  
		wxCircleHandler.addToSocialSDK();  
	
	}
	/**
	 * 点击后进行微信分享
	 */
	private void WXShare(){
		WeiXinShareContent weixinContent = new WeiXinShareContent();  
		weixinContent.setTargetUrl(shareUrl);
		weixinContent.setTitle(shareTitle);
		weixinContent.setShareContent(shareContent);
		// The image is built from the shareImage URL, which getData set from the request_url base
		// plus share_img.
		UMImage localImage = new UMImage(PromotionCardActivity.this,shareImage);
		weixinContent.setShareMedia(localImage);
		// WeChat and Moments get separate content objects, each with the same title, text, link
		// and image.
		mController.setShareMedia(weixinContent);
		
		//设置朋友圈分享的内容  
		CircleShareContent circleMedia = new CircleShareContent();  
		circleMedia.setTitle(shareTitle);  
		circleMedia.setShareContent(shareContent);  
		circleMedia.setTargetUrl(shareUrl);  
		circleMedia.setShareMedia(new UMImage(PromotionCardActivity.this,shareImage));  
		mController.setShareMedia(circleMedia);
		// Limits the share panel to WeChat and Moments.
		mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
		mController.openShare(PromotionCardActivity.this, false); 
		// The outcome is reported to snsPostListener's onComplete.
		mController.registerListener(snsPostListener);
	}
	/**
	 * 分享操作监听
	 */
    SocializeListeners.SnsPostListener snsPostListener = new SocializeListeners.SnsPostListener() {
		@Override
		public void onStart() {
		}
		
		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
			// eCode 200 counts as a successful share; the share-score service is then posted the
			// user id, a target type and the discount id.
			if (eCode == 200) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", CyberGoCanst.userId + "");
				params.put("target_type", "2");
				params.put("target_id", getIntent().getStringExtra("id"));
				HttpRequest.httpPost(shareScoreResult,getResources().getString(R.string.request_url) + "/service!sharescore.do", params);
			} else {
				// Any other code shows the share-failed toast and posts nothing.
				Toast.makeText(PromotionCardActivity.this, getResources().getString(R.string.sy_promotioncard_share_faild), Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Only a successful score request gives feedback, a success toast; the loading and failure
	 * callbacks do nothing.
	 */
	HttpRequest.Result shareScoreResult = new HttpRequest.Result() {

		@Override
		public void successResult(String obj) {
			Toast.makeText(PromotionCardActivity.this,getResources().getString(R.string.sy_promotioncard_share_success), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void loadResult(String message) {

		}

		@Override
		public void failResult(String message) {

		}
	};
}
