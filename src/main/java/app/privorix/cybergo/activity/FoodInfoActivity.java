/*
 * Shows a food shop's detail screen for the place id given in the "id" extra. httpRequest shows a
 * loading dialog through the handler and posts the id to the location detail service, passing the
 * handler along. A message with what 0 hands the reply text to getData, which parses it and fills
 * the shop fields, rating, coupon list, photo count and up to four menu thumbnails. getData sends
 * message 2 to close the dialog on success, on a non-200 code and on a JSONException. Static
 * fields in CyberGoCanst (loc_info, imageList, LOCLNG, LOCLAT, map_search_type) are written here
 * just before the screens that get them are started. The details section and the menu section
 * toggle so that at most one of them is open.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.privorix.cybergo.adapter.FoodInfoAdapter;
import app.privorix.cybergo.adapter.InfoCardAdapter;
import app.privorix.cybergo.bean.MyCardBean;
import app.privorix.cybergo.bean.PublicBean;
import app.privorix.cybergo.layout.MyGridView;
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
 * Every tap except the two list and grid item listeners comes through onClick, which switches on
 * the view id.
 */
public class FoodInfoActivity extends MyActivity implements View.OnClickListener {
	private RatingBar info_score;
	private TextView more_info, title_center,
			food_image, // 菜单
			foodImageText, // 图片
			infoImageNum;
	private ImageView title_left, title_right;
	private ImageView info_image;// 详情图片
	private TextView info_name, info_info, info_address, info_phone, info_time,
			info_money;// 店铺 名字，店铺信息，地址，电话，时间，平均预算
	private MyListView card_list; // 显示优惠优惠
	private MyGridView foodImageGrid;
	/**
	 * imageUrl and menuUrl hold raw JSON array text copied from the reply, not single links. They
	 * stay null until getData has run, and they are handed whole to PullDownActivity.
	 */
	private String imageUrl, menuUrl, loc_recommend; // 图片链接，菜单，推荐
	private TextView food_info_text, food_info_tag, imgLayout_tag; // 详情，详情图片，菜单
	private RelativeLayout food_info_layout;
	private String id;
	private Intent intent;
	private FinalBitmap finalBitmap;
	private Drawable drawableFood, drawableFoodMenu, drawableUp, drawableDown;
	private TextView blodLine;
	/**
	 * An empty string means there are no coordinates. Both getData and the address click need both
	 * values to be non-empty before they offer the map.
	 */
	private String locLng = "", locLat = "", shopName;

	/**
	 * foodImgList and list are only ever appended to by getData. onNewIntent clears them, which
	 * stops a second shop's entries from stacking on the first's.
	 */
	private List<PublicBean> foodImgList;// 菜单的图片list
	private List<MyCardBean> list; // 优惠券
	private InfoCardAdapter adapter;
	private CyberGoUtil cyberGoUtil;

