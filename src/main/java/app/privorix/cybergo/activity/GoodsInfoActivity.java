/*
 * Shows one product's detail page. On creation it asks the server for the goods detail, and the
 * JSON reply fills in the name, price, image pager, HTML description, weight, stock badge and a
 * grid of price specs. Until that reply succeeds, only the back arrow and the collection icon
 * respond, because the other buttons are wired while it is parsed. Tapping a spec sets selectNum,
 * price and isSelect, which the cart and buy-now popup reads to show a quantity and total.
 * Collection changes and cart adds go through CollectionPraise with results on the Handler, and
 * sharing uses the Umeng SDK for WeChat chat and moments.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.privorix.cybergo.bean.PublicBean;
import app.privorix.cybergo.layout.MyGridView;
import app.privorix.cybergo.layout.MyViewPager;
import app.privorix.cybergo.net.HttpRequest;
import app.privorix.cybergo.util.CollectionPraise;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.CyberGoUtil;
import app.privorix.cybergo.util.JsonUtil;
import app.privorix.cybergo.util.TextUtil;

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

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品信息
 * 
 */
public class GoodsInfoActivity extends MyActivity implements View.OnClickListener {
	/**
	 * App id and secret handed to both UMWXHandler instances in initWXShare.
	 */
	private static final String WXAppID = "YOUR_WX_APP_ID";
	private static final String WXAppSecret = "YOUR_WX_APP_SECRET";
	private Drawable drawableUp;
	private Drawable drawableDown;
	private TextView addCart;
	/**
	 * Unit price used for popup totals; it starts as goods_price and is replaced by a spec's price
	 * whenever a grid item is tapped.
	 */
	private double price = 0;
	private String service_qq;
	private RelativeLayout goodsDetailLayout;
	private TextView goodsDetailTag;
	private TextView goodsDetailText;
	private TextView haveMore;
	private TextView goodsWeight;
	/**
	 * The three share fields start empty and are filled by getInfo, so a share opened before the
	 * reply arrives would carry empty text.
	 */
	private String shareTitle = "";
	private String shareContent = "";
	private String shareImage = "";
	/**
	 * Set to the base URL plus the share path in initView; getInfo then appends the query, so
	 * initView must run before any reply is parsed.
	 */
	private String shareUrl;
	private UMSocialService mController = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_info);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// The image link starts as the bare server root and getInfo appends share_img to it,
		// giving a full image URL.
		shareImage = getResources().getString(R.string.request_url);
		shareUrl = getResources().getString(R.string.request_url)
				+ "/service!shareIn.do";
		drawableUp = getResources().getDrawable(R.drawable.arrowup);// 向上箭头
		drawableDown = getResources().getDrawable(R.drawable.arrow);// 向下箭头
		// 设置左边距居左上部位置开始
		drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(),
				drawableUp.getMinimumHeight());
		// Bounds must be set because setCompoundDrawables draws with the bounds a drawable already
		// has; without them the arrow in goodsDetailText would not appear.
		drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(),
				drawableDown.getMinimumHeight());

		collectionPraise = new CollectionPraise(this);
		cyberGoUtil = new CyberGoUtil(this);
		qq_service = (ImageView) findViewById(R.id.qq_service);
		goodsDetailLayout = (RelativeLayout) findViewById(R.id.goodsDetailLayout);
		goodsDetailTag = (TextView) findViewById(R.id.goodsDetailTag);
		goodsDetailText = (TextView) findViewById(R.id.goodsDetailText);
		haveMore = (TextView) findViewById(R.id.haveMore);
		goodsWeight = (TextView) findViewById(R.id.goodsWeight);
		titleCart = (ImageView) findViewById(R.id.title_cart);
		titleShare = (ImageView) findViewById(R.id.title_share);
		titleLeft = (ImageView) findViewById(R.id.title_left);
		titleCenter = (TextView) findViewById(R.id.title_center);
		goodsImgs = (MyViewPager) findViewById(R.id.myViewPager);
		goodsName = (TextView) findViewById(R.id.goodsName);
		goodsPrice = (TextView) findViewById(R.id.goodsPrice);
		goodsType = (TextView) findViewById(R.id.goodsType);
		goodsTypeGrid = (MyGridView) findViewById(R.id.goodsTypeGrid);
		goodsDetail = (WebView) findViewById(R.id.goodsDetail);
		addCart = (TextView) findViewById(R.id.addCart);
		toPay = (TextView) findViewById(R.id.toPay);
		collection = (ImageView) findViewById(R.id.collection);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) goodsImgs
				.getLayoutParams();
		// 设置ViewPager宽高
		lp.width = CyberGoCanst.screenWidth;
		// The pager keeps a 3:2 ratio through integer division, for example a 1080 px screen gives
		// 1080 / 3 * 2 = 720 px high, and 1081 px gives 720 as well.
		lp.height = (CyberGoCanst.screenWidth / 3) * 2;
		goodsImgs.setLayoutParams(lp);
		// Back and collection work before any reply; cart, share and QQ are wired in click(), and
		// add-to-cart and buy-now only in getInfo when the goods are in stock.
		titleLeft.setOnClickListener(this);
		collection.setOnClickListener(this);

		// WeChat handlers are registered here, once, so they exist before WXShare can be reached
		// from the share button.
		initWXShare();
		httpPost();

	}

	/**
	 * Called only from getData after a 200 reply, so the title cart, share and QQ buttons stay
	 * inert when the load fails.
	 */
	private void click() {
		// 设置事件
		titleCart.setOnClickListener(this);
		titleShare.setOnClickListener(this);
		qq_service.setOnClickListener(this);

	}

	private CollectionPraise collectionPraise;
	private ImageView collection;
	private boolean iscollection;
	private ImageView qq_service;

	/**
	 * 网络请求
	 */
	private void httpPost() {
		cyberGoUtil.startProgressDialogCancel(getResources().getString(
				R.string.network));
		Map<String, String> params = new HashMap<String, String>();
		// The goods id comes from the launching intent's "id" extra, which is also reused for
		// collection, share score and the share link.
		params.put("goods_id", getIntent().getStringExtra("id"));
		// A userId of 0 means not logged in, the same test the click handlers use, so user_id is
		// sent only for a logged-in user.
		if (CyberGoCanst.userId != 0) {
			params.put("user_id", CyberGoCanst.userId + "");
		}
		HttpRequest
				.httpPost(
						result,
						getResources().getString(R.string.request_url)
								+ "/service!goodsDetail.do", params);
	}

	/**
	 * 请求失败结果
	 */
	public void fail() {
		// After a failed load only the back arrow keeps its listener, so the user can leave the
		// page; the other buttons were never wired.
		titleLeft.setOnClickListener(this);
	}

	/**
	 * 解析数据
	 * 
	 * @param objStr
	 */
	private void getData(String objStr) {
		JSONObject jsonObject = JsonUtil.str2Json(objStr);
		// Everything below runs only when the reply's code is 200; for any other code the page
		// stays empty and only the progress dialog is closed.
		if (JsonUtil.json2Int(jsonObject, "code") == 200) {
			// 接口数据
			String message = JsonUtil.json2Str(jsonObject, "message");
			// getInfo parses the same message string again on its own, so both it and the lines
			// below read from one JSON object.
			getInfo(message);
			JSONObject msjObj = JsonUtil.str2Json(message);
			// Saved for the QQ button, which builds its chat link from this value.
			service_qq = JsonUtil.json2Str(msjObj, "service_qq");
			// Not shown on this page; it is passed through to OrderInfoActivity on buy-now.
			user_qd = JsonUtil.json2Str(msjObj, "user_qd");
			// 商品图片
			String goodsImgList = JsonUtil.json2Str(msjObj, "goodsImgList");
			getGoodsImgList(goodsImgList);
			// 商品类型
			String goodsPriceList = JsonUtil
					.json2Str(msjObj, "goodsPriceList");
			getGoodsPriceList(goodsPriceList);

			// 设置事件
			click();

		}
		// The dialog started in httpPost is closed on both the success and the non-200 path.
		cyberGoUtil.stopProgressDialog();
	}

	private String user_qd;

	/**
	 * 解析商品数据
	 * 
	 * @param message
	 */
	private void getInfo(String message) {
		JSONObject object = JsonUtil.str2Json(message);
		goodsName.setText(JsonUtil.json2Str(object, "goods_name"));
		titleCenter.setText(getResources().getString(
				R.string.sy_goodsinfo_goodslist));
		goodsPrice.setText(Html.fromHtml(TextUtil.getPrice(JsonUtil.json2Str(
				object, "goods_price"))));
		goodsInfo = JsonUtil.json2Str(object, "goods_detail");
		// base64编码，内容里的#、%、?不会被当成网址的一部分
		goodsDetail.loadData(Base64.encodeToString(goodsInfo.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP),
				"text/html; charset=UTF-8", "base64");
		// Starting unit price for the popup total; any spec tap overwrites it, and the popup
		// cannot open before one is chosen.
		price = Double.parseDouble(JsonUtil.json2Str(object, "goods_price"));// 用于购物车价钱提示
		// The collection icon is filled only when the server reports it collected; otherwise the
		// layout's default icon stays.
		iscollection = JsonUtil.json2Boolean(object, "isCollections");
		if (iscollection) {
			collection.setImageDrawable(getResources().getDrawable(
					R.drawable.collection_c));
		}
		shareTitle = JsonUtil.json2Str(object, "share_title");
		shareContent = JsonUtil.json2Str(object, "share_desc");
		shareImage += JsonUtil.json2Str(object, "share_img");
		// For example, an id of 42 gives a share link ending in /service!shareIn.do?type=3&id=42.
		shareUrl += "?type=3&id=" + JsonUtil.json2Str(object, "id");
		// Only status 1 wires add-to-cart and buy-now; any other value greys both buttons and
		// leaves them without listeners.
		if (JsonUtil.json2Int(object, "goods_stock_status") == 1) {
			haveMore.setBackgroundResource(R.drawable.havegoods);
			addCart.setOnClickListener(this);
			toPay.setOnClickListener(this);
		} else {
			addCart.setBackgroundColor(Color.parseColor("#cccccc"));
			toPay.setBackgroundColor(Color.parseColor("#cccccc"));
			haveMore.setBackgroundResource(R.drawable.nogoods);
		}
		weight = JsonUtil.json2Str(object, "goods_weight");
		// An empty weight becomes "0", so the label reads "0kg" and the order screen receives "0".
		if (weight.equals("")) {
			weight = "0";
		}

		goodsWeight.setText(weight + "kg");
		// The detail toggle is wired only after data is loaded, since before that the web view
		// holds nothing.
		goodsDetailText.setOnClickListener(this);
	}

	/**
	 * Kept as a field because buy-now forwards it to the order screen.
	 */
	String weight = "";

	/**
	 * Each img_url is prefixed with the server root, so the server sends paths rather than full
	 * URLs.
	 */
	private List<String> viewList = new ArrayList<String>();

	/**
	 * 解析商品图片
	 * 
	 * @param goodsImgList
	 */
	private void getGoodsImgList(String goodsImgList) {
		JSONArray jsonArray = JsonUtil.str2JsonArray(goodsImgList);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject object = JsonUtil.jsonArray2Obj(jsonArray, i);
			viewList.add(getResources().getString(R.string.request_url)
					+ JsonUtil.json2Str(object, "img_url"));
		}
		goodsImgs.setUrl(viewList, null);
	}

	/**
	 * Parallel to the grid's labels: grid position i maps to listType.get(i), and selectNum is an
	 * index into this list.
	 */
	private List<PublicBean> listType = new ArrayList<PublicBean>();

	/**
	 * 解析商品类型
	 * 
	 * @param goodsPriceList
	 */
	private void getGoodsPriceList(String goodsPriceList) {
		List<String> listStr = new ArrayList<String>();
		JSONArray jsonArray = JsonUtil.str2JsonArray(goodsPriceList);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject object = JsonUtil.jsonArray2Obj(jsonArray, i);
			PublicBean bean = new PublicBean();
			bean.setId(JsonUtil.json2Str(object, "id"));
			bean.setPrice(JsonUtil.json2Str(object, "price"));
			bean.setOthId(JsonUtil.json2Str(object, "goods_id"));
			bean.setName(JsonUtil.json2Str(object, "price_title"));
			// The same price_title feeds both the grid label and the bean name, so the text shown
			// matches what the order screen receives as selectName.
			listStr.add(JsonUtil.json2Str(object, "price_title"));
			listType.add(bean);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.goods_type_view, listStr);
		goodsTypeGrid.setAdapter(adapter);
		goodsTypeGrid.setOnItemClickListener(new GoodsTypeGrid());
	}

	/**
	 * 初始化微信相关
	 */
	private void initWXShare() {
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		// 参数1为当前Activity，参数2为开发者在腾讯平台申请的appID，参数3为开发者在腾讯平台申请的app key.
		UMWXHandler umwxHandler = new UMWXHandler(this, WXAppID, WXAppSecret);
		umwxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, WXAppID,
				WXAppSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	/**
	 * 分享到微信
	 */
	private void WXShare() {
		// 微信
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// Chat and moments each get their own content object with the same URL, title, text and
		// image, so both targets share identical content.
		weixinContent.setTargetUrl(shareUrl);
		weixinContent.setTitle(shareTitle);
		weixinContent.setShareContent(shareContent);
		weixinContent.setShareMedia(new UMImage(this, shareImage));
		mController.setShareMedia(weixinContent);
		// 微信朋友圈
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setTitle(shareTitle);
		circleMedia.setShareContent(shareContent);
		circleMedia.setTargetUrl(shareUrl);
		circleMedia.setShareMedia(new UMImage(this, shareImage));
		mController.setShareMedia(circleMedia);

		// Limits the share panel to the two WeChat targets registered in initWXShare.
		mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE);
		// 打开分享面板
		mController.openShare(this, false);
		// 设置分享回调
		mController.registerListener(snsPostListener);
	}

	@Override
	public void onClick(View v) {
		// Each action that needs an account sends the user to LoginActivity when userId is 0, and
		// otherwise does the action.
		if (titleLeft == v) {
			finish();
		} else if (addCart == v) {
			if (CyberGoCanst.userId == 0) {
				Intent intent = new Intent(GoodsInfoActivity.this,
						LoginActivity.class);
				startActivity(intent);
			} else {
				addCart("1");
			}
		} else if (collection == v) {
			if (CyberGoCanst.userId == 0) {
				Intent intent = new Intent(GoodsInfoActivity.this,
						LoginActivity.class);
				startActivity(intent);
			} else {
				// The flag is flipped as soon as the request is issued, so the next tap sends the
				// opposite call; the icon itself changes only when the handler gets message 17 or
				// 18.
				if (iscollection) {
					collectionPraise.cancelCollection("3", getIntent()
							.getStringExtra("id"), handler);
				} else {
					collectionPraise.collection("3",
							getIntent().getStringExtra("id"), handler);
				}
				iscollection = !iscollection;
			}

		} else if (toPay == v) {
			if (CyberGoCanst.userId == 0) {
				Intent intent = new Intent(GoodsInfoActivity.this,
						LoginActivity.class);
				startActivity(intent);
			} else {
				addOrder();
			}
		} else if (titleCart == v) {
			if (CyberGoCanst.userId == 0) {
				Intent intent = new Intent(GoodsInfoActivity.this,
						LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(GoodsInfoActivity.this,
						ShoppingCartActiviry.class);
				startActivity(intent);
			}
		} else if (titleShare == v) {
			if (CyberGoCanst.userId != 0) {
				WXShare();
			} else {
				Intent intent = new Intent(GoodsInfoActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
		} else if (goodsDetailText == v) {
			// isOpen starts false, so the first tap expands the section with an up arrow and the
			// next collapses it with a down arrow.
			if (isOpen) {
				goodsDetailText.setCompoundDrawables(null, null, drawableDown,
						null);
				goodsDetailLayout.setVisibility(View.GONE);
				// Focusability of the tag is switched together with visibility, so requestFocus
				// can take focus only while the section is open.
				goodsDetailTag.setFocusable(false);
				goodsDetailTag.setFocusableInTouchMode(false);
				goodsDetailTag.requestFocus();
			} else {
				goodsDetailText.setCompoundDrawables(null, null, drawableUp,
						null);
				goodsDetailLayout.setVisibility(View.VISIBLE);
				goodsDetailTag.setFocusable(true);
				goodsDetailTag.setFocusableInTouchMode(true);
				goodsDetailTag.requestFocus();

			}
			isOpen = !isOpen;
		} else if (v == qq_service) {
			// service_qq comes from the detail reply; the mqqwpa scheme is opened through
			// ACTION_VIEW to start a chat.
			String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + service_qq;
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}

	@SuppressLint("NewApi")
	private void showAlertDialog(String message) {
		new AlertDialog.Builder(GoodsInfoActivity.this)
				.setMessage(message)
				.setPositiveButton(
						getResources().getString(R.string.orderSure), null)
				.create().show();
	}

	/**
	 * 直接结算
	 */
	private void addOrder() {
		// Buy-now uses the same popup as add-to-cart, with flag "2" choosing the order-screen path
		// on confirm.
		addCart("2");

	}

	private PopupWindow mPopupWindow;
	/**
	 * One holder object is reused, and each new popup overwrites its view references.
	 */
	private final popupwincla popwindow = new popupwincla();
	/**
	 * Index into listType of the tapped spec; it is 0 until a tap, but isSelect blocks the popup
	 * until then.
	 */
	int selectNum = 0;

	/**
	 * 根据购物车方式提示窗口
	 * 
	 * @param flag
	 *            1为单纯添加到购物车，2为直接点击结算，都需要选择规格
	 */
	@SuppressLint("NewApi")
	public void addCart(final String flag) {
		// isSelect is set only by a grid tap, so without a chosen spec the user gets an alert and
		// no popup.
		if (!isSelect) {// 选择规格
			showAlertDialog(getResources().getString(
					R.string.sy_goodsinfo_choose_goodsclassify));
		} else {
			LayoutInflater inflater = LayoutInflater.from(GoodsInfoActivity.this);
			final View textEntryView = inflater.inflate(
					R.layout.goods_popupwindowadd, null);
			mPopupWindow = new PopupWindow(textEntryView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mPopupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());// 响应返回键必须的语句。
			mPopupWindow.setOutsideTouchable(true);
			popwindow.number = (TextView) textEntryView
					.findViewById(R.id.shop_num);
			popwindow.shop_reduction = (TextView) textEntryView
					.findViewById(R.id.shop_reduction);
			popwindow.shop_add = (TextView) textEntryView
					.findViewById(R.id.shop_add);
			popwindow.goods_money = (TextView) textEntryView
					.findViewById(R.id.goods_money);
			popwindow.tvquxiao = (TextView) textEntryView
					.findViewById(R.id.quxiao);
			popwindow.tvqueding = (TextView) textEntryView
					.findViewById(R.id.queding);
			popwindow.other_view = (LinearLayout) textEntryView
					.findViewById(R.id.other_view);

			// Quantity always starts at 1 and the total at one unit of the selected spec's price.
			popwindow.number.setText("1");
			popwindow.goods_money.setText(Html
					.fromHtml(getResources().getString(R.string.sy_total)
							+ TextUtil
									.getPrice(String.valueOf(price)
											)));

			// A touch on the area outside the form closes the popup; returning false lets the
			// event go on to other handlers.
			popwindow.other_view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mPopupWindow.dismiss();
					return false;
				}
			});

			popwindow.shop_reduction
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The minus button does nothing at "1", which keeps the quantity at 1
							// or more.
							if (!popwindow.number.getText().toString()
									.equals("1")) {
								popwindow.number
										.setText((Integer.parseInt(popwindow.number
												.getText().toString()) - 1) + "");
								// The total is unit price times quantity, for example price 20.0
								// with quantity 3 passes "60.0" to TextUtil.getPrice.
								popwindow.goods_money.setText(Html
										.fromHtml(getResources().getString(
												R.string.sy_total)
												+ TextUtil
														.getPrice(""
																+ price
																* Integer
																		.parseInt(popwindow.number
																				.getText()
																				.toString()))));
							}

						}
					});

			popwindow.shop_add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popwindow.number.setText((Integer.parseInt(popwindow.number
							.getText().toString()) + 1) + "");
					popwindow.goods_money.setText(Html.fromHtml(getResources()
							.getString(R.string.sy_total)
							+ TextUtil
									.getPrice(""
											+ price
											* Integer.parseInt(popwindow.number
													.getText().toString()))));

				}
			});

			// Catches direct edits of the number, where the buttons' own total updates would not
			// run.
			popwindow.number.addTextChangedListener(new LocationChange());
			popwindow.tvqueding.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Flag "1" adds the chosen spec id and quantity to the cart with results sent
					// to handler; flag "2" opens the order screen with the spec and goods details.
					if (flag.equals("1")) {
						collectionPraise.addShopCart(
								listType.get(selectNum).getId(), popwindow.number
										.getText().toString(), handler);
						mPopupWindow.dismiss();
					} else if (flag.equals("2")) {
						Intent intent = new Intent(GoodsInfoActivity.this,
								OrderInfoActivity.class);
						intent.putExtra("id", listType.get(selectNum).getId());
						intent.putExtra("selectName", listType.get(selectNum)
								.getName());
						intent.putExtra("imageUrl",
								getIntent().getStringExtra("imageUrl"));
						intent.putExtra("goodsName",
								goodsName.getText().toString());
						// The selected spec's price is sent as the server gave it, so 19.9 stays
						// "19.9", the same price the page and the popup total use.
						intent.putExtra("goodsPrice", listType.get(selectNum).getPrice());
						intent.putExtra("goodsInfo", goodsInfo);
						intent.putExtra("weight", weight);
						intent.putExtra("numbers",
								popwindow.number.getText().toString().trim());
						intent.putExtra("user_qd", user_qd);
						startActivity(intent);
						mPopupWindow.dismiss();
					}

				}
			});

			popwindow.tvquxiao.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}

				}
			});

			mPopupWindow.showAtLocation(textEntryView, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Holds the views of the popup that is currently open, so the click listeners and
	 * LocationChange can reach them.
	 */
	public class popupwincla {
		private TextView number;
		private TextView shop_reduction;
		private TextView shop_add;
		private TextView goods_money;
		private TextView tvquxiao;
		private TextView tvqueding;
		private LinearLayout other_view;
	}

	/**
	 * 监听数量编辑框
	 * 
	 */
	public final class LocationChange implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Setting the text here calls this method again with "1", so a cleared or zero
			// quantity is replaced and the total is recomputed for one unit.
			if (popwindow.number.getText().toString().equals("0")) {
				popwindow.number.setText("1");
			}
			if (popwindow.number.getText().toString().equals("")) {
				popwindow.number.setText("1");
			}
			// Runs on each change, so the total follows both typing and the plus and minus
			// buttons.
			popwindow.goods_money.setText(Html.fromHtml(getResources()
					.getString(R.string.sy_total)
					+ TextUtil.getPrice(""
							+ price
							* Integer.parseInt(popwindow.number.getText()
									.toString()))));

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	/**
	 * Whether the goods detail section is expanded; it is toggled by goodsDetailText.
	 */
	boolean isOpen = false;

	private class GoodsTypeGrid implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Every item is visited so the tapped one gets the selected background and all others
			// the unselected one; getChildAt(i) relies on each list position having a child at the
			// same index.
			for (int i = 0; i < listType.size(); i++) {
				if (i == position) {
					selectNum = i;
					isSelect = true;
					// The spec's price becomes the unit price for popup totals and replaces the
					// price shown on the page.
					price = Double
							.parseDouble(listType.get(i).getPrice());
					parent.getChildAt(i).setBackgroundResource(
							R.drawable.select_type);
					goodsType.setText(listType.get(i).getName());
					goodsPrice.setText(Html.fromHtml(TextUtil
							.getPrice(listType.get(i).getPrice())));
				} else {
					parent.getChildAt(i).setBackgroundResource(
							R.drawable.select_no_type);
				}

			}

		}

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Receives messages from the CollectionPraise calls that are given this handler; case
			// 0 parses a detail reply just as the Result callback does.
			switch (msg.what) {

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
			// Message 6 only forwards to message 2, which closes the progress dialog.
			case 6:
				handler.sendEmptyMessage(2);
				break;
			// 17 shows the filled collection icon and 18 the empty one, each with the server's
			// message as a toast.
			case 17:
				collection.setImageDrawable(getResources().getDrawable(
						R.drawable.collection_c));
				Toast.makeText(GoodsInfoActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case 18:
				collection.setImageDrawable(getResources().getDrawable(
						R.drawable.collection_n));
				Toast.makeText(GoodsInfoActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case 22:
				Toast.makeText(GoodsInfoActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			default:
				break;
			}

		}
	};

	SocializeListeners.SnsPostListener snsPostListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode,
				SocializeEntity entity) {
			// A 200 result reports the share to the server, with target_type "2" and the goods id
			// from the launching intent; any other code shows the share-failed toast.
			if (eCode == 200) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_id", CyberGoCanst.userId + "");
				map.put("target_type", "2");
				map.put("target_id", getIntent().getStringExtra("id"));
				HttpRequest.httpPost(
						result2,
						getResources().getString(R.string.request_url)
								+ "/service!sharescore.do", map);
			} else {
				Toast.makeText(
						GoodsInfoActivity.this,
						getResources().getString(
								R.string.sy_promotioncard_share_faild),
						Toast.LENGTH_SHORT).show();
			}
		}

	};

	/**
	 * Only a successful share-score reply gives feedback, a success toast; load and fail replies
	 * are ignored.
	 */
	HttpRequest.Result result2 = new HttpRequest.Result() {

		@Override
		public void successResult(String objStr) {
			Toast.makeText(
					GoodsInfoActivity.this,
					getResources().getString(
							R.string.sy_promotioncard_share_success),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void loadResult(String objStr) {

		}

		@Override
		public void failResult(String objStr) {

		}
	};

	/**
	 * HTML description from the reply, loaded into the web view and passed to the order screen on
	 * buy-now.
	 */
	private String goodsInfo;
	HttpRequest.Result result = new HttpRequest.Result() {

		@Override
		public void successResult(String objStr) {
			getData(objStr);
		}

		@Override
		public void loadResult(String objStr) {

		}

		@Override
		public void failResult(String objStr) {
			// On failure the dialog from httpPost is closed here, since getData never runs.
			fail();
			cyberGoUtil.stopProgressDialog();
		}

	};
	/**
	 * Set true by the first spec tap and never reset, so later popups open without a new choice.
	 */
	private boolean isSelect = false;
	private WebView goodsDetail;
	private CyberGoUtil cyberGoUtil;
	private TextView goodsName;
	private TextView goodsPrice;
	private TextView toPay;
	private MyGridView goodsTypeGrid;
	private TextView goodsType;
	private ImageView titleCart;
	private ImageView titleShare;
	private ImageView titleLeft;
	private TextView titleCenter;
	private MyViewPager goodsImgs;
}
