/*
 * Shows the detail page of one place, identified by the "id" intent extra. httpRequest posts that
 * id to the locationDetail service. The handler's message 0 carries the JSON reply into getData,
 * which fills the views, appends discount cards to list and appends a JSON description of the
 * place to the shared CyberGoCanst.loc_info. Messages 1 and 2 show and hide a progress dialog
 * around the request. Clicks lead to login or the personal center, an image page, a map, a
 * more-info page or a promotion page, and they fold two sections open and shut; onNewIntent
 * reloads the page for a new id.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.privorix.cybergo.adapter.InfoCardAdapter;
import app.privorix.cybergo.bean.MyCardBean;
import app.privorix.cybergo.layout.MyListView;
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

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles every view registered in onCreate by switching on its view id.
 */
public class ShopInfoActivity extends MyActivity implements View.OnClickListener {

	/**
	 * Separator that getData hides once at least one discount card has been parsed.
	 */
	private TextView blodLine;
	/**
	 * Shows how many entries imgModelList holds, and is hidden when there are none.
	 */
	private TextView infoImageNum;
	private ImageView info_image;
	private TextView info_floor;
	private TextView info_floor_text;
	private TextView info_floor_line;
	private TextView info_name;
	private TextView info_shop;
	private RatingBar info_score;
	private TextView info_address;
	private TextView info_phone;
	private TextView info_time;
	private TextView info_money;
	private TextView info_info;
	private TextView info_shop_text;
	private TextView more_info;
	private ImageView title_left;
	private ImageView title_right;
	private TextView title_center;
	private InfoCardAdapter adapter;
	private MyListView card_list;
	/**
	 * Discount cards from discountModelList, in response order. The adapter is built over this
	 * same list and CardCoupon indexes it by item position, so the two stay aligned. Only
	 * onNewIntent clears it.
	 */
	private List<MyCardBean> list = new ArrayList<MyCardBean>();
	private FinalBitmap finalBitmap;
	private CyberGoUtil cyberGoUtil;
	private Intent intent;
	private String id = "";
	private String locLng = "";
	private String locLat = "";
	private String menuUrl = "";
	/**
	 * Holds the raw imgModelList JSON array text, not a single URL. It is handed to
	 * CyberGoCanst.imageList when the main image is tapped.
	 */
	private String imageUrl = "";
	/**
	 * Text from loc_recommend, forwarded to MoreInfoActivity under the key "more_info".
	 */
	private String loc_recommend;
	/**
	 * The four drawables get their bounds in onCreate because setCompoundDrawables draws with a
	 * drawable's existing bounds; left at zero, they would not show.
	 */
	private Drawable drawableInfo;
	private Drawable drawableFloor;
	private Drawable drawableUp;
	private Drawable drawableDown;
	private TextView shop_info_tag;
	private RelativeLayout shop_info_layout;
	private RelativeLayout shop_floor_layout;
	private TextView shop_floor_tag;
	private String shopName;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				getData((String) msg.obj);
				break;
			case 6:
				// Case 6 does not hide the dialog itself; it posts message 2, so the dialog closes
				// on a later pass of the queue.
				handler.sendEmptyMessage(2);
				break;
			case 1:
				cyberGoUtil.startProgressDialogCancel(getResources().getString(
						R.string.sy_loading));
				break;
			case 2:
				cyberGoUtil.stopProgressDialog();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_info);
		id = getIntent().getStringExtra("id");
		// Reset before loading because getData appends to loc_info rather than replacing it.
		CyberGoCanst.loc_info = "";
		finalBitmap = FinalBitmap.create(this.getApplicationContext());
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		cyberGoUtil = new CyberGoUtil(ShopInfoActivity.this);
		drawableInfo = getResources().getDrawable(
				R.drawable.wp_meishidetail_shangdian);
		drawableFloor = getResources().getDrawable(
				R.drawable.wp_meishidetail_louceng);
		drawableUp = getResources().getDrawable(R.drawable.arrowup);
		drawableDown = getResources().getDrawable(R.drawable.arrow);
		drawableInfo.setBounds(0, 0, drawableInfo.getMinimumWidth(),
				drawableInfo.getMinimumHeight());
		drawableFloor.setBounds(0, 0, drawableFloor.getMinimumWidth(),
				drawableFloor.getMinimumHeight());
		drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(),
				drawableUp.getMinimumHeight());
		drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(),
				drawableDown.getMinimumHeight());
		info_image = (ImageView) findViewById(R.id.info_image);
		info_floor = (TextView) findViewById(R.id.info_floor);
		info_floor_text = (TextView) findViewById(R.id.info_floor_text);
		info_floor_line = (TextView) findViewById(R.id.info_floor_line);
		info_name = (TextView) findViewById(R.id.info_name);
		info_shop = (TextView) findViewById(R.id.info_shop);
		info_score = (RatingBar) findViewById(R.id.info_score);
		info_address = (TextView) findViewById(R.id.info_address);
		info_phone = (TextView) findViewById(R.id.info_phone);
		info_time = (TextView) findViewById(R.id.info_time);
		info_money = (TextView) findViewById(R.id.info_money);
		card_list = (MyListView) findViewById(R.id.card_list);
		title_left = (ImageView) findViewById(R.id.title_left);
		title_right = (ImageView) findViewById(R.id.title_right);
		title_center = (TextView) findViewById(R.id.title_center);
		infoImageNum = (TextView) findViewById(R.id.infoImageNum);
		blodLine = (TextView) findViewById(R.id.bold_line);
		info_info = (TextView) findViewById(R.id.info_info);
		info_shop_text = (TextView) findViewById(R.id.info_shop_text);
		shop_info_layout = (RelativeLayout) findViewById(R.id.shop_info_layout);
		shop_info_tag = (TextView) findViewById(R.id.shop_info_tag);
		shop_floor_layout = (RelativeLayout) findViewById(R.id.shop_floor_layout);
		shop_floor_tag = (TextView) findViewById(R.id.shop_floor_tag);
		more_info = (TextView) findViewById(R.id.more_info);

		title_left.setOnClickListener(this);
		info_info.setOnClickListener(this);
		title_right.setOnClickListener(this);
		info_image.setOnClickListener(this);
		info_address.setOnClickListener(this);
		info_shop_text.setOnClickListener(this);
		info_floor_text.setOnClickListener(this);
		more_info.setOnClickListener(this);
		title_center.setVisibility(View.VISIBLE);
		title_left
				.setImageDrawable(getResources().getDrawable(R.drawable.back));
		// A "type" extra of "5" only swaps the section header label for the hotel text; any other
		// value or no value keeps the layout default.
		if (getIntent().getStringExtra("type") != null
				&& getIntent().getStringExtra("type").equals("5")) {
			info_shop_text.setText(R.string.hotel_text);
		}
		card_list.setOnItemClickListener(new CardCoupon());
		// A userId of 0 counts as logged out here, and the title_right branch in onClick uses the
		// same test.
		if (CyberGoCanst.userId == 0) {
			title_right.setImageDrawable(getResources().getDrawable(
					R.drawable.login_btn));
		} else {
			title_right.setImageDrawable(getResources().getDrawable(
					R.drawable.vip_btn));
		}
		// Lets the user finish the activity by swiping, with the scroll view as the touch area.
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) this
				.findViewById(R.id.promotionDetailSilding);
		mSildingFinishLayout
				.setOnSildingFinishListener(new SildingListener(this));
		mSildingFinishLayout.setTouchView(findViewById(R.id.scrollview));
		// Issued after every view is bound, because getData writes to those views when the reply
		// arrives.
		httpRequest();
	}

	/**
	 * Shows the dialog (message 1) before posting, then posts the id to request_url +
	 * "/service!locationDetail.do". If the call throws, message 2 closes the dialog again.
	 */
	private void httpRequest() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		handler.sendEmptyMessage(1);
		try {
			HttpSendMothod.requestPost(getResources().getString(
					R.string.request_url)
					+ "/service!locationDetail.do", handler, params);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent instead of the one that first
		// started the activity.
		setIntent(intent);
		id = intent.getStringExtra("id");
		// Cleared before the new request because getData appends discount cards to list and the
		// shop to loc_info instead of replacing them.
		list.clear();
		CyberGoCanst.loc_info = "";
		httpRequest();
	}

	/**
	 * 解析店铺详情数据并刷新页面
	 * 
	 * @param jsonStr
	 */
	public void getData(String jsonStr) {
		try {
			// The reply is nested. The outer object's "message" is itself JSON text, and its
			// "lModel" is JSON text again. A missing key leaves "", and new JSONObject("") throws
			// JSONException, which ends parsing in the catch below.
			JSONObject jsonObject = new JSONObject(jsonStr);
			String message = "";
			if (jsonObject.has("message")) {
				message = jsonObject.getString("message");
			}
			JSONObject object = new JSONObject(message);
			String lModel = "";
			if (object.has("lModel")) {
				lModel = object.getString("lModel");
			}
			JSONObject lModelObject = new JSONObject(lModel);
			locLng = lModelObject.has("loc_lng_google") ? lModelObject
					.getString("loc_lng_google") : "";
			locLat = lModelObject.has("loc_lat_google") ? lModelObject
					.getString("loc_lat_google") : "";
			// 地图店铺信息保存json格式
			CyberGoCanst.loc_info = CyberGoCanst.loc_info + "[{";
			CyberGoCanst.loc_info = CyberGoCanst.loc_info
					+ "\"id\":"
					+ (lModelObject.has("id") ? lModelObject.getInt("id") : 0);
			CyberGoCanst.loc_info = CyberGoCanst.loc_info
					+ ",\"loc_name_cn\":\""
					+ (lModelObject.has("loc_name_cn") ? lModelObject
							.getString("loc_name_cn") : "") + "\"";
			CyberGoCanst.loc_info = CyberGoCanst.loc_info
					+ ",\"loc_address_cn\":\""
					+ (lModelObject.has("loc_address_cn") ? lModelObject
							.getString("loc_address_cn") : "") + "\"";
			CyberGoCanst.loc_info = CyberGoCanst.loc_info
					+ ",\"loc_lat_google\":\"" + locLat + "\"";
			CyberGoCanst.loc_info = CyberGoCanst.loc_info
					+ ",\"loc_lng_google\":\"" + locLng + "\"";
			CyberGoCanst.loc_info = CyberGoCanst.loc_info
					+ ",\"loc_type\":1";
			CyberGoCanst.loc_info = CyberGoCanst.loc_info + "}]";
			
			info_address
					.setText(CyberGoUtil
							.changLocInfoNull(lModelObject.has("loc_address_cn") ? lModelObject
									.getString("loc_address_cn") : "")
							+ "");
			info_phone.setText(CyberGoUtil
					.changLocInfoNull(lModelObject.has("loc_tel") ? lModelObject
							.getString("loc_tel") : "") + "");
			info_time.setText(CyberGoUtil
					.changLocInfoNull(lModelObject.has("loc_onhours") ? lModelObject
							.getString("loc_onhours") : "") + "");
			info_money.setText(getResources().getString(
					R.string.sy_sceeninfo_average_spending)
					+ CyberGoUtil
							.changLocInfoNull(lModelObject.has("loc_avg") ? lModelObject
									.getString("loc_avg") : "") + "");
			// The star rating never goes below 1. A missing loc_star, 0 or 1 gives 1, and 4 gives
			// 4.
			info_score.setRating(lModelObject.has("loc_star")
					&& lModelObject.getInt("loc_star") > 1 ? lModelObject
					.getInt("loc_star") : 1);
			// message is parsed a second time after passing through changLocInfo. The fields read
			// from here on come from lModelObject1, not from lModelObject.
			message = CyberGoUtil.changLocInfo(message);
			JSONObject object1 = new JSONObject(message);
			if (object1.has("lModel")) {
				lModel = object1.getString("lModel");
			} else {
				lModel = "";
			}
			JSONObject lModelObject1 = new JSONObject(lModel);
			// Defaults to "[]", so a missing key gives an empty array and the loop does not run.
			String discountModelList = "[]";
			if (object1.has("discountModelList")) {
				discountModelList = object1.getString("discountModelList");
			}
			JSONArray discountModelListArray = new JSONArray(
					discountModelList);
			for (int i = 0; i < discountModelListArray.length(); i++) {
				MyCardBean bean = new MyCardBean();
				JSONObject discountObj = discountModelListArray.getJSONObject(i);
				// A card without an id gets -1. thumbnail_img is read without a has check, so a
				// card lacking it throws JSONException; the cards added before it stay in list,
				// but the rest of the page is not filled.
				bean.setId(discountObj.has("id") ? discountObj.getInt("id")
						: -1);
				bean.setImageUrl(getResources().getString(
						R.string.request_url)
						+ discountObj.getString("thumbnail_img"));
				bean.setCardName(discountObj.has("discount_name") ? discountObj
						.getString("discount_name") : "");
				bean.setCardInfo(discountObj.has("detail_info") ? discountObj
						.getString("detail_info") : "");
				bean.setDiscount_type(JsonUtil
						.json2Str(discountObj, "discount_type"));
				// Category 1 sends a tap to PromotionCardActivity in CardCoupon; this loop never
				// sets the category-2 wifi case.
				bean.setCategory(1);
				list.add(bean);
			}
			// The card list only becomes visible when there is at least one card, and the
			// separator is hidden in that case.
			if (list.size() > 0) {
				card_list.setVisibility(View.VISIBLE);
				blodLine.setVisibility(View.GONE);
			}
			imageUrl = object1.has("imgModelList") ? object1
					.getString("imgModelList") : "[]";
			JSONArray imageObject = new JSONArray(imageUrl);
			if (imageObject.length() > 0) {
				infoImageNum.setText(String.valueOf(imageObject.length()));
			} else {
				infoImageNum.setVisibility(View.GONE);
			}
			// These values, re-read from the second parse, are the ones that decide the address
			// icons below and the map click in onClick.
			locLng = lModelObject1.has("loc_lng_google") ? lModelObject1
					.getString("loc_lng_google") : "";
			locLat = lModelObject1.has("loc_lat_google") ? lModelObject1
					.getString("loc_lat_google") : "";
			// The image URL is request_url followed by loc_img; without loc_img, only the base URL
			// is passed to FinalBitmap.
			finalBitmap.display(info_image, getResources().getString(
					R.string.request_url)
					+ (lModelObject1.has("loc_img") ? lModelObject1
							.getString("loc_img") : ""));

			info_shop.setText(lModelObject1.has("loc_desc") ? lModelObject1
					.getString("loc_desc") : "");
			info_info.setText(lModelObject1.has("loc_desc") ? lModelObject1
					.getString("loc_desc") : "");
			loc_recommend = lModelObject1.has("loc_recommend") ? lModelObject1
					.getString("loc_recommend") : "";
			String descDetail = lModelObject1.has("loc_desc_detail") ? lModelObject1
					.getString("loc_desc_detail") : "";
			// A non-empty loc_desc_detail is rendered as HTML. An empty one hides the floor
			// header, its line and its text together.
			if (!descDetail.equals("")) {
				info_floor.setText(Html.fromHtml(lModelObject1
						.getString("loc_desc_detail")));
			} else {
				info_floor_text.setVisibility(View.GONE);
				info_floor_line.setVisibility(View.GONE);
				info_floor.setVisibility(View.GONE);
			}
			shopName = lModelObject1.has("loc_name_cn") ? lModelObject1
					.getString("loc_name_cn") : "";
			title_center.setText(shopName);
			info_name.setText(shopName);
			// The average-spending row is filled above but always hidden here.
			info_money.setVisibility(View.GONE);
			// The pin and arrow only appear when both coordinates are non-empty, which is the same
			// condition under which tapping the address opens the map.
			if (!locLng.equals("") && !locLat.equals("")) {
				Resources res = getResources();
				Drawable img_off = res.getDrawable(R.drawable.to_right);
				Drawable img_left = res
						.getDrawable(R.drawable.wp_meishidetail_dingwei);
				img_off.setBounds(0, 0, img_off.getMinimumWidth(),
						img_off.getMinimumHeight());
				img_left.setBounds(0, 0, img_left.getMinimumWidth(),
						img_left.getMinimumHeight());
				info_address.setCompoundDrawables(img_left, null, img_off, null);
			}
			// A new adapter is built on every load over the full list; bookings go to this place.
			adapter = new InfoCardAdapter(this, list, R.layout.loc_info_item,
					id);
			card_list.setAdapter(adapter);
			// The dialog is closed on success, and the catch branch closes it on a JSON failure
			// too.
			handler.sendEmptyMessage(2);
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
			// 未登录进入登录页，已登录进入个人中心
			if (CyberGoCanst.userId == 0) {
				Intent intent = new Intent(ShopInfoActivity.this,
						LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(ShopInfoActivity.this,
						PersionCenterActivity.class);
				startActivity(intent);
			}
			break;
		// The image list travels to PullDownActivity through the static CyberGoCanst.imageList,
		// not through the intent.
		case R.id.info_image:
			intent = new Intent();
			intent.setClass(ShopInfoActivity.this, PullDownActivity.class);
			intent.putExtra("imageUrl", menuUrl);
			CyberGoCanst.imageList = imageUrl;
			startActivity(intent);
			break;
		case R.id.info_address:
			// MapActivity receives the coordinates through the static fields LOCLNG and LOCLAT,
			// with map_search_type cleared. The shop title goes in the intent, and nothing happens
			// when either coordinate is empty.
			if (!locLng.equals("") && !locLat.equals("")) {
				CyberGoCanst.map_search_type = "";
				CyberGoCanst.LOCLNG = locLng;
				CyberGoCanst.LOCLAT = locLat;
				intent = new Intent(ShopInfoActivity.this, MapActivity.class);
				intent.putExtra("title", title_center.getText().toString());
				startActivity(intent);
			}
			break;
		case R.id.more_info:
			Intent intent = new Intent(ShopInfoActivity.this,
					MoreInfoActivity.class);
			intent.putExtra("shopName", shopName);
			intent.putExtra("more_info", loc_recommend);
			startActivity(intent);
			break;
		case R.id.info_shop_text:
			// The two sections act as an accordion: opening either one first collapses the other
			// one through its own click. At most one of isShopInfoOpen and isFloorOpen is true, so
			// the two performClick calls cannot call each other in a loop.
			if (isFloorOpen) {
				info_floor_text.performClick();
			}
			if (isShopInfoOpen) {
				info_shop_text.setCompoundDrawables(drawableInfo, null,
						drawableDown, null);
				shop_info_layout.setVisibility(View.GONE);
				shop_info_tag.setFocusable(false);
				shop_info_tag.setFocusableInTouchMode(false);
				shop_info_tag.requestFocus();
			} else {
				info_shop_text.setCompoundDrawables(drawableInfo, null,
						drawableUp, null);
				shop_info_layout.setVisibility(View.VISIBLE);
				shop_info_tag.setFocusable(true);
				shop_info_tag.setFocusableInTouchMode(true);
				shop_info_tag.requestFocus();
			}
			// The flag flips only after the work is done. Example: with the floor open and the
			// shop closed, tapping the shop first clicks the floor closed (isFloorOpen becomes
			// false, with no call back because isShopInfoOpen is still false), then opens the shop
			// and sets isShopInfoOpen to true.
			isShopInfoOpen = !isShopInfoOpen;
			break;
		case R.id.info_floor_text:
			// This mirrors the shop section: an open shop section is closed through its own click
			// before the floor section toggles.
			if (isShopInfoOpen) {
				info_shop_text.performClick();
			}
			if (isFloorOpen) {
				info_floor_text.setCompoundDrawables(drawableFloor, null,
						drawableDown, null);
				shop_floor_layout.setVisibility(View.GONE);
				shop_floor_tag.setFocusable(false);
				shop_floor_tag.setFocusableInTouchMode(false);
				shop_floor_tag.requestFocus();
			} else {
				info_floor_text.setCompoundDrawables(drawableFloor, null,
						drawableUp, null);
				shop_floor_layout.setVisibility(View.VISIBLE);
				shop_floor_tag.setFocusable(true);
				shop_floor_tag.setFocusableInTouchMode(true);
				shop_floor_tag.requestFocus();
			}
			isFloorOpen = !isFloorOpen;
			break;

		default:
			break;
		}

	}

	/**
	 * Open state of the shop section (isShopInfoOpen) and the floor section (isFloorOpen); both
	 * start collapsed.
	 */
	boolean isShopInfoOpen = false;
	boolean isFloorOpen = false;

	/**
	 * 卡券列表点击监听
	 **/
	public final class CardCoupon implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Category 2 opens PromotionWifiActivity and any other category opens
			// PromotionCardActivity. Both receive the card id as a string, so -1 is passed as
			// "-1".
			if (list.get(arg2).getCategory() == 2) {
				intent = new Intent(ShopInfoActivity.this,
						PromotionWifiActivity.class);
			} else {
				intent = new Intent(ShopInfoActivity.this,
						PromotionCardActivity.class);
			}
			intent.putExtra("id", String.valueOf(list.get(arg2).getId()));
			startActivity(intent);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