	/**
	 * Message codes: 0 carries a reply string for getData, 1 shows the loading dialog, 2 dismisses
	 * it, and 6 is passed on as 2.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				getData((String)msg.obj);
				break;
			case 1:
				cyberGoUtil.startProgressDialogCancel(getResources().getString(R.string.sy_loading));
				
				break;
			case 2:
				
				cyberGoUtil.stopProgressDialog();
				break;
			case 6:
				// Re-posting as 2 closes the dialog on a later pass through the message queue
				// instead of inside this call.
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
		setContentView(R.layout.activity_food_detail);
		// getData appends to loc_info, so it is emptied before the first request.
		CyberGoCanst.loc_info = "";
		list = new ArrayList<MyCardBean>();
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		// This id is sent to the server and later given to the coupon adapter. getStringExtra
		// returns null when the extra is absent.
		id = getIntent().getStringExtra("id");
		cyberGoUtil=new CyberGoUtil(this);
		finalBitmap = FinalBitmap.create(this);
		intent = getIntent();

		drawableFood = getResources().getDrawable(R.drawable.wp_meishidetail_shangdian); // 详情
		drawableFoodMenu = getResources().getDrawable(R.drawable.wp_meishidetail_caidan); // 菜单
		drawableUp = getResources().getDrawable(R.drawable.arrowup);
		drawableDown = getResources().getDrawable(R.drawable.arrow);
		// 这一步必须要做,否则不会显示.
		drawableFood.setBounds(0, 0, drawableFood.getMinimumWidth(),
				drawableFood.getMinimumHeight());
		drawableFoodMenu.setBounds(0, 0, drawableFoodMenu.getMinimumWidth(),
				drawableFoodMenu.getMinimumHeight());
		drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(),
				drawableUp.getMinimumHeight());
		drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(),
				drawableDown.getMinimumHeight());

		foodImgList = new ArrayList<PublicBean>();
		info_score = (RatingBar) findViewById(R.id.info_score);
		more_info = (TextView) findViewById(R.id.more_info);
		title_left = (ImageView) findViewById(R.id.title_left);
		title_right = (ImageView) findViewById(R.id.title_right);
		
		title_center = (TextView) findViewById(R.id.title_center);
		foodImageText = (TextView) findViewById(R.id.foodImageText); // 菜单
		info_image = (ImageView) findViewById(R.id.info_image);
		infoImageNum = (TextView) findViewById(R.id.infoImageNum);
		info_name = (TextView) findViewById(R.id.info_name);
		info_info = (TextView) findViewById(R.id.info_info);
		info_address = (TextView) findViewById(R.id.info_address);
		info_phone = (TextView) findViewById(R.id.info_phone);
		info_time = (TextView) findViewById(R.id.info_time);
		info_money = (TextView) findViewById(R.id.info_money);
		food_image = (TextView) findViewById(R.id.food_image); // 菜单
		card_list = (MyListView) findViewById(R.id.card_list);
		foodImageGrid = (MyGridView) findViewById(R.id.foodImageGrid);
		food_info_text = (TextView) findViewById(R.id.food_info_text); // 详情
		food_info_layout = (RelativeLayout) findViewById(R.id.food_info_layout);
		food_info_tag = (TextView) findViewById(R.id.tag);
		imgLayout_tag = (TextView) findViewById(R.id.imgLayout_tag);
		

		blodLine = (TextView) findViewById(R.id.blod_line);

		// The right title button is hidden here but still gets an image and a click listener
		// further down.
		title_right.setVisibility(android.view.View.INVISIBLE);

		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) this
				.findViewById(R.id.promotionDetailSilding);
		mSildingFinishLayout
				.setOnSildingFinishListener(new SildingListener(this));
		mSildingFinishLayout
				.setTouchView(this.findViewById(R.id.scrollview));

		card_list.setOnItemClickListener(new CardCoupon());

		title_center.setVisibility(android.view.View.VISIBLE);
		
		title_left.setImageDrawable(getResources().getDrawable(R.drawable.back));
		// A userId of 0 counts as signed out. The same test in onClick chooses between
		// LoginActivity and PersionCenterActivity.
		if(CyberGoCanst.userId ==0){
			title_right.setImageDrawable(getResources().getDrawable(R.drawable.login_btn));
		}else{
			title_right.setImageDrawable(getResources().getDrawable(R.drawable.vip_btn));
		}

		title_left.setOnClickListener(this);
		title_right.setOnClickListener(this);
		foodImageGrid.setOnItemClickListener(new FoodItemClick());
		info_image.setOnClickListener(this);
		info_address.setOnClickListener(this);
		info_info.setOnClickListener(this);
		food_image.setOnClickListener(this);
		food_info_text.setOnClickListener(this);
		more_info.setOnClickListener(this);
		// The request is made last, after every view and listener is bound, because the reply
		// writes straight into those views.
		httpRequest();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new intent instead of the one that
		// first launched the activity.
		setIntent(intent);
		id = intent.getStringExtra("id");
		

		// getData appends to both lists and to loc_info, so they are emptied before reloading for the new id.
		CyberGoCanst.loc_info = "";
		list.clear();
		foodImgList.clear();
		httpRequest(); // 请求数据
	}

	// 请求数据
	private void httpRequest() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		// The show message is queued before the post. If requestPost throws, message 2 takes the
		// dialog down again.
		handler.sendEmptyMessage(1);
		try {
			HttpSendMothod.requestPost(getResources().getString(
					R.string.request_url) + "/service!locationDetail.do", handler, params);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}

	// 解析数据
	public void getData(String jsonStr) {
		try {
			JSONObject jsonObject, object, object1, lModelObject, discountObj; // jsonObject json串对象
																						// object json串对象中的各对象
			JSONArray discountModelListArray, imageObject;
			jsonObject = new JSONObject(jsonStr);
			String code, lModel, discountModelList, message;
			// A missing code becomes "", which fails the "200" test and leads to the failure
			// toast.
			code = jsonObject.has("code") ? jsonObject.getString("code") : "";
			if (code.equals("200")) {
				message = jsonObject.has("message") ? jsonObject
						.getString("message") : "";
				// The message field is itself JSON text, so it is parsed a second time to reach
				// lModel and the lists.
				object = new JSONObject(message);
				// -----------解析最上面的店铺信息-----------------
				lModel = object.has("lModel") ? object.getString("lModel")
						: "[]";
				lModelObject = new JSONObject(lModel);
				locLng = lModelObject.has("loc_lng_google") == true ? lModelObject
						.getString("loc_lng_google") : "";
				locLat = lModelObject.has("loc_lat_google") == true ? lModelObject
						.getString("loc_lat_google") : "";
				// Appends a one-element JSON array text for this location with loc_type 1. It is
				// cleared in onCreate and onNewIntent so each shop starts from one entry. Values are inserted
				// as they are, without escaping.
				CyberGoCanst.loc_info = CyberGoCanst.loc_info
					+ "[{" + "\"id\":" + (lModelObject.has("id") ? lModelObject.getInt("id") :0)
					+ ",\"loc_name_cn\":\"" + (lModelObject.has("loc_name_cn") ? lModelObject.getString("loc_name_cn") :"") +"\""
					+",\"loc_address_cn\":\"" + (lModelObject.has("loc_address_cn") ? lModelObject.getString("loc_address_cn"):"") +"\""
					+",\"loc_lat_google\":\"" + locLat + "\""
					+",\"loc_lng_google\":\"" + locLng + "\""
					+",\"loc_type\":1"
					+ "}]";
				
				info_address.setText(CyberGoUtil
						.changLocInfoNull(lModelObject.has("loc_address_cn") ?lModelObject.getString("loc_address_cn") :""));
				info_phone.setText(CyberGoUtil
						.changLocInfoNull(lModelObject.has("loc_tel") == true ? lModelObject
								.getString("loc_tel") : ""));
				info_time.setText(CyberGoUtil
						.changLocInfoNull(lModelObject.has("loc_onhours") ? lModelObject
								.getString("loc_onhours") :""));
				info_money
						.setText(getResources().getString(
								R.string.sy_sceeninfo_average_spending)
								+ CyberGoUtil
										.changLocInfoNull(lModelObject.has("loc_avg") == true ? lModelObject
												.getString("loc_avg") :""));
				// The rating never drops below 1. A loc_star of 0 or a missing loc_star gives 1,
				// and a loc_star of 4 gives 4.
				info_score.setRating(lModelObject.has("loc_star") == true
						&& lModelObject.getInt("loc_star") > 1 ? lModelObject
						.getInt("loc_star") : 1);
				// 把Json串中的所有空置改成 "" 空串
				message = CyberGoUtil.changLocInfo(message);
				// From here on, fields are read from the cleaned copy, so loc_img, loc_name_cn and
				// loc_desc come from the rebuilt lModelObject. The address, phone, hours and
				// average above came from the first parse.
				object1 = new JSONObject(message);
				lModel = object1.has("lModel") ? object1.getString("lModel") :"";
				lModelObject = new JSONObject(lModel);
				discountModelList = object1.has("discountModelList") ? object1.getString("discountModelList") :"[]";
				discountModelListArray = new JSONArray(discountModelList);

				// 解析优惠券
				for (int i = 0; i < discountModelListArray.length(); i++) {
					MyCardBean bean = new MyCardBean();
					discountObj = discountModelListArray.getJSONObject(i);
					// A coupon with no id gets -1, and that value is what CardCoupon passes on as
					// the "id" extra.
					bean.setId(discountObj.has("id") ?discountObj.getInt("id") : -1);
					// thumbnail_img is read with no has check. If it is missing, a JSONException
					// ends parsing here, and views that are set later keep their old contents.
					bean.setImageUrl(getResources().getString(
							R.string.request_url)
							+ discountObj.getString("thumbnail_img"));
					bean.setCardName(discountObj.has("discount_name") ? discountObj.getString("discount_name") : "");
					bean.setCardInfo(discountObj.has("detail_info") ? discountObj.getString("detail_info") : "");
					bean.setCategory(1);
					bean.setDiscount_type(JsonUtil.json2Str(discountObj,"discount_type"));
					list.add(bean);
				}
				// The coupon list is made visible and the divider line hidden only when at least
				// one coupon was parsed.
				if (list.size() > 0) {
					card_list.setVisibility(android.view.View.VISIBLE);
					blodLine.setVisibility(android.view.View.GONE);
				}
				menuUrl = object1.has("imgModelList2")?object1.getString("imgModelList2"):"[]"; // 菜单的图片连接

				imageUrl = object1.has("imgModelList")? object1.getString("imgModelList"):"[]";
				imageObject = new JSONArray(imageUrl);
				// With three image entries the badge reads "3". With an empty array the badge is
				// removed from the layout.
				if (imageObject.length() > 0) {
					infoImageNum.setText(String.valueOf(imageObject.length()));

				}else{
					infoImageNum.setVisibility(android.view.View.GONE);
				}
	

				JSONArray imgModelListArray2 ;

				
				// 菜单的图片，最多4张
				imgModelListArray2 = new JSONArray(menuUrl);
				// Only the first four entries are used: seven entries give four beans with ids "0"
				// to "3", and two entries give two beans.
				int imgLen = imgModelListArray2.length() >4 ? 4 :imgModelListArray2.length();
				for (int i = 0; i < imgLen; i++) {
					PublicBean bean = new PublicBean();

					bean.setId(String.valueOf(i));
					bean.setImgUrl(getResources().getString(R.string.request_url)
							+ imgModelListArray2.getJSONObject(i).getString(
									"img_url"));
					bean.setName("");
					bean.setPrice("");
					foodImgList.add(bean);

				}

				// A new adapter is built on each run, over the same foodImgList instance.
				foodImageGrid.setAdapter(new FoodInfoAdapter(this,
						R.layout.food_item, foodImgList));

				// ---------------- 解析最上面的图片 店铺名称
				finalBitmap
						.display(info_image,
								getResources().getString(R.string.request_url)
										+ lModelObject.getString("loc_img"));
				shopName = lModelObject.has("loc_name_cn") ? lModelObject.getString("loc_name_cn") :"";
				title_center.setText(shopName);
				info_name.setText(shopName);
				info_info.setText(lModelObject.has("loc_desc") ? lModelObject.getString("loc_desc") :"");
				loc_recommend = JsonUtil.json2Str(lModelObject, "loc_recommend");
				// The average spending text built above is set on the view but hidden here.
				info_money.setVisibility(View.GONE);
				if(!info_money.getText().toString().equals(getResources().getString(R.string.sy_sceeninfo_average_spending))){
					
				}
				// The arrow and location icons are added only when both coordinates exist, which
				// is the same test that lets a tap on the address open the map.
				if (!locLng.equals("") && !locLat.equals("")) {
					Resources res = getResources();
					Drawable img_off = res.getDrawable(R.drawable.to_right);
					Drawable img_left = res.getDrawable(R.drawable.wp_meishidetail_dingwei);
					img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
					img_left.setBounds(0, 0, img_left.getMinimumWidth(), img_left.getMinimumHeight());
					info_address.setCompoundDrawables(img_left, null, img_off, null);
				}
				
				// The coupon adapter books at this place, whose id is the id extra.
				adapter = new InfoCardAdapter(FoodInfoActivity.this, list,
						R.layout.loc_info_item,id); // 填充优惠券数据
				
				card_list.setAdapter(adapter);
			
				
				// This runs only after all views and both adapters are set.
				handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(2);
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.sy_login_activity_request_faild),Toast.LENGTH_LONG).show();
			}

		} catch (JSONException e) {
			handler.sendEmptyMessage(2);
			e.printStackTrace();
		}
	}
	
	// 优惠卡
		public final class CardCoupon implements AdapterView.OnItemClickListener {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (list.get(position).getDiscount_type()
						.equals("2")) {

					// This assigns the intent field and replaces the launch intent that onCreate
					// stored there.
					intent = new Intent(FoodInfoActivity.this,
							PromotionWifiActivity.class);
				} else {
					intent = new Intent(FoodInfoActivity.this,
							PromotionCardActivity.class);
				}
				intent.putExtra("id",
						String.valueOf(list.get(position).getId()));

				startActivity(intent);
			}
		}
	

	/**
	 * info and imgOpen track whether the details and menu sections are expanded. Both start false,
	 * matching the collapsed layout they toggle.
	 */
	boolean info = false, imgOpen = false; // 点击 详情 详情图片 单选

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			if(CyberGoCanst.userId == 0){
				Intent intent = new Intent(FoodInfoActivity.this,LoginActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(FoodInfoActivity.this, PersionCenterActivity.class);
				startActivity(intent);
			}
			break;
		// Before the reply is parsed, imageUrl is null, and null is what gets passed in both the
		// extra and CyberGoCanst.imageList.
		case R.id.info_image: { // 点击大图进入 放大详情
			Intent intent = new Intent();
			intent.setClass(FoodInfoActivity.this, PullDownActivity.class);
			intent.putExtra("imageUrl", imageUrl);
			CyberGoCanst.imageList = imageUrl;
			startActivity(intent);
			break;
		}
		case R.id.info_address: // 点击 店铺地址 进入 地图
			
			// Without both coordinates the tap does nothing. Otherwise the shared LOCLNG and
			// LOCLAT are set and map_search_type is emptied before MapActivity starts with the
			// shop title.
			if (!locLng.equals("") && !locLat.equals("")) {
				CyberGoCanst.map_search_type = "";

				CyberGoCanst.LOCLNG = locLng;
				CyberGoCanst.LOCLAT = locLat;
				Intent intent = new Intent(FoodInfoActivity.this, MapActivity.class);
				intent.putExtra("title", title_center.getText().toString());
				startActivity(intent);
			}
			break;

		case R.id.food_info_text: // 点击 详情
			// info is flipped before the check. If the menu is open, clicking food_image closes it
			// (imgOpen is true, so it takes its closing branch and ends false), and then the
			// details open.
			info = !info;
			if (imgOpen) { // 如果图片是打开状态
				food_image.performClick();
			}
			if (info) {
				food_info_text.setCompoundDrawables(drawableFood, null,
						drawableUp, null);
				food_info_layout.setVisibility(View.VISIBLE);
				food_info_tag.setFocusable(true);
				food_info_tag.setFocusableInTouchMode(true);
				food_info_tag.requestFocus();
			} else {
				food_info_text.setCompoundDrawables(drawableFood, null,
						drawableDown, null);
				food_info_layout.setVisibility(View.GONE);
				food_info_tag.setFocusable(false);
				food_info_tag.setFocusableInTouchMode(false);
				food_info_tag.requestFocus();
			}
			break;

		case R.id.more_info: {
			Intent intent = new Intent(FoodInfoActivity.this, MoreInfoActivity.class);
			intent.putExtra("shopName", shopName);
			intent.putExtra("more_info", loc_recommend);
			startActivity(intent);
			break;
		}

		case R.id.food_image: // 点击 菜单
			// Opening the menu while details are open first clicks food_info_text, which closes
			// the details. imgOpen is still false at that point, because it only flips at the end
			// of this case, so the nested click does not reopen or close the menu and the two
			// handlers do not call each other in a loop.
			if (!imgOpen) {
				if (info) { // 点击打开时，如果详情展开，则要关闭
					food_info_text.performClick();
				}
				findViewById(R.id.imgLayout).setVisibility(
						View.VISIBLE);
				// With no menu images, the text placeholder is shown instead of the grid. The
				// arrow points up either way.
				if (foodImgList.size() > 0) {
					food_image.setCompoundDrawables(drawableFoodMenu, null,
							drawableUp, null);
					foodImageText.setVisibility(android.view.View.GONE);
					foodImageGrid.setVisibility(android.view.View.VISIBLE);
				} else {
					food_image.setCompoundDrawables(drawableFoodMenu, null,
							drawableUp, null);
					foodImageText.setVisibility(android.view.View.VISIBLE);
					foodImageGrid.setVisibility(android.view.View.GONE);
				}
				imgLayout_tag.setFocusable(true);
				imgLayout_tag.setFocusableInTouchMode(true);
				imgLayout_tag.requestFocus();
			} else {
				imgLayout_tag.setFocusable(false);
				imgLayout_tag.setFocusableInTouchMode(false);
				imgLayout_tag.requestFocus();
				food_image.setCompoundDrawables(drawableFoodMenu, null,
						drawableDown, null);
				findViewById(R.id.imgLayout).setVisibility(View.GONE);
			}
			imgOpen = !imgOpen;

			break;
		}
	}

	/**
	 * Any grid cell opens PullDownActivity with the whole menuUrl array, including entries past
	 * the four shown. The tapped position is not used.
	 */
	private final class FoodItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			intent = new Intent();
			intent.setClass(FoodInfoActivity.this, PullDownActivity.class
					);
			intent.putExtra("imageUrl", menuUrl);
			CyberGoCanst.imageList = menuUrl;
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
