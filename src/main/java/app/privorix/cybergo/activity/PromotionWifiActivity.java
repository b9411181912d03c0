/*
 * Shows the detail page for one WiFi discount, identified by the "id" string extra of the
 * launching intent. onCreate binds the views, then posts a request whose progress dialog and JSON
 * reply are routed through the shared handler to getData. getData fills the texts, share fields,
 * collection flag and partner grid, and only after a successful parse does click() wire the
 * section headers and action buttons. onClick toggles three expanding sections that close one
 * another, sends guests to login, and handles dialing, applying, collecting and sharing to WeChat
 * through the Umeng SDK. A successful share posts a request for share points.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.privorix.cybergo.adapter.AboutShopAdapter;
import app.privorix.cybergo.bean.IndexBean;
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
 * The three booleans vip, method and grid record which expandable section is open, and onClick
 * keeps at most one of them true at a time.
 */
public class PromotionWifiActivity extends MyActivity implements View.OnClickListener{
	private ImageView wifiImage;//商家图片
	private Intent intent;
	private FinalBitmap finalBitmap;
	private TextView promotionWifiInfoText,promotionWifiMethodText,
		title_center,wifiInfo,wifiMethod,wifiApply,to_customer_service,aboutShopText;
	private List<IndexBean> list = new ArrayList<IndexBean>();
	private GridView aboutShop;
	private String online_tel="";
	private String wifiPrice,wifiImgUrl,shopName;
	private ScrollView scrollView;
	private CyberGoUtil cyberGoUtil;
	private TextView more_info;
	private ImageView title_left;
	private CollectionPraise collectionPraise;
	private boolean vip = false,method=false,grid=false;
	private boolean isCollections = false;
	    private ImageView title_coll;
	    private ImageView title_share;
	    private String loc_recommend;
	    private Drawable  drawableUp,drawableDown;
	    private String shareContent, shareUrl ,shareTitle ,shareImage ; 
		/**
		 * One handler serves the detail request, the progress dialog and the collect calls: 0
		 * passes the reply string to getData, 1 shows a cancellable loading dialog and 2 dismisses
		 * it. 17 and 18 set the collection flag true or false and toast the string carried in obj.
		 */
		@SuppressLint("HandlerLeak") private Handler handler = new Handler() {
			@Override public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				
				// msg.obj must be a String here, since the cast would fail on any other object.
				case 0:
					getData((String) msg.obj);
					break;
				case 1:
					cyberGoUtil.startProgressDialogCancel(getResources().getString(
							R.string.sy_loading));
					break;
				case 2:
					cyberGoUtil.stopProgressDialog();
					break;
				case 17:
					isCollections = true;
					Toast.makeText(PromotionWifiActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case 18:
					isCollections = false;
					Toast.makeText(PromotionWifiActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				// Code 6 only re-posts 2, so it ends up dismissing the dialog like 2 does.
				case 6:
					handler.sendEmptyMessage(2);
					break;
				default:
					break;
				}
			}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotion_wifi);
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		finalBitmap = FinalBitmap.create(getApplicationContext());
		cyberGoUtil = new CyberGoUtil(PromotionWifiActivity.this);
		// initView must run before init, because init writes to wifiApply, which initView looks
		// up.
		initView();
		init();
	}
	public void initView() 
	{	
		collectionPraise = new CollectionPraise(this);
		drawableUp = getResources().getDrawable(R.drawable.arrowup);
		drawableDown = getResources().getDrawable(R.drawable.arrow);
		// setCompoundDrawables draws a drawable at its current bounds, so without these bounds the
		// arrows set later in onClick would have zero size and stay invisible.
		drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());
		drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(), drawableDown.getMinimumHeight());
		
		title_share= (ImageView) findViewById(R.id.title_share);
		title_coll=(ImageView) findViewById(R.id.title_coll);
		more_info = (TextView) findViewById(R.id.more_info);
		title_left = (ImageView) findViewById(R.id.title_left);
		//优惠图片
		wifiImage = (ImageView) findViewById(R.id.promotionWifiImage);
		// The image keeps a 3:2 shape, its height two thirds of the screen width; for example, a
		// width of 1080 gives 1080 by 720.
		int screenWidth=getWindowManager().getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(screenWidth,2*screenWidth/3);
		wifiImage.setLayoutParams(layoutParams);
		//使用简介
		promotionWifiMethodText = (TextView) findViewById(R.id.promotionWifiMethodText);
		//优惠说明
		promotionWifiInfoText = (TextView) findViewById(R.id.promotionWifiInfoText);
		title_center = (TextView) findViewById(R.id.title_center);
		//优惠信息
		wifiInfo = (TextView) findViewById(R.id.promotionWifiInfo);
		wifiMethod = (TextView) findViewById(R.id.promotionWifiMethod);
		wifiApply = (TextView) findViewById(R.id.promotionwifiApply);
		to_customer_service = (TextView) findViewById(R.id.to_customer_service);
		aboutShopText = (TextView) findViewById(R.id.aboutShopText);
		//最下面的scrollView
		scrollView = (ScrollView) findViewById(R.id.promotionScrollView);
		//关于店铺
		aboutShop = (GridView)findViewById(R.id.aboutShop);
		title_left.setImageDrawable(getResources().getDrawable(R.drawable.back));
		
		title_center.setText(R.string.wifi_title);
		title_center.setVisibility(View.VISIBLE);
		title_left.setOnClickListener(this);
		
		title_share.setImageDrawable(getResources().getDrawable(R.drawable.share_icon));
		title_coll.setImageDrawable(getResources().getDrawable(R.drawable.title_locc));
		
		//滑动返回
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.promotionDetailSilding);
		mSildingFinishLayout.setOnSildingFinishListener(new SildingListener(this));
		mSildingFinishLayout.setTouchView(scrollView);
	}
	/**
	 * Called only from the success branch of getData, so until the detail has loaded, taps on
	 * these eight views do nothing; only the back arrow is wired earlier in initView.
	 */
	private void click() {
	
		promotionWifiInfoText.setOnClickListener(this);
		promotionWifiMethodText.setOnClickListener(this);
		to_customer_service.setOnClickListener(this);
		wifiApply.setOnClickListener(this);
		aboutShopText.setOnClickListener(this);
		more_info.setOnClickListener(this);
		title_coll.setOnClickListener(this);
		title_share.setOnClickListener(this);

	}
	
	public void init(){
		wifiApply.setText(getResources().getString(R.string.sy_promotionwifi_apply));
		httpRequest();
	}
	//请求优惠详情
	private void httpRequest() 
	{
		Map<String, String> params = new HashMap<String, String>();
		// The same intent extra is reused as the target id for the apply screen, the collect calls
		// and the share-points request.
		params.put("discount_id", getIntent().getStringExtra("id"));
		handler.sendEmptyMessage(1);
		try {
			HttpSendMothod.requestPost(getResources().getString(
					R.string.request_url)+"/service!discount.do", handler, params);
		} catch (Exception e) {
			e.printStackTrace();
			// If posting throws, the dialog shown just above is dismissed here, so it is not left
			// on screen.
			handler.sendEmptyMessage(2);
		}

	}
	/**
	 * Parses the detail reply, whose "message" field is itself JSON text that is parsed a second
	 * time. A missing "code" becomes "" and takes the else branch. A missing "message" makes new
	 * JSONObject("") throw, and the catch only dismisses the dialog.
	 */
	public void getData(String jsonStr) 
	{
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String code="";
			if (jsonObject.has("code")) {
				code = jsonObject.getString("code");
			}
			if (code.equals("200")) 
			{	
				//获取数据的到activity 显示出来
				String message = "";
				if (jsonObject.has("message")) {
					message = jsonObject.getString("message");
				}
				JSONObject object = new JSONObject(message);
				//wifi的价格
				wifiPrice = String.valueOf(object.has("wifi_price")?object.getInt("wifi_price"):0);
				// The image paths in the reply are relative and get the request_url base
				// prepended; a missing field leaves just the base.
				wifiImgUrl = getResources().getString(R.string.request_url) + (object.has("detail_img")?object.getString("detail_img"):"");
				finalBitmap.display(wifiImage, wifiImgUrl);

				title_center.setText(object.has("discount_name")?object.getString("discount_name"):"");
				shopName = object.has("discount_name")?object.getString("discount_name"):"";
				title_center.setVisibility(View.VISIBLE);
				wifiInfo.setText(object.has("privilege")?object.getString("privilege"):"");
				wifiMethod.setText(object.has("use_method")?object.getString("use_method"):"");
				online_tel=object.has("online_tel")?object.getString("online_tel"):"";
				loc_recommend = object.has("privilege")?object.getString("privilege"):"";
				// Unlike the fields around it, "id" is read without a has check. If it is absent,
				// getString throws, the catch dismisses the dialog, and click() is never reached,
				// so the views already filled stay visible but unwired.
				shareUrl = getResources().getString(R.string.request_url)+"/service!shareIn.do"+"?type=2&id=" + object.getString("id");
				shareTitle = object.has("share_title")?object.getString("share_title"):"";
				shareContent = object.has("share_desc")?object.getString("share_desc"):"";
				shareImage = getResources().getString(R.string.request_url) +(object.has("share_img")?object.getString("share_img"):"");
				// The starting collected state comes from the reply and decides whether the first
				// tap on the collect icon collects or cancels.
				isCollections = object.has("isCollections")?object.getBoolean("isCollections"):false;
				// 关于店铺的数据
				String partnerList = object.has("partnerList")?object.getString("partnerList"):"[]";
				JSONArray jsonArray = new JSONArray(partnerList);
				for(int i = 0;i<jsonArray.length();i++){
					JSONObject locObj = jsonArray.getJSONObject(i);
					IndexBean bean = new IndexBean();
					bean.setId(locObj.getInt("id"));
					bean.setImageUrl(getResources().getString(R.string.request_url)+locObj.getString("pat_logo"));
					bean.setTitle(locObj.getString("pat_name"));
					list.add(bean);
				}
				click();
				aboutShop.setAdapter(new AboutShopAdapter(this, list));
				handler.sendEmptyMessage(2);
			}else {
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
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			if (CyberGoCanst.userId == 0) {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}else {
				intent = new Intent(this, PersionCenterActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.more_info:
			// 跳转到  更多信息
			Intent moreIntent = new Intent(this, MoreInfoActivity.class);
			moreIntent.putExtra("shopName",shopName);
			moreIntent.putExtra("more_info",loc_recommend);
			startActivity(moreIntent);
			break;
		case R.id.to_customer_service:
			//打电话
			Intent phoneIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+ online_tel));
			// ACTION_DIAL only opens the dialer with the number filled in, it does not place the
			// call; with an empty online_tel the dialer opens on "tel:" alone.
			phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(phoneIntent);
			break;
		// Before toggling, any other open section is closed by a simulated click on its header.
		// For example, with vip true, tapping this header runs the info header's case, which sees
		// method and grid false, flips vip to false and hides its text. Then grid flips to true,
		// leaving one section open. Since the open flag is flipped only after these checks, the
		// nested clicks never loop back.
		case R.id.aboutShopText:
			if (vip) {
				promotionWifiInfoText.performClick();
			}
			if (method) {
				promotionWifiMethodText.performClick();
			}
			grid = !grid;
			if (grid) {
				aboutShopText.setCompoundDrawables(null,null, drawableUp, null);
				aboutShop.setVisibility(View.VISIBLE);
			}else {
				aboutShopText.setCompoundDrawables(null,null, drawableDown, null);
				aboutShop.setVisibility(View.GONE);
			}
			break;
		case R.id.promotionwifiApply:
			//wifi优惠申请
			if (CyberGoCanst.userId==0) {
				intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(this, PromotionWifiApplyActivity.class);
				// The apply screen gets the image URL and price text from getData, so before a
				// successful load these extras are null.
				intent.putExtra("wifiImgUrl", wifiImgUrl);
				intent.putExtra("wifiPrice", wifiPrice);
				intent.putExtra("id", getIntent().getStringExtra("id"));
				startActivity(intent);
			}
			break;
		case R.id.promotionWifiInfoText:
			if (method) {
				promotionWifiMethodText.performClick();
			}
			if (grid) {
				aboutShopText.performClick();
			}
			vip = !vip;
			if (vip) {
				promotionWifiInfoText.setCompoundDrawables(null,null, drawableUp, null);
				wifiInfo.setVisibility(View.VISIBLE);
				more_info.setVisibility(View.VISIBLE);
			}else {
				promotionWifiInfoText.setCompoundDrawables(null,null, drawableDown, null);
				wifiInfo.setVisibility(View.GONE);
				more_info.setVisibility(View.GONE);
			}
			break;
		case R.id.promotionWifiMethodText:
			if (vip) {
				promotionWifiInfoText.performClick();
			}
			if (grid) {
				aboutShopText.performClick();
			}
			method = !method;
			if (method) {
				promotionWifiMethodText.setCompoundDrawables(null,null, drawableUp, null);
				wifiMethod.setVisibility(View.VISIBLE);
			}else {
				promotionWifiMethodText.setCompoundDrawables(null,null, drawableDown, null);
				wifiMethod.setVisibility(View.GONE);
			}
			break;
		// The flag is flipped at once, before the request finishes, so repeated taps alternate
		// between collect and cancel. Handler messages 17 and 18 later set it again. The first
		// argument "1" is passed as given.
		case R.id.title_coll:
			if (CyberGoCanst.userId != 0) {
				if (isCollections) {
					isCollections = false; 
					collectionPraise.cancelCollection("1", getIntent().getStringExtra("id"), handler);
				}else {
					isCollections = true;
					collectionPraise.collection("1", getIntent().getStringExtra("id"), handler);
				}
			} else {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			}
			break;
		case R.id.title_share:
			if (CyberGoCanst.userId != 0) {
				// initWXShare must come first because it creates mController, which WXShare uses;
				// it is rebuilt on every share tap.
				initWXShare();
				WXShare(); //分享到微信
			} else {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
			}
			
			
			break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	 private UMSocialService mController = null;  
	 /**
	  * Adds two WeChat handlers with the same credentials, one for friends and one with
	  * setToCircle(true) for Moments, so that both targets can be offered in the panel.
	  */
	 private void initWXShare(){
	       mController =
	                UMServiceFactory.getUMSocialService("com.umeng.share");
	     
	       // 添加微信平台
	       UMWXHandler wxHandler = new UMWXHandler(this,WXAppID,WXAppSecret);
	       wxHandler.addToSocialSDK();
	       
	       // 支持微信朋友圈
	       UMWXHandler wxCircleHandler = new UMWXHandler(this,WXAppID,WXAppSecret);
	       wxCircleHandler.setToCircle(true);
	       wxCircleHandler.addToSocialSDK();
	   	   
	 }
	 private static final String WXAppID = "YOUR_WX_APP_ID";
	 private static final String WXAppSecret = "YOUR_WX_APP_SECRET";
	 //分享到微信
	 private void WXShare(){
    	    //设置微信好友分享内容
    	   WeiXinShareContent weixinContent = new WeiXinShareContent();
    	   //设置分享链接和文字
    	   weixinContent.setTargetUrl(shareUrl);
    	   weixinContent.setTitle(shareTitle);
    	   weixinContent.setShareContent(shareContent);
    	   //设置分享图片
    	   UMImage localImage = new UMImage(this, shareImage);
    	   weixinContent.setShareMedia(localImage);
    	   mController.setShareMedia(weixinContent);
 
    	   //设置微信朋友圈分享内容
    	   CircleShareContent circleMedia = new CircleShareContent();
    	   circleMedia.setTitle(shareTitle);
    	   circleMedia.setShareContent(shareContent);
    	   circleMedia.setTargetUrl(shareUrl);
    	   circleMedia.setShareMedia(new UMImage(this, shareImage));
    	   mController.setShareMedia(circleMedia);
    	   
    	   // Limits the share panel to the two WeChat targets that initWXShare registered.
    	   mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
          //弹出分享框
    	   mController.openShare(this, false);
    	   mController.registerListener(snsPostListener);
	 }
	 //分享的回调
	   SocializeListeners.SnsPostListener snsPostListener = new SocializeListeners.SnsPostListener() {

	       @Override
	       public void onStart() {
	       }             
	       @Override
	       public void onComplete(SHARE_MEDIA platform, int stCode,SocializeEntity entity) {
	               // Only status 200 counts as a successful share. It then reports user, target
	               // type "2" and the discount id to sharescore.do; any other status shows the
	               // share-failed toast.
	               if (stCode == 200) {
	            	   Map<String, String> map = new HashMap<String, String>();
		            	map.put("user_id", String.valueOf(CyberGoCanst.userId));
		            	map.put("target_type", "2");
		            	map.put("target_id", getIntent().getStringExtra("id"));
		            	
		       		 	HttpRequest.httpPost(shareScoreResult,
		            			getResources().getString(R.string.request_url)+"/service!sharescore.do", map);		                 
	               } else {
	            	   Toast.makeText(PromotionWifiActivity.this, getResources().getString(R.string.sy_promotionwifi_share_faild), Toast.LENGTH_SHORT).show();
	               }
	       }
	   };	
	   /**
	    * Only success gives feedback, a toast that ignores the response body; the load and fail
	    * callbacks are left empty, so a failed points request passes silently.
	    */
	   HttpRequest.Result shareScoreResult = new HttpRequest.Result() {
		   @Override
		   public void loadResult(String url) {
		   }            
		   
		   @Override
		   public void successResult(String response) {
			   Toast.makeText(PromotionWifiActivity.this, getResources().getString(R.string.sy_promotioncard_share_success), Toast.LENGTH_SHORT).show();
		   }            
		   
		   @Override
		   public void failResult(String response) {
		   }
	   };	
	 
	 
}
