/*
 * Shows the detail page for one place whose id comes from the launching intent's "id" extra.
 * onCreate binds the views and click handlers, then httpRequest posts that id to locationDetail.do
 * and passes the handler along. A handler message with what 0 hands a JSON string to getData,
 * which fills the views, appends discount cards to list, and writes a one-element JSON array into
 * the static CyberGoCanst.loc_info. Messages 1 and 2 show and close the progress dialog around
 * that exchange. Clicks then open the map, image, more-info or card pages, passing data through
 * intent extras and static CyberGoCanst fields.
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
 * 
 * 景点信息页面
 * 
 */
public class SceenInfoActivity extends MyActivity implements View.OnClickListener {

	private TextView info_name;// 商家名字
	private TextView info_shop;// 商家简介
	private RatingBar info_score;// 商家星级评级
	private TextView info_address;// 商家地址
	private TextView info_phone;// 商家电话
	private TextView info_time;// 商家开放时间
	private TextView info_money;// 人均消费
	private TextView more_info;// 更多详情
	private ImageView info_image;// 商家图标
	private MyListView card_list;// 折扣卡列表
	private TextView info_info;/// 商家信息简介
	private ImageView title_left;
	private ImageView title_right;
	private TextView title_center;
	/**
	 * Shows how many entries imgModelList has, and is hidden when there are none.
	 */
	private TextView infoImageNum;
	private RelativeLayout info_layout;
	private TextView info_shop_text;
	private TextView blodLine;
	private InfoCardAdapter adapter;
	private CyberGoUtil cyberGoUtil;
	/**
	 * Icons for the info_shop_text toggle; onCreate gives them bounds because setCompoundDrawables
	 * draws a drawable at its bounds.
	 */
	private Drawable drawableSceen;
	private Drawable drawableUp;
	private Drawable drawableDown;
	/**
	 * Card beans that getData appends; the adapter shows them and CardCoupon looks up the tapped
	 * bean by the same position.
	 */
	private List<MyCardBean> list = new ArrayList<MyCardBean>();
	private FinalBitmap finalBitmap;
	/**
	 * locLng and locLat stay empty unless the response holds both coordinates, and that gates the
	 * address icons and the map click.
	 */
	private String id = "", locLng = "", locLat = "", shopName;
	private String menuUrl = "";
	/**
	 * Holds the raw imgModelList JSON array text, handed to PullDownActivity through
	 * CyberGoCanst.imageList.
	 */
	private String imageUrl = "";
	private String loc_recommend;
	private Intent intent;
	/**
	 * True while info_info is expanded; it starts false, so the description starts at its
	 * collapsed size.
	 */
	private boolean info;

