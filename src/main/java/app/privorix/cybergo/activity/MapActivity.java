/*
 * Shows a web map page in a WebView and links it to native search, filter spinners, place detail
 * screens and a route screen. Native code drives the page by queuing "javascript:" URLs through
 * sendJs and the main-thread handler. The page calls back through callJava with marker taps, route
 * results and a ready signal. Search replies come back to the handler as JSON; they fill the two
 * filter spinners once and then the map markers. Static fields in CyberGoCanst carry the pending
 * search and a starting coordinate in from other screens, and are cleared after use.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.privorix.cybergo.bean.LocationBean;
import app.privorix.cybergo.bean.SpinnerBean;
import app.privorix.cybergo.util.CollectionPraise;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.CyberGoUtil;
import app.privorix.cybergo.util.GPSUtil;
import app.privorix.cybergo.util.MyActivityManager;

import com.talrolor.go.jp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面地图activity
 * 
 */
public class MapActivity extends MyActivity implements View.OnClickListener {

	private ImageView title_left, myLocation,delete;
	private TextView title_center, webviewerror, travel_point, searchIn,
			route_point;
	private WebView webView;
	private LocationBean loc;
	private LinearLayout search,point;
	private RelativeLayout location_info;
	private Intent intent, intentroute;
	private CollectionPraise collectionPraise;
	/**
	 * isIndex is false only when a starting coordinate was handed in; isFinish becomes true after
	 * the first reply has built the spinners; isNotFirst turns on once both spinners have made
	 * their first selection callback.
	 */
	private boolean isNotFirst, isIndex, isFinish;
	private CyberGoUtil cyberGoUtil;
	private Spinner addressSpinner, commoditySpinner;
	private List<SpinnerBean> addressList, commodityList;
	private ArrayAdapter<String> addressAdapter, commodityAdapter;
	/**
	 * routeRequest counts route replies for the current marker: 0 means idle, 1 and 2 mean a reply
	 * is in, and 3 means all three are in and the route screen is open.
	 */
	private int addressId, commodityId, routeRequest = 0;
	private boolean routePoint = false, Onclick = false;
	private String[] addressStrs, commoditySts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_map_only);
		collectionPraise = new CollectionPraise(this);
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		// An empty stored longitude or latitude means no coordinate was handed in, so replies go
		// straight to the marker list rather than first showing that point.
		if (CyberGoCanst.LOCLNG.equals("") || CyberGoCanst.LOCLAT.equals("")) {
			isIndex = true;
		}

		// initView must run first because onClickEvent and init use the views it looks up.
		initView();
		onClickEvent();
		init();
	}

	/**
	 * 初始化控件
	 * */
	public void initView() {
		cyberGoUtil = new CyberGoUtil(this);
		intentroute = new Intent(this, RouteActivity.class);
		title_left = (ImageView) this.findViewById(R.id.title_left);
		title_center = (TextView) this.findViewById(R.id.title_center);
		webView = (WebView) this.findViewById(R.id.webview);
		route_point = (TextView) this.findViewById(R.id.route_point);
		travel_point = (TextView) this.findViewById(R.id.travel_point);
		searchIn = (TextView) this.findViewById(R.id.search_in);
		webviewerror = (TextView) this.findViewById(R.id.webviewerror);
		search = (LinearLayout) this.findViewById(R.id.search);
		point = (LinearLayout) this.findViewById(R.id.point);
		location_info = (RelativeLayout) this.findViewById(R.id.location_info);
		delete = (ImageView)this.findViewById(R.id.delete);
		point = (LinearLayout) this.findViewById(R.id.point);
		myLocation = (ImageView) this.findViewById(R.id.my_location);
		addressSpinner = (Spinner) findViewById(R.id.promotion_shop_spinner);
		commoditySpinner = (Spinner) findViewById(R.id.promotion_commodity_spinner);
		title_center.setText(getIntent().getStringExtra("title"));
		addressList = new ArrayList<SpinnerBean>();
		commodityList = new ArrayList<SpinnerBean>();

	}

	/**
	 * 各种控件的事件监听
	 * */
	public void onClickEvent() {
		search.setOnClickListener(this);
		route_point.setOnClickListener(this);
		delete.setOnClickListener(this);
		myLocation.setOnClickListener(this);
		title_left.setOnClickListener(this);
		webviewerror.setOnClickListener(this);
		travel_point.setOnClickListener(this);

		SpinnerItemSelectlistener ssl = new SpinnerItemSelectlistener();
		addressSpinner.setOnItemSelectedListener(ssl);
		commoditySpinner.setOnItemSelectedListener(ssl);

		webView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the map hides the selected place's panel and clears the search box.
				location_info.setVisibility(View.GONE);
				point.setVisibility(View.GONE);
				delete.setVisibility(View.GONE);
				searchIn.setText("");
				// Returning false leaves the gesture to the WebView, so panning and zooming still
				// work.
				return false;
			}
		});
	}

	/**
	 * webView 搜索点
	 */
	public void searchMap() {
		// The reply is delivered to handler, whose case 20 parses msg.obj in getLocationFinish and
		// then clears the stored search type and name.
		collectionPraise.getLocation(GPSUtil.getCurLoc()[0] + "",
				GPSUtil.getCurLoc()[1] + "", CyberGoCanst.map_search_type,
				CyberGoCanst.map_search_name, addressId, commodityId, handler);

	}

	/**
	 * webView 初始化
	 */
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	public void init() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setGeolocationEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

				String message = consoleMessage.message();
				int lineNumber = consoleMessage.lineNumber();
				String sourceID = consoleMessage.sourceId();
				String messageLevel = String.valueOf(consoleMessage.messageLevel());
				Log.i("[WebView]", String.format(
						"[%s] sourceID: %s lineNumber: %d message: %s",
						messageLevel, sourceID, lineNumber, message));

				return super.onConsoleMessage(consoleMessage);
			}

			@Override
			public void onConsoleMessage(String message, int lineNumber,
					String sourceID) {
				Log.i("[WebView]", String.format(
						"sourceID: %s lineNumber: %d message: %s", sourceID,
						lineNumber, message));
				super.onConsoleMessage(message, lineNumber, sourceID);
			}
		});
		// The random query value gives each load a different URL, so a cached copy of the page is
		// not reused.
		webView.loadUrl(getResources().getString(R.string.request_url)
				+ "/map/map.html?r=" + Math.random());
		// The page reaches this activity as the script object "android"; only methods marked
		// @JavascriptInterface, here callJava, are callable from it.
		webView.addJavascriptInterface(this, "android");
		webView.setWebViewClient(new WebViewClient() {

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				view.stopLoading();
				view.clearView();
				Message msg = handler.obtainMessage();
				// Code 111 makes handler show webviewerror, the tappable error view.
				msg.what = 111;
				handler.sendMessage(msg);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links on the map server's origin load inside the WebView; any other link goes to
				// an outside app. Returning true always keeps the WebView from loading the URL
				// itself.
				if (isMapOrigin(url)) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						// If no app can open the link, the tap does nothing.
						e.printStackTrace();
					}
				}
				return true;
			}

		});
	}

	private boolean isMapOrigin(String url) {
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(getResources().getString(R.string.request_url));
		return base.getScheme() != null
				&& base.getScheme().equalsIgnoreCase(target.getScheme())
				&& base.getHost() != null
				&& base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getPort() == target.getPort();
	}

	protected void onRestart() {
		super.onRestart();
		Onclick = false;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_left:
			finish();

			break;
		case R.id.search:
			getLocation("",
					getResources()
							.getString(R.string.sy_map_activity_search),
					R.id.search);
			break;
		case R.id.travel_point:

			// loc comes from the last markerClick. Type "1" opens the shop screen, "2" the scene
			// screen, "3" the food screen and "4" the ATM screen; any other type leaves the tap
			// with no effect.
			if (loc.getLoc_type().equals("3")) {
				intent = new Intent(this, FoodInfoActivity.class);
			} else if (loc.getLoc_type().equals("2")) {
				intent = new Intent(this, SceenInfoActivity.class);
			} else if (loc.getLoc_type().equals("1")) {
				intent = new Intent(this, ShopInfoActivity.class);
			} else if (loc.getLoc_type().equals("4")) {
				intent = new Intent(this, ATMInfoActivity.class);
			} else {
				return;
			}
			intent.putExtra("id", loc.getId() + "");
			startActivity(intent);

			break;
		case R.id.webviewerror:
			CyberGoCanst.mCurTabId = R.id.shopMapImage;
			intent = new Intent(this, MainActivity.class);
			// The joined type and name equal "-1" when, for example, the type is "-1" and the name
			// is "". That pending search is cleared before MainActivity opens with the map tab
			// selected.
			if ((CyberGoCanst.map_search_type + CyberGoCanst.map_search_name)
					.equals("-1")) {
				CyberGoCanst.map_search_type = "";
				CyberGoCanst.map_search_name = "";

			}
			startActivity(intent);
			finish();
			break;
		case R.id.my_location:
			newLocation();
			break;
		case R.id.delete:
			delete.setVisibility(View.GONE);
			searchIn.setText("");
			// removeMarkers clears the map's markers; the panels are then hidden as on a map
			// touch.
			sendJs("javascript:removeMarkers()");
			location_info.setVisibility(View.GONE);
			point.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 打开地点输入界面 location为数据 hint为界面显示文字
	 */
	public void getLocation(String location, String hint, int id) {
		intent = new Intent(this, GetLocationActivity.class);
		intent.putExtra("location", location);
		intent.putExtra("hint", hint);
		startActivity(intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned result resets the route counter, so callJava accepts route replies again
		// and the next marker starts a fresh sequence.
		routeRequest = 0;

		if (requestCode == R.id.search && resultCode == RESULT_OK) {
			searchIn.setText(data.getStringExtra("location_name"));
			searchIn.setTextColor(Color.BLACK);
			delete.setVisibility(View.VISIBLE);
			CyberGoCanst.map_search_type = data.getStringExtra("location_type");
			CyberGoCanst.map_search_name = data.getStringExtra("location_name");
			searchMap();

		} else if (requestCode == R.id.route_point && resultCode == RESULT_OK) {
			Onclick = false;
			String index = data.getStringExtra("index");
			String mode = data.getStringExtra("mode");
			// The index and mode are placed into the script call without quotes, so they must be
			// valid script values such as numbers.
			sendJs("javascript:renderMap(" + index + "," + mode + ")");

		}

	}

	/**
	 * 页面js回调入口
	 * */
	@JavascriptInterface
	public void callJava(String param, String method) {
		if (method.equals("marker")) {
			markerClick(param);
		} else if (method.equals("routePath")) {
			// After all three route replies are in (routeRequest 3), more "routePath" callbacks
			// are ignored until onActivityResult resets the counter.
			if (routeRequest != 3) {
				routePath(param);
			}
		} else if (method.equals("ready")) {
			// 在 JavaBridge 线程里回调, 控件要在主线程改
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webviewerror.setVisibility(View.GONE);
				}
			});
			// Both calls go through sendJs, which posts to the main-thread handler, so they are
			// safe from this bridge thread.
			newLocation();
			searchMap();
		}

	}

	/**
	 * 路径线的处理
	 * */
	public void routePath(final String param) {

		// routePoint is set only by markerClick, so route replies do nothing until a marker has
		// been tapped.
		if (routePoint) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Each reply moves the sequence on one step. Mode '1' (requested by
					// markerClick) is stored as carRoute and then mode '2' is requested. Mode '2'
					// is stored as busRoute and then mode '3' is requested. The third reply is
					// stored as walkRoute and opens RouteActivity.
					routeRequest++;
					if (routeRequest == 1) {
						cyberGoUtil.startProgressDialog(getResources()
								.getString(R.string.network));
						intentroute.putExtra("carRoute", param);
						webView.loadUrl("javascript:getPath("
								+ JSONObject.quote(loc.getLatitude()) + ","
								+ JSONObject.quote(loc.getLongitude())
								+ ",'2')");
					} else if (routeRequest == 2) {
						intentroute.putExtra("busRoute", param);
						webView.loadUrl("javascript:getPath("
								+ JSONObject.quote(loc.getLatitude()) + ","
								+ JSONObject.quote(loc.getLongitude())
								+ ",'3')");

					} else {
						intentroute.putExtra("walkRoute", param);
						routeRequest = 3;
						cyberGoUtil.stopProgressDialog();
					}

					if (routeRequest == 3) {
						intentroute.putExtra("toLocation", loc.getLoc_name());
						// The request code R.id.route_point lets onActivityResult send the chosen
						// index and mode back to the page.
						startActivityForResult(intentroute, R.id.route_point);
					}

				}
			});
		}
	}

	/**
	 * 脚点旗子关联event
	 * */
	public void markerClick(final String param) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new bean is built on every tap. Missing keys become "", and a parse error
				// leaves the remaining fields unset.
				loc = new LocationBean();
				try {
					CyberGoUtil.changLocInfo(param);
					JSONObject locObject = new JSONObject(param);
					loc.setId(locObject.getInt("id"));
					loc.setLoc_name(locObject.has("loc_name_cn") ? locObject
							.getString("loc_name_cn") : "");
					loc.setLoc_info(locObject.has("loc_address_cn") ? locObject
							.getString("loc_address_cn") : "");
					loc.setLatitude(locObject.has("loc_lat_google") ? locObject
							.getString("loc_lat_google") : "");
					loc.setLongitude(locObject.has("loc_lng_google") ? locObject
							.getString("loc_lng_google") : "");
					loc.setLoc_type(locObject.has("loc_type") ? locObject
							.getString("loc_type") : "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Onclick = true;
				routePoint = true;
				// JSONObject.quote makes the coordinates string literals in the script. This
				// request starts the three-step route sequence in routePath.
				sendJs("javascript:getPath(" + JSONObject.quote(loc.getLatitude()) + ","
						+ JSONObject.quote(loc.getLongitude()) + ",'1')");
				intent = new Intent(MapActivity.this, RouteActivity.class);
			}
		});
	}

	/**
	 * webView 显示中心点
	 * */
	private void newLocation() {
		// The two values are inserted without quotes, so they reach the page's script as numbers.
		sendJs("javascript:getCurrentPosition(" + GPSUtil.getCurLoc()[0] + ","
				+ GPSUtil.getCurLoc()[1] + ")");
	}

	/**
	 * webView 显示不可点击的标记
	 * */
	private void markerWithNoneClick(String lat, String lng) {
		sendJs("javascript:markerWithNoneClick(" + lat + "," + lng + ")");
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 20:
				// msg.obj is the JSON reply string. The pending search is cleared after it is
				// handled, so later refreshes run without it.
				getLocationFinish((String) msg.obj);
				CyberGoCanst.map_search_type = "";
				CyberGoCanst.map_search_name = "";
				break;
			case 24:
				// This case runs every script that sendJs queues; WebView calls need the main
				// thread.
				webView.loadUrl((String) msg.obj);
				break;
			case 111:
				webviewerror.setVisibility(View.VISIBLE);
				break;
			}
		}

	};

	@SuppressLint("HandlerLeak")
	private Handler handlers = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 20:
				Intent intent = new Intent(MapActivity.this,
						LocationSearchActivity.class);
				intent.putExtra("locInfo", (String) msg.obj);
				startActivity(intent);
				break;
			}
		}

	};

	/**
	 * 接收location_info数据
	 * */
	private void getLocationFinish(String message) {
		try {
			JSONObject object = new JSONObject(message);
			String locationListStr = object.getString("locationList");

			// The spinners are filled only from the first reply; later replies update markers
			// only.
			if (!isFinish) {
				String classifyZoneListStr = object
						.getString("classifyZoneList");
				String classifyListStr = object.getString("classifyList");

				JSONArray addressArray = new JSONArray(classifyZoneListStr);
				addressStrs = new String[addressArray.length() + 1];
				addressStrs[0] = getResources().getString(
						R.string.sy_map_activity_all_area);
				// The same id-0 bean sits at position 0 of both lists, so the "all" entries select
				// id 0. For example, two zones give an address array of length 3: "all", zone1,
				// zone2.
				SpinnerBean beans = new SpinnerBean();
				beans.setId(0);
				addressList.add(beans);
				for (int i = 0; i < addressArray.length(); i++) {
					JSONObject item = addressArray.getJSONObject(i);
					SpinnerBean bean = new SpinnerBean();
					bean.setId(item.getInt("id"));
					bean.setName(item.getString("name"));
					addressStrs[i + 1] = item.getString("name");
					addressList.add(bean);
				}

				JSONArray commodityArray = new JSONArray(classifyListStr);
				commoditySts = new String[commodityArray.length() + 1];
				commoditySts[0] = getResources().getString(
						R.string.sy_map_activity_all_classify);
				commodityList.add(beans);
				for (int i = 0; i < commodityArray.length(); i++) {
					JSONObject item = commodityArray.getJSONObject(i);
					SpinnerBean bean = new SpinnerBean();
					bean.setId(item.getInt("id"));
					bean.setName(item.getString("name"));
					commoditySts[i + 1] = item.getString("name");
					commodityList.add(bean);
				}
				addressAdapter = new ArrayAdapter<String>(this,
						R.layout.spinner_text, addressStrs);

				commodityAdapter = new ArrayAdapter<String>(this,
						R.layout.spinner_text, commoditySts);

				addressSpinner.setAdapter(addressAdapter);
				commoditySpinner.setAdapter(commodityAdapter);
			}
			isFinish = true;

			// With no coordinate handed in, the reply's locationList is drawn unless the pending
			// search joins to "-1".
			if (isIndex) {
				if (!(CyberGoCanst.map_search_type + CyberGoCanst.map_search_name)
						.equals("-1")) {
					findLocation(locationListStr);
				}
			} else {
				// With a coordinate handed in, only the first reply shows it: an unclickable
				// marker if loc_info is empty, else the loc_info marker list. The globals are then
				// cleared, and later replies take the branch above.
				isIndex = true;
				if (CyberGoCanst.loc_info.equals("")) {
					markerWithNoneClick(CyberGoCanst.LOCLAT,
							CyberGoCanst.LOCLNG);
				} else {
					findLocation(CyberGoCanst.loc_info);
				}
				CyberGoCanst.loc_info = "";
				CyberGoCanst.LOCLNG = "";
				CyberGoCanst.LOCLAT = "";
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * webView 显示地点标记列表
	 * */
	public void findLocation(String messageLoc) {
		// 替换单引号，避免破坏js字符串
		messageLoc = messageLoc.replaceAll("'", "z@x@c@v@b@n@m");
		// The JSON is wrapped in single quotes as one string argument, so the page's script gets
		// the token wherever a quote was.
		sendJs("javascript:listMarkers('" + messageLoc + "')");
	}

	/**
	 * 发送js
	 * */
	public void sendJs(String str) {
		// Scripts are queued as code 24 on the main thread, so sendJs may be called from the
		// JavaBridge thread as well.
		handler.sendMessage(handler.obtainMessage(24, str));
	}

	private final class SpinnerItemSelectlistener implements
			AdapterView.OnItemSelectedListener {
		/**
		 * count is shared by both spinners, so it reaches 2 after one first callback from each.
		 */
		int count = 0;

		public void onItemSelected(AdapterView<?> parent, View v,
				int position, long id) {
			Spinner spinner = (Spinner) parent;
			// The size checks skip selections made before getLocationFinish has filled the lists.
			// Positions match list indexes because each list and its string array start with the
			// same "all" entry.
			if (spinner == addressSpinner && addressList.size() > 0) {
				addressId = addressList.get(position).getId();
			} else if (spinner == commoditySpinner && commodityList.size() > 0) {
				commodityId = commodityList.get(position).getId();
			}
			// isNotFirst is checked before count is increased, so the second first-time callback
			// does not send a request either.
			if (isNotFirst) {
				collectionPraise.getLocation(GPSUtil.getCurLoc()[0] + "",
						GPSUtil.getCurLoc()[1] + "",
						CyberGoCanst.map_search_type,
						CyberGoCanst.map_search_name, addressId, commodityId,
						handlers);
			}

			// 两个下拉框初始化时的回调不发起请求
			count++;
			if (count == 2)
				isNotFirst = true;
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}
}
