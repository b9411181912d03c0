/*
 * Home screen with three parts: a search box with three modes, an eight-tile category grid, and a
 * banner pager above a promotions list. Setup posts the banner request (type "1"). Its success
 * path, getPage with tag 1, fills the pager, enables grid taps and then posts the promotions
 * request (type "3"). That second result fills the list. Each request queues handler message 1 to
 * show a progress dialog, and each result path queues message 2 to hide it. Taps on banners and
 * list rows both go through click(), which picks the screen to open from the item's target_type.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.privorix.cybergo.adapter.IndexListViewAdapter;
import app.privorix.cybergo.bean.IndexBeanN;
import app.privorix.cybergo.layout.MyGridView;
import app.privorix.cybergo.layout.MyListView;
import app.privorix.cybergo.layout.MyViewPager;
import app.privorix.cybergo.manager.UpdateManager;
import app.privorix.cybergo.net.HttpRequest;
import app.privorix.cybergo.util.CollectionPraise;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.CyberGoUtil;
import app.privorix.cybergo.util.GPSUtil;
import app.privorix.cybergo.util.JsonUtil;
import app.privorix.cybergo.util.MyActivityManager;
import app.privorix.cybergo.util.PopMenu;
import app.privorix.cybergo.util.ToastUtil;
import app.privorix.cybergo.util.WidgetController;

import com.talrolor.go.jp.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IndexActivity extends DirectoryActivity implements View.OnClickListener {

	// 首页轮换图片
	private List<IndexBeanN> pageList = new ArrayList<IndexBeanN>();// 图片轮换数据集合
	/**
	 * Holds the promotions list; ListOnItemClick indexes this list by row position, so it must be
	 * the same list the list adapter was built from.
	 */
	private List<IndexBeanN> listList = new ArrayList<IndexBeanN>();

	/**
	 * Window decor view whose token the search listener uses to hide the soft keyboard; the
	 * listener checks it for null before use.
	 */
	private View views = null;

	private CyberGoUtil cyberGoUtil;

	private MyViewPager viewpager;
	private List<String> urlList;
	private MyListView index_listview;
	private TextView index_search_type;
	private EditText index_search_edit;

	/**
	 * Labels shown in the search-type text, indexed like search_type and typeId (0 to 2); the
	 * pop-up menu shows search_type and its click listener copies from this array.
	 */
	private final String[] search_type_by = new String[3];
	// 搜索方式描述
	private final String[] search_type = new String[3];
	// 搜索方式id
	private int typeId = 0;
	/**
	 * Kept as a field because handler case 20 reads it as the title after the search has returned.
	 */
	private String searchStr = "";
	private PopMenu popMenu;
	private TextView getMoreInfo;
	private MyGridView gridViewTab;
	private ImageView image;
	private ImageView imageTips;
	private RelativeLayout layout;
	private ImageView promotionImage;
	private UpdateManager manager;

	private CollectionPraise collectionPraise;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index_copys);
		collectionPraise = new CollectionPraise(this);
		// Taken after setContentView, so the decor view has normally been created by this point.
		views = getWindow().peekDecorView();

		// 新版本检测
		manager = new UpdateManager(this);

		// Global flag; both dialog buttons reset it to false, so the prompt shows once per
		// registration.
		if (CyberGoCanst.isRegister) {
			showNoticeDialog("    温馨提示：填写邮箱信息在海外找回密码更方便哦~");
		}
		initView();
		init();
	}

	/**
	 * Builds the title and message views in code and shows them in a dialog that can't be
	 * cancelled; the user must pick one of the two buttons.
	 */
	private void showNoticeDialog(String message) {
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(lp);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setTextSize(18);
		title.setPadding(10, 20, 10, 15);
		TextView msg = new TextView(this);
		title.setText("注册成功");
		title.setLayoutParams(lp);
		title.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		msg.setText(message);
		msg.setTextSize(15);
		msg.setPadding(20, 10, 20, 20);

		layout.addView(title);
		layout.addView(msg);
		msg.setLineSpacing(12, 1);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);// 设置自定义样式，注意是setView，不是setContentView
		builder.setPositiveButton("现在填写",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						CyberGoCanst.isRegister = false;
						Intent intent = new Intent(IndexActivity.this,
								MyInfoActivity.class);
						startActivity(intent);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("以后再说",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						CyberGoCanst.isRegister = false;
						dialog.dismiss();
					}
				});
		// Without this, Back could close the dialog and leave isRegister true.
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Order matters here: the arrays must be filled before setText and popMenu.addItems use them,
	 * the search box must be found before initListener, and httpPage comes last.
	 */
	public void initView() {
		search_type_by[0] = getResources().getString(
				R.string.ww_index_search_type_bygoods);
		search_type_by[1] = getResources().getString(
				R.string.ww_index_search_type_byshop);
		search_type_by[2] = getResources().getString(
				R.string.ww_index_search_type_bypromotion);
		search_type[0] = getResources().getString(
				R.string.ww_index_search_type_goods);
		search_type[1] = getResources().getString(
				R.string.ww_index_search_type_shop);
		search_type[2] = getResources().getString(
				R.string.ww_index_search_type_promotion);

		urlList = new ArrayList<String>();
		// 初始化位置信息
		CyberGoCanst.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The location manager is stored globally so GridViewTab can restart GPS with the same
		// instance.
		GPSUtil.initGPS(CyberGoCanst.locationManager, null);

		index_search_type = (TextView) this.findViewById(R.id.index_search_type);
		index_search_type.setText(search_type_by[0]);
		index_search_edit = (EditText) this
				.findViewById(R.id.index_search_content);
		index_search_edit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		index_search_edit.setInputType(InputType.TYPE_CLASS_TEXT);
		index_listview = (MyListView) this.findViewById(R.id.index_listview);
		index_listview.setOnItemClickListener(new ListOnItemClick());
		popMenu = new PopMenu(this);
		popMenu.addItems(search_type);
		popMenu.setOnItemClickListener(popmenuItemClickListener);

		initListener();

		// Needs this activity to be embedded in a parent activity, because the guide overlay and
		// promotion image are looked up in the parent's window.
		View rootView = getParent().getWindow().getDecorView();
		promotionImage = (ImageView) rootView.findViewById(R.id.promotionImage);
		layout = (RelativeLayout) rootView.findViewById(R.id.layout);
		image = (ImageView) rootView.findViewById(R.id.imageView);
		imageTips = (ImageView) rootView.findViewById(R.id.imageview_tips);

		getMoreInfo = (TextView) findViewById(R.id.getMoreInfo);
		gridViewTab = (MyGridView) findViewById(R.id.gridView);

		viewpager = (MyViewPager) findViewById(R.id.viewpager);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewpager
				.getLayoutParams();
		layoutParams.width = CyberGoCanst.screenWidth;
		// Sets a 9:4 aspect ratio, dividing first: a width of 1080 gives 120*4 = 480, and a width
		// of 1000 gives 111*4 = 444.
		layoutParams.height = (layoutParams.width / 9) * 4;
		viewpager.setLayoutParams(layoutParams);

		getMoreInfo.setOnClickListener(this);
		// 显示选择按钮事件
		index_search_type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popMenu.showAsDropDown(v);
			}
		});
		httpPage();

	}

	private void initListener() {
		index_search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				if (views != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(views.getWindowToken(),
							0);
				}

				// && binds tighter than ||, so this is SEARCH (the action the box sets), or a
				// non-null event whose key is ENTER. Returning false leaves the default editor
				// handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					// Trimmed, so input made only of spaces counts as empty and triggers the
					// toast.
					searchStr = index_search_edit.getText().toString().trim();
					if (searchStr.equals("")) {
						ToastUtil.show(IndexActivity.this,
								"请输入要搜索的关键字");
					} else {
						// Type 1 starts a location search through collectionPraise with the
						// current GPS coordinates as strings and this activity's handler; handler
						// case 20 opens the results screen.
						if (typeId == 1) {
							index_search_edit.setText("");
							collectionPraise.getLocation(
									GPSUtil.getCurLoc()[0] + "",
									GPSUtil.getCurLoc()[1] + "", "", searchStr,
									0, 0, handler);
						} else if (typeId == 0) {
							index_search_edit.setText("");
							// Type 0 hands the keyword to DayShopActivity as goods_name; type 2
							// hands it to PromotionActivity as discount_name.
							Intent intent = new Intent(IndexActivity.this,
									DayShopActivity.class);
							intent.putExtra("goods_name", searchStr);
							startActivity(intent);
						} else if (typeId == 2) {
							index_search_edit.setText("");
							Intent intent = new Intent(IndexActivity.this,
									PromotionActivity.class);
							intent.putExtra("discount_name", searchStr);
							startActivity(intent);
						}
					}
				}
				return false;
			}
		});

	}

	// 定位首页引导图的位置
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus change. The guide overlay is only laid out while the "helps" value
		// in helps.db is 0; this method reads that flag and never writes it.
		super.onWindowFocusChanged(hasFocus);
		// 引导标志为0时才布局引导图
		SharedPreferences sp = getSharedPreferences("helps.db", Context.MODE_PRIVATE);
		int hl = sp.getInt("helps", 0);
		if (hl == 0) {
			Rect frame = new Rect();
			this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			int statusBarHeight = frame.top;
			// The first grid tile is the anchor for the overlay; the grid adapter is set in
			// init(), so the tile exists once the window has focus.
			View v = gridViewTab.getChildAt(0);
			AbsListView.LayoutParams lps = (AbsListView.LayoutParams) v
					.getLayoutParams();
			int w = lps.width;
			int h = lps.height;
			RelativeLayout.LayoutParams lpi = (RelativeLayout.LayoutParams) image
					.getLayoutParams();
			lpi.width = w;
			lpi.height = h;
			image.setLayoutParams(lpi);
			layout.setVisibility(View.VISIBLE);

			int x = v.getLeft();
			int y = v.getTop();
			// Adds the grid's top, the status bar height and twice the tile's top. With tile top
			// 0, grid top 500 and status bar 60, y becomes 560.
			y += gridViewTab.getTop() + statusBarHeight + v.getTop() * 2;
			WindowManager wm = getWindowManager();
			int width = wm.getDefaultDisplay().getWidth();
			// Shifts left by two thirds of the screen: a tile at left 0 on a 1080-wide screen
			// gives x = -720.
			x -= width * 2 / 3;
			// Moves down a fifth of the tile height: a 200-high tile adds 40, so 560 becomes 600.
			y += v.getHeight() / 5;
			image.setTop(y);
			image.setLeft(x);
			WidgetController.setLayout(image, x, y);
			// Places the tip image a quarter of the screen width in and half the guide image's
			// height above it.
			WidgetController.setLayout(imageTips, width / 4, y
					- (image.getHeight() / 2));
		}
	}

	/**
	 * Registers this activity with MyActivityManager and fills the grid with eight drawables under
	 * the key ItemImage. Their order must match the cases 0 to 7 in GridViewTab.
	 */
	private void init() {
		cyberGoUtil = new CyberGoUtil(this);
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);

		ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();
		int[] tabs = {R.drawable.home_item_youhui,
				R.drawable.home_item_meishi, R.drawable.home_item_gouwu,
				R.drawable.home_item_jingdian, R.drawable.home_item_wifi,
				R.drawable.home_item_jiudian, R.drawable.home_item_gongnue,
				R.drawable.home_item_duiribi };
		for (int i = 0; i < tabs.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", tabs[i]);
			meumList.add(map);
		}
		SimpleAdapter saMenuItem = new SimpleAdapter(this, meumList,
				R.layout.index_item, new String[] { "ItemImage" },
				new int[] { R.id.ItemImage });
		gridViewTab.setAdapter(saMenuItem);

	}

	// 调用图片轮换接口
	private void httpPage() {

		// The message is only queued, so it runs after onCreate has returned and init() has
		// created cyberGoUtil.
		this.handler.sendEmptyMessage(1);
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "1");
		// Type "1" asks the bannerList service for banners; the reply goes to the result callback.
		HttpRequest.httpPost(result, getResources().getString(R.string.request_url)
				+ "/service!bannerList.action", map);
	}

	// 调用更多优惠接口
	private void httpList() {
		this.handler.sendEmptyMessage(1);
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "3");
		// Same endpoint with type "3"; only a successful banner response reaches this call.
		HttpRequest.httpPost(resultlist,getResources().getString(R.string.request_url)
				+ "/service!bannerList.action", map);
	}

	// 获得更多优惠接口返回数据
	HttpRequest.Result resultlist = new HttpRequest.Result() {

		@Override
		public void successResult(String objStr) {
			getMoreInfo.setVisibility(View.GONE);
			getPage(objStr, 2);
		}

		@Override
		public void failResult(String objStr) {
			// Shows getMoreInfo as a retry link; onClick restarts from httpPage, so both requests
			// run again.
			getMoreInfo.setVisibility(View.VISIBLE);
			handler.sendEmptyMessage(2);

		}

		@Override
		public void loadResult(String objStr) {

		}

	};

	// 获得图片轮换接口返回数据
	HttpRequest.Result result = new HttpRequest.Result() {

		@Override
		public void successResult(String objStr) {
			getMoreInfo.setVisibility(View.GONE);
			getPage(objStr, 1);
		}

		@Override
		public void failResult(String objStr) {
			getMoreInfo.setVisibility(View.VISIBLE);
			handler.sendEmptyMessage(2);
		}

		@Override
		public void loadResult(String objStr) {
		}
	};

	// 对接口返回数据进行处理
	private void getPage(String objStr, int tag) {
		Gson gson = new Gson();
		// Only a "code" of "200" is parsed; the "message" field carries a JSON array of
		// IndexBeanN.
		JSONObject jsonObject = JsonUtil.str2Json(objStr);
		if (JsonUtil.json2Str(jsonObject, "code").equals(
				"200")) {
			String message = JsonUtil.json2Str(jsonObject, "message");
			if (tag == 1) {
				pageList = gson.fromJson(message,
						new TypeToken<List<IndexBeanN>>() {
						}.getType());
				urlList.clear();
				for (int i = 0; i < pageList.size(); i++) {
					// Each banner image URL is the request_url resource with the item's img path
					// appended.
					urlList.add(getResources().getString(R.string.request_url)+ pageList.get(i).getImg());
				}
				viewpager.setUrl(urlList, new Click());
				// Grid taps do nothing until the banners have loaded and this listener is
				// attached.
				gridViewTab.setOnItemClickListener(new GridViewTab());
				httpList();
			} else {
				listList = gson.fromJson(message,
						new TypeToken<List<IndexBeanN>>() {
						}.getType());
				IndexListViewAdapter adapter = new IndexListViewAdapter(this,
						listList, R.layout.index_imageview_layout);
				index_listview.setAdapter(adapter);
			}
		}
		// Runs for every response, including codes other than 200, so the progress dialog always
		// closes.
		this.handler.sendEmptyMessage(2);
	}
	// 跳转页面
	public void click(IndexBeanN indexBeanN){
		// Routes by target_type. "1" opens PromotionCardActivity when discount_type is "1" and
		// PromotionWifiActivity otherwise. "2" opens goods info, "3" and "4" open the web detail
		// screen, and "5" routes by loc_type. Other values open nothing.
		if (indexBeanN.getTarget_type().equals("1")) {
			Intent intent = null;
			if (indexBeanN.getDiscount_type().equals("1")) {
				intent = new Intent(IndexActivity.this,
						PromotionCardActivity.class);
			} else {
				intent = new Intent(IndexActivity.this,
						PromotionWifiActivity.class);
			}
			intent.putExtra("id", indexBeanN.getTarget_id() + "");
			startActivity(intent);
		} else if (indexBeanN.getTarget_type().equals("2")) {

			Intent intent = new Intent(IndexActivity.this,
					GoodsInfoActivity.class);
			intent.putExtra("id", indexBeanN.getTarget_id() + "");
			startActivity(intent);
		} else if (indexBeanN.getTarget_type().equals("3")) {
			Intent intent = new Intent(IndexActivity.this,
					MoreDetailActivityweb.class);
			// Type "3" passes the item's own id, while type "4" passes target_id to the same
			// screen.
			intent.putExtra("id", indexBeanN.getId() + "");
			intent.putExtra("name", indexBeanN.getTarget_title());
			intent.putExtra("type", "1");
			startActivity(intent);
		} else if (indexBeanN.getTarget_type().equals("5")) {
			Intent intent = null;
			// loc_type "3" opens food, "2" scene and "4" ATM info; both "1" and "5" open
			// ShopInfoActivity.
			if (indexBeanN.getLoc_type().equals("3")) {
				intent = new Intent(IndexActivity.this, FoodInfoActivity.class);
			} else if (indexBeanN.getLoc_type().equals("1")) {
				intent = new Intent(IndexActivity.this, ShopInfoActivity.class);
			} else if (indexBeanN.getLoc_type().equals("4")) {
				intent = new Intent(IndexActivity.this, ATMInfoActivity.class);
			} else if (indexBeanN.getLoc_type().equals("2")) {
				intent = new Intent(IndexActivity.this,
						SceenInfoActivity.class);
			} else if (indexBeanN.getLoc_type().equals("5")) {
				intent = new Intent(IndexActivity.this, ShopInfoActivity.class);
			}
			intent.putExtra("id", indexBeanN.getTarget_id() + "");
			startActivity(intent);
		} else if (indexBeanN.getTarget_type().equals("4")) {
			Intent intent = new Intent(IndexActivity.this,
					MoreDetailActivityweb.class);
			intent.putExtra("id", indexBeanN.getTarget_id() + "");
			intent.putExtra("name", indexBeanN.getTarget_title());
			intent.putExtra("type", "1");
			startActivity(intent);
		}
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		if (v == getMoreInfo) {
			httpPage();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	public class Click implements MyViewPager.PageClick{

		@Override
		public void onClick(int i) {
			// The pager reports the page position, which indexes pageList in the same order
			// urlList was built from.
			IndexBeanN indexBeanN = pageList.get(i);
			click(indexBeanN);
		}
		
	}
	

	// 首页标签
	public class GridViewTab implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int postion,
				long arg3) {
			// Every tile tap stops GPS and starts it again on the shared location manager before
			// opening the next screen.
			GPSUtil.stopGPS();
			GPSUtil.initGPS(CyberGoCanst.locationManager, null);
			switch (postion) {
			case 0:
				// Tile 0 clicks the parent window's promotion image, so it runs whatever listener
				// that image has.
				promotionImage.performClick();

				break;
			case 1:
				Intent intent1 = new Intent(IndexActivity.this,
						FoodRecommendActivity.class);
				intent1.putExtra("type", "3");
				// The title goes in the global recommend string before the screen starts. The type
				// extra differs per tile: 1 gives "3", 2 gives "1", 3 gives "2", 5 gives "5" and 7
				// gives "4".
				CyberGoCanst.recommend = getResources().getString(
						R.string.recommend);
				IndexActivity.this.startActivity(intent1);
				break;
			case 2:
				Intent intent2 = new Intent(IndexActivity.this,
						FoodRecommendActivity.class);
				intent2.putExtra("type", "1");
				CyberGoCanst.recommend = getResources().getString(
						R.string.shopping);
				IndexActivity.this.startActivity(intent2);
				break;
			case 3:
				Intent intent3 = new Intent(IndexActivity.this,
						FoodRecommendActivity.class);
				intent3.putExtra("type", "2");
				CyberGoCanst.recommend = getResources().getString(
						R.string.sceen);
				IndexActivity.this.startActivity(intent3);
				break;
			case 4:
				Intent intent4 = new Intent(IndexActivity.this,
						PromotionWifiActivity.class);
				// Tile 4 opens the wifi promotion screen with the fixed id "-10" rather than an
				// item id.
				intent4.putExtra("id", "-10");
				IndexActivity.this.startActivity(intent4);
				break;
			case 5:
				Intent intent5 = new Intent(IndexActivity.this,
						FoodRecommendActivity.class);
				intent5.putExtra("type", "5");
				CyberGoCanst.recommend = getResources().getString(
						R.string.jiudian);
				IndexActivity.this.startActivity(intent5);
				break;
			case 6:
				Intent intent6 = new Intent(IndexActivity.this,
						RaidersActivity.class);
				intent6.putExtra("activityType", "index");
				IndexActivity.this.startActivity(intent6);
				break;
			case 7:
				Intent intent7 = new Intent(IndexActivity.this,
						FoodRecommendActivity.class);
				intent7.putExtra("type", "4");
				CyberGoCanst.recommend = getResources().getString(
						R.string.currencyExchange);
				IndexActivity.this.startActivity(intent7);
				break;
			}
		}

	}

	public class ListOnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			IndexBeanN indexBeanN = listList.get(arg2);
			click(indexBeanN);
		}

	}

	// 搜索类型选择监听
	public class SearchTypeListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			// Sets typeId the same way the pop-up menu listener does, using the selected position.
			typeId = arg2;
		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	/**
	 * Message codes: 1 shows the progress dialog, 2 hides it, 0 hides the retry link, 6 shows it
	 * and queues 2, and 20 opens the location search results.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				cyberGoUtil.stopProgressDialog();
				break;
			case 0:
				getMoreInfo.setVisibility(View.GONE);
				break;
			case 1:
				cyberGoUtil.startProgressDialog("正在加载网络");
				break;
			case 6:
				getMoreInfo.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(2);
				break;
			case 20:
				Intent intent = new Intent(IndexActivity.this,
						LocationSearchActivity.class);
				// The search result arrives as a string in msg.obj and is passed on unchanged as
				// locInfo.
				intent.putExtra("locInfo", (String) msg.obj);
				intent.putExtra("title", searchStr);
				startActivity(intent);

				break;
			}

		}
	};

	// 搜索时下拉列表点击事件
	AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The menu position indexes search_type_by, which lines up with the order of the items
			// added from search_type.
			index_search_type.setText(search_type_by[arg2]);
			typeId = arg2;
			popMenu.dismiss();
		}
	};

}