	/**
	 * 加载数据完成返回消息
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Message codes: 0 passes a response to getData, 1 opens the cancelable progress dialog,
		// and 2 closes it.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// msg.obj must be a String here, or the cast throws.
				getData((String) msg.obj);
				break;

			case 2:
				cyberGoUtil.stopProgressDialog();
				break;

			case 1:// 显示加载进度框
				cyberGoUtil.startProgressDialogCancel(getResources().getString(
						R.string.network));
				break;
			// Code 6 is handled like 2, by re-posting it as a close-dialog message.
			case 6:
				handler.sendEmptyMessage(2);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_sceen_detail);
		id = getIntent().getStringExtra("id");
		// getData appends to loc_info with +=, so it must start empty for each page.
		CyberGoCanst.loc_info = "";
		finalBitmap = FinalBitmap.create(getApplicationContext());
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		cyberGoUtil = new CyberGoUtil(this);

		// Without these bounds, setCompoundDrawables would show the icons with zero size.
		drawableSceen = getResources().getDrawable(
				R.drawable.wp_meishidetail_jingdian);
		drawableUp = getResources().getDrawable(R.drawable.arrowup);
		drawableDown = getResources().getDrawable(R.drawable.arrow);
		drawableSceen.setBounds(0, 0, drawableSceen.getMinimumWidth(),
				drawableSceen.getMinimumHeight());
		drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(),
				drawableUp.getMinimumHeight());
		drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(),
				drawableDown.getMinimumHeight());

		// 根据页面的ID为各个组件注册的ID
		more_info = (TextView) findViewById(R.id.more_info);
		info_image = (ImageView) findViewById(R.id.info_image);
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
		info_layout = (RelativeLayout) findViewById(R.id.info_layout);
		info_info = (TextView) findViewById(R.id.info_info);

		info_shop_text = (TextView) findViewById(R.id.info_shop_text);
		blodLine = (TextView) findViewById(R.id.blod_line);

		// 为页面中的各个组件设置监听

		more_info.setOnClickListener(this);
		title_left.setOnClickListener(this);
		info_info.setOnClickListener(this);
		title_right.setOnClickListener(this);
		info_image.setOnClickListener(this);
		info_address.setOnClickListener(this);
		info_shop_text.setOnClickListener(this);
		title_center.setVisibility(View.VISIBLE);
		title_left.setImageDrawable(getResources().getDrawable(R.drawable.back));

		card_list.setOnItemClickListener(new CardCoupon());

		// 判断用户是否登录来设置不同的图标
		if (CyberGoCanst.userId == 0) {
			title_right.setImageDrawable(getResources().getDrawable(
					R.drawable.login_btn));
		} else {
			title_right.setImageDrawable(getResources().getDrawable(
					R.drawable.vip_btn));
		}

		// A swipe on the sliding layout closes the page through SildingListener; the scroll view
		// is set as the touch view so swipes that start inside it still count.
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.promotionDetailSilding);
		mSildingFinishLayout.setOnSildingFinishListener(new SildingListener(
				this));
		mSildingFinishLayout.setTouchView(findViewById(R.id.scrollview));
		// The request runs last because its response fills the views bound above.
		httpRequest();

	}

	/**
	 * 请求数据
	 */
	private void httpRequest() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		// The dialog opens before the request; if requestPost throws, message 2 closes it here,
		// otherwise getData closes it.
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
		setIntent(intent);
		id = intent.getStringExtra("id");
		// getData appends cards to list and the place to loc_info, so without clearing, the
		// previous id's cards and place would stay.
		list.clear();
		CyberGoCanst.loc_info = "";
		httpRequest();
	}

	/**
	 * 获取数据成功后处理的函数
	 * 
	 * @param jsonStr
	 *            返回的数据
	 */
	public void getData(String jsonStr) {
		// Two JSON strings are unwrapped in turn: the top-level "message" string, then its
		// "lModel" string. If either key is missing, the empty string makes the JSONObject
		// constructor throw, and the catch below closes the dialog.
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String message = "", lModel = "";

			if (jsonObject.has("message"))
				message = jsonObject.getString("message");

			JSONObject object = new JSONObject(message);

			if (object.has("lModel"))
				lModel = object.getString("lModel");
			JSONObject lModelObject = new JSONObject(lModel);

			locLng = lModelObject.has("loc_lng_google") ? lModelObject
					.getString("loc_lng_google") : "";
			locLat = lModelObject.has("loc_lat_google") ? lModelObject
					.getString("loc_lat_google") : "";

			// Builds loc_info by joining strings, with values inserted as they are; for example,
			// id 12 and name A give [{"id":12,"loc_name_cn":"A",...,"loc_type":1}].
			CyberGoCanst.loc_info += "[{";
			CyberGoCanst.loc_info += "\"id\":"
					+ (lModelObject.has("id") ? lModelObject.getInt("id") : 0);
			CyberGoCanst.loc_info += ",\"loc_name_cn\":\""
					+ (lModelObject.has("loc_name_cn") ? lModelObject
							.getString("loc_name_cn") : "") + "\"";
			CyberGoCanst.loc_info += ",\"loc_address_cn\":\""
					+ (lModelObject.has("loc_address_cn") ? lModelObject
							.getString("loc_address_cn") : "") + "\"";
			CyberGoCanst.loc_info += ",\"loc_lat_google\":\"" + locLat + "\"";
			CyberGoCanst.loc_info += ",\"loc_lng_google\":\"" + locLng + "\"";
			CyberGoCanst.loc_info += ",\"loc_type\":1";
			CyberGoCanst.loc_info += "}]";

			info_address.setText(""
					+ CyberGoUtil.changLocInfoNull(lModelObject
							.has("loc_address_cn") ? lModelObject
							.getString("loc_address_cn") : ""));
			info_phone.setText(""
					+ CyberGoUtil.changLocInfoNull(lModelObject.has("loc_tel") ? lModelObject
							.getString("loc_tel") : ""));
			info_time.setText(""
					+ CyberGoUtil.changLocInfoNull(lModelObject
							.has("loc_onhours") ? lModelObject
							.getString("loc_onhours") : ""));
			info_money
					.setText(getResources().getString(
							R.string.sy_sceeninfo_average_spending)
							+ CyberGoUtil.changLocInfoNull(lModelObject
									.has("loc_avg") ? lModelObject
									.getString("loc_avg") : ""));
			// The rating never drops below 1: a loc_star of 3 gives 3, while 0, 1 or a missing
			// value gives 1.
			info_score
					.setRating((lModelObject.has("loc_star") && lModelObject
							.getInt("loc_star") > 1) ? lModelObject
							.getInt("loc_star") : 1);
			// message is passed through changLocInfo and parsed again; the cards, images, picture,
			// description and name below all come from this second parse.
			message = CyberGoUtil.changLocInfo(message);
			object = new JSONObject(message);

			if (object.has("lModel")) {
				lModel = object.getString("lModel");
			} else {
				lModel = "";
			}

			lModelObject = new JSONObject(lModel);
			// Defaults to an empty array, so a missing key gives no cards.
			String discountModelList = "[]";

			if (object.has("discountModelList"))
				discountModelList = object.getString("discountModelList");

			JSONArray discountModelListArray = new JSONArray(discountModelList);
			for (int i = 0; i < discountModelListArray.length(); i++) {
				MyCardBean bean = new MyCardBean();
				JSONObject discountObj = discountModelListArray.getJSONObject(i);
				bean.setId(discountObj.has("id") ? discountObj.getInt("id")
						: -1);
				// thumbnail_img is read without a has check, so a card without it throws
				// JSONException, which skips the rest of getData.
				bean.setImageUrl(getResources().getString(R.string.request_url)
						+ discountObj.getString("thumbnail_img"));
				bean.setCardName(discountObj.has("discount_name") ? discountObj
						.getString("discount_name") : "");
				bean.setCardInfo(discountObj.has("detail_info") ? discountObj
						.getString("detail_info") : "");
				bean.setDiscount_type(JsonUtil.json2Str(discountObj,
						"discount_type"));
				// Category 1 makes CardCoupon open PromotionCardActivity for these cards.
				bean.setCategory(1);
				list.add(bean);
			}
			// The card list is only made visible here, and only when it has at least one card.
			if (list.size() > 0) {
				card_list.setVisibility(View.VISIBLE);
				blodLine.setVisibility(View.GONE);
			}
			imageUrl = object.has("imgModelList") ? object
					.getString("imgModelList") : "[]";
			JSONArray imageObject = new JSONArray(imageUrl);
			if (imageObject.length() > 0) {
				infoImageNum.setText(String.valueOf(imageObject.length()));
			} else {
				infoImageNum.setVisibility(View.GONE);
			}
			locLng = lModelObject.has("loc_lng_google") ? lModelObject
					.getString("loc_lng_google") : "";
			locLat = lModelObject.has("loc_lat_google") ? lModelObject
					.getString("loc_lat_google") : "";
			finalBitmap.display(info_image, getResources().getString(
					R.string.request_url)
					+ (lModelObject.has("loc_img") ? lModelObject
							.getString("loc_img") : ""));
			info_shop.setText(lModelObject.has("loc_desc") ? lModelObject
					.getString("loc_desc") : "");
			info_info.setText(lModelObject.has("loc_desc") ? lModelObject
					.getString("loc_desc") : "");
			loc_recommend = lModelObject.has("loc_recommend") ? lModelObject
					.getString("loc_recommend") : "";
			shopName = lModelObject.has("loc_name_cn") ? lModelObject
					.getString("loc_name_cn") : "";
			title_center.setText(shopName);
			info_name.setText(shopName);

			info_money.setVisibility(View.GONE);

			if (info_money
					.getText()
					.toString()
					.equals(getResources().getString(
							R.string.sy_sceeninfo_average_spending)))
				info_money.setVisibility(View.GONE);

			// Same condition as the map click in onClick, so the arrow icons appear only when the
			// address can be tapped.
			if (!locLng.equals("") && !locLat.equals("")) {
				Resources res = getResources();
				Drawable img_off = res.getDrawable(R.drawable.to_right);
				Drawable img_left = res.getDrawable(R.drawable.wp_meishidetail_dingwei);
				img_off.setBounds(0, 0, img_off.getMinimumWidth(),
						img_off.getMinimumHeight());
				img_left.setBounds(0, 0, img_left.getMinimumWidth(),
						img_left.getMinimumHeight());
				info_address.setCompoundDrawables(img_left, null, img_off,
						null);
			}

			// A new adapter is made on each call, over the same shared list.
			adapter = new InfoCardAdapter(this, list, R.layout.loc_info_item,
					id);
			card_list.setAdapter(adapter);
			handler.sendEmptyMessage(2);

		} catch (JSONException e) {
			handler.sendEmptyMessage(2);
			e.printStackTrace();
		}

	}

	/**
	 * 如果按下一个在响应区域的一个控件，那么方法被调用执行相应操作
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		// The image list goes through the static CyberGoCanst.imageList, while menuUrl is passed
		// as an extra.
		case R.id.info_image:
			Intent intent = new Intent();
			intent.setClass(this, PullDownActivity.class);
			intent.putExtra("imageUrl", menuUrl);
			CyberGoCanst.imageList = imageUrl;
			startActivity(intent);
			break;
		case R.id.info_address:
			// Opens the map only when both coordinates are present, passing them through static
			// CyberGoCanst fields and clearing map_search_type first.
			if (!locLng.equals("") && !locLat.equals("")) {
				CyberGoCanst.map_search_type = "";
				CyberGoCanst.LOCLNG = locLng;
				CyberGoCanst.LOCLAT = locLat;
				intent = new Intent(SceenInfoActivity.this, MapActivity.class);
				intent.putExtra("title", title_center.getText().toString());
				startActivity(intent);
			}
			break;
		case R.id.info_info:
			// The first tap expands the text to 100 lines, and the next tap collapses it back to
			// 2.
			info = !info;
			if (info) {
				info_info.setMaxLines(100);
			} else {
				info_info.setMaxLines(2);
			}
			break;
		case R.id.more_info:
			intent = new Intent(this, MoreInfoActivity.class);
			intent.putExtra("shopName", shopName);
			intent.putExtra("more_info", loc_recommend);
			startActivity(intent);
			break;

		case R.id.info_shop_text:
			// isShopInfoOpen tracks whether info_layout is visible; it starts false, so the first
			// tap shows the layout with the up arrow.
			if (isShopInfoOpen == true) {
				info_shop_text.setCompoundDrawables(drawableSceen, null,
						drawableDown, null);
				info_layout.setVisibility(View.GONE);
			} else {
				info_shop_text.setCompoundDrawables(drawableSceen, null,
						drawableUp, null);
				info_layout.setVisibility(View.VISIBLE);
			}
			isShopInfoOpen = !isShopInfoOpen;
			break;

		default:
			break;
		}
	}

	boolean isShopInfoOpen = false;
	boolean isOpen2 = false;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * 当点击折扣卡列表中的某一项时，跳到相应的折扣卡页面
	 * 
	 * 
	 */
	public final class CardCoupon implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Category 2 opens the coupon page and any other value opens the card page; every bean
			// built in getData has category 1.
			if (list.get(position).getCategory() == 2) {
				intent = new Intent(SceenInfoActivity.this,
						PromotionCouponActivity.class);
			} else {
				intent = new Intent(SceenInfoActivity.this,
						PromotionCardActivity.class);
			}
			// The id is passed as text, and is "-1" for a card that had no id.
			intent.putExtra("id", list.get(position).getId() + "");
			startActivity(intent);
		}
	}
}
