/*
 * Shows a web map page inside a WebView and links it to native screens through a JavaScript
 * bridge. onCreate looks up views, binds listeners, then loads the page. When the page calls
 * callJava with "ready", the map is centred on the GPS fix and locations are requested through
 * CollectionPraise. The JSON reply reaches the handler, which fills the area and category spinners
 * once and passes the locations back to the page as markers. Marker taps fill loc, and the route
 * button chains three path requests into one intent for RouteActivity. Every JavaScript call is
 * queued through sendJs. Search type, name and pending location live in static CyberGoCanst fields
 * shared with other screens.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

public class ShopMapActivity extends MyActivity implements View.OnClickListener {

    private WebView webView;
    private TextView searchIn, name, info, route_point, travel_point,
            webviewerror;
    private LinearLayout search, point, table_point;
    private RelativeLayout location_info;
    private ImageView delete, myLocation;
    private Intent intent;
    private LocationBean loc;
    /**
     * Counts path replies in the current route sequence: 1 is car, 2 is bus, and the third is
     * walk, after which it returns to 0.
     */
    private int routeRequest = 0;
    /**
     * Becomes true once the spinner listener has counted two selections; from then on each
     * selection starts a new query.
     */
    private boolean isNotFirst;
    /**
     * routePath ignores path replies until the route button has been pressed at least once.
     */
    private boolean routePoint = false;
    /**
     * Blocks repeated route presses while a sequence is running; cleared in onRestart or when
     * RouteActivity returns RESULT_OK.
     */
    private boolean Onclick = false;
    /**
     * Ids of the chosen spinner entries; 0 is the leading "all" entry of each list.
     */
    private int addressId;
    private int commodityId;
    private CollectionPraise collectionPraise;
    /**
     * Set after the first location reply so the spinners are built only once.
     */
    private boolean isFinish;
    /**
     * False when a pending coordinate pair was stored before this screen opened; the first reply
     * then shows that spot instead of the plain list.
     */
    private boolean isIndex;
    private List<SpinnerBean> addressList;
    private List<SpinnerBean> commodityList;
    private ArrayAdapter<String> addressAdapter;
    private ArrayAdapter<String> commodityAdapter;
    private Spinner addressSpinner;
    private Spinner commoditySpinner;
    private String[] addressStrs;
    private String[] commoditySts;

    /**
     * Time in milliseconds of the last back press, used for the double-press exit.
     */
    private long firstBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        collectionPraise = new CollectionPraise(this);

        MyActivityManager mam = MyActivityManager.getInstance();
        mam.pushOneActivity(this);

        // isIndex stays false only when both pending coordinates are non-empty.
        if (CyberGoCanst.LOCLNG.equals("") || CyberGoCanst.LOCLAT.equals("")) isIndex = true;

        // Views must be found before listeners are bound, and the page is loaded last because its
        // ready callback uses those views.
        initView();
        onClickEvent();
        init();
    }

    /**
     * 初始化
     */
    public void initView() {
        webView = (WebView) findViewById(R.id.webview);
        route_point = (TextView) findViewById(R.id.route_point);
        travel_point = (TextView) findViewById(R.id.travel_point);
        searchIn = (TextView) findViewById(R.id.search_in);
        webviewerror = (TextView) findViewById(R.id.webviewerror);
        name = (TextView) findViewById(R.id.name);
        info = (TextView) findViewById(R.id.info);
        search = (LinearLayout) findViewById(R.id.search);
        point = (LinearLayout) findViewById(R.id.point);
        location_info = (RelativeLayout) findViewById(R.id.location_info);
        delete = (ImageView) findViewById(R.id.delete);
        point = (LinearLayout) findViewById(R.id.point);
        myLocation = (ImageView) findViewById(R.id.my_location);
        table_point = (LinearLayout) findViewById(R.id.table_point);

        addressSpinner = (Spinner) findViewById(R.id.promotion_shop_spinner);
        commoditySpinner = (Spinner) findViewById(R.id.promotion_commodity_spinner);

        addressList = new ArrayList<SpinnerBean>();
        commodityList = new ArrayList<SpinnerBean>();

    }

    /**
     * 绑定事件
     */
    public void onClickEvent() {
        search.setOnClickListener(this);
        route_point.setOnClickListener(this);
        delete.setOnClickListener(this);
        myLocation.setOnClickListener(this);
        webviewerror.setOnClickListener(this);
        travel_point.setOnClickListener(this);

        SpinnerItemSelectlistener ssl = new SpinnerItemSelectlistener();
        addressSpinner.setOnItemSelectedListener(ssl);
        commoditySpinner.setOnItemSelectedListener(ssl);

        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the map hides the info panel and clears the search text; returning
                // false lets the WebView still pan and zoom.
                location_info.setVisibility(View.GONE);
                point.setVisibility(View.GONE);
                delete.setVisibility(View.GONE);
                searchIn.setText("");
                return false;
            }
        });
    }

    /**
     * Sends the current GPS latitude and longitude as strings, with the stored search type and
     * name and both spinner ids; the reply goes to handler, whose case 20 parses it.
     */
    public void searchMap() {
        collectionPraise.getLocation(GPSUtil.getCurLoc()[0] + "",
                GPSUtil.getCurLoc()[1] + "", CyberGoCanst.map_search_type,
                CyberGoCanst.map_search_name, addressId, commodityId, handler);
    }

    /**
     * 初始化地图
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public void init() {
        WebSettings webSettings = webView.getSettings();
        // The map page and the android bridge both need JavaScript; DOM storage and geolocation
        // are also enabled for the page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // The chrome client only copies page console output to logcat and keeps the default
        // handling.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String message = consoleMessage.message(); //具体信息
                int lineNumber = consoleMessage.lineNumber(); //行数
                String sourceID = consoleMessage.sourceId(); //源头
                ConsoleMessage.MessageLevel messageLevel = consoleMessage.messageLevel();
                Log.i("[WebView]", String.format("[%s] sourceID: %s lineNumber: %d message: %s",
                                messageLevel, sourceID, lineNumber,
                                message
                        )
                );

                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber,
                                         String sourceID) {

                Log.i("[WebView]", String.format("sourceID: %s lineNumber: %d message: %s",
                                sourceID, lineNumber,
                                message
                        )
                );
                super.onConsoleMessage(message, lineNumber, sourceID);
            }

        });

        // The random query value gives each load a different URL, so a cached map.html is not
        // reused.
        webView.loadUrl(getResources().getString(R.string.request_url) + "/map/map.html?r=" + Math.random());
        // Exposes this activity to the page as window.android; callJava is the only method marked
        // @JavascriptInterface.
        webView.addJavascriptInterface(this, "android");
        webView.setWebViewClient(new WebViewClient() {

            // On a load failure the view is stopped and blanked, and message 111 shows the error
            // text; tapping that text restarts through MainActivity.
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                view.stopLoading();
                view.clearView();
                Message msg = handler.obtainMessage();
                msg.what = 111;
                handler.sendMessage(msg);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Same-site links stay in this WebView; other links go to an external app, and if
                // no app can open them the link is dropped. Both branches return true.
                if (isMapSiteUrl(url)) {
                    view.loadUrl(url);// 使用当前WebView处理跳转
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;// true表示此事件在此处被处理，不需要再广播
            }
        });
    }

    private boolean isMapSiteUrl(String url) {
        if (url == null) return false;
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(getResources().getString(R.string.request_url));
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-enables the route button after coming back to this screen.
        Onclick = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                // The view id doubles as the request code that onActivityResult checks.
                getLocation(
                        "",
                        getResources().getString(
                                R.string.sy_shopMap_search),
                        R.id.search);
                break;
            case R.id.route_point:
                // Asks the page for a mode '1' path to the tapped marker. sendJs only queues the
                // call, so intent is created before any routePath reply can use it.
                if (!Onclick) {
                    Onclick = true;
                    routePoint = true;
                    sendJs("javascript:getPath('" + loc.getLatitude() + "'"
                            + "," + "'" + loc.getLongitude() + "'," + "'" + "1"
                            + "'"
                            + ")");
                    intent = new Intent(this, RouteActivity.class);
                }
                break;
            case R.id.travel_point:
                // loc_type "1" to "4" choose the detail screen; any other value leaves without
                // opening anything. loc comes from the last marker tap.
                if (loc.getLoc_type().equals("3")) {
                    intent = new Intent(ShopMapActivity.this, FoodInfoActivity.class);
                } else if (loc.getLoc_type().equals("2")) {
                    intent = new Intent(ShopMapActivity.this,
                            SceenInfoActivity.class);
                } else if (loc.getLoc_type().equals("1")) {
                    intent = new Intent(ShopMapActivity.this,
                            ShopInfoActivity.class);
                } else if (loc.getLoc_type().equals("4")) {
                    intent = new Intent(ShopMapActivity.this,
                            ATMInfoActivity.class);
                } else {
                    break;
                }
                intent.putExtra("id", loc.getId() + "");
                startActivity(intent);
                break;
            case R.id.webviewerror:
                CyberGoCanst.mCurTabId = R.id.shopMapImage;
                intent = new Intent(this, MainActivity.class);

                // The concatenation is "-1" for type "-1" with name "", or for "" with "-1"; in
                // those cases both are cleared before restarting.
                if ((CyberGoCanst.map_search_type + CyberGoCanst.map_search_name).equals("-1")) {
                    CyberGoCanst.map_search_type = "";
                    CyberGoCanst.map_search_name = "";
                }

                startActivity(intent);
                finish();
                break;
            case R.id.my_location:
                // Restarts GPS updates, then sends the page whatever GPSUtil currently reports.
                GPSUtil.stopGPS();
                GPSUtil.initGPS(CyberGoCanst.locationManager, null);
                newLocation();
                break;
            case R.id.delete:
                delete.setVisibility(View.GONE);
                searchIn.setText("");
                // Removes the page's markers along with clearing the search box and panels.
                sendJs("javascript:removeMarkers()");
                location_info.setVisibility(View.GONE);
                point.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 跳转到搜索页面
     */
    public void getLocation(String location, String hint, int id) {
        // location prefills the search screen, hint is its placeholder, and id is the request
        // code.
        intent = new Intent(this, GetLocationActivity.class);
        intent.putExtra("location", location);
        intent.putExtra("hint", hint);
        startActivityForResult(intent, id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == R.id.search
                && resultCode == RESULT_OK) {
            // The chosen type and name are stored globally for searchMap; the handler clears them
            // once the reply arrives.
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
            // index and mode are inserted unquoted, so they must already be valid JavaScript
            // literals such as numbers.
            sendJs("javascript:renderMap(" + index + "," + mode + ")");
        }
    }

    /**
     * Called by the page on the WebView's bridge thread, so view changes go through runOnUiThread
     * and page calls go through sendJs.
     */
    @JavascriptInterface
    public void callJava(String param, String method) {
        if (method.equals("marker")) {
            markerClick(param);
        } else if (method.equals("routePath")) {
            routePath(param);
        } else if (method.equals("ready")) {
            // "ready" means the page has loaded: hide the error text, centre on the user, then
            // load locations.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webviewerror.setVisibility(View.GONE);
                }
            });
            newLocation();
            searchMap();

        }
    }

    /**
     * Stores each reply in arrival order and asks for the next mode. Reply 1 becomes carRoute and
     * requests mode 2, reply 2 becomes busRoute and requests mode 3, and reply 3 becomes
     * walkRoute, resets the counter and opens RouteActivity.
     */
    public void routePath(final String param) {
        if (routePoint) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    routeRequest++;
                    if (routeRequest == 1) {
                        intent.putExtra("carRoute", param);
                        // loadUrl is called directly because this block already runs on the UI
                        // thread.
                        webView.loadUrl("javascript:getPath('" + loc.getLatitude()
                                + "'," + "'" + loc.getLongitude() + "'," + "'"
                                + "2" + "'" + ")");
                    } else if (routeRequest == 2) {
                        intent.putExtra("busRoute", param);
                        webView.loadUrl("javascript:getPath('" + loc.getLatitude()
                                + "'," + "'" + loc.getLongitude() + "'," + "'"
                                + "3" + "'" + ")");
                    } else {
                        intent.putExtra("walkRoute", param);
                        routeRequest = 0;
                        intent.putExtra("toLocation", loc.getLoc_name());
                        startActivityForResult(intent, R.id.route_point);
                    }
                }
            });
        }
    }

    /**
     * Builds a new loc from the marker JSON. Missing optional keys become "", but a missing id
     * throws before the rest is read; the exception is printed and the panel is still shown.
     */
    public void markerClick(final String param) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loc = new LocationBean();
                try {
                    CyberGoUtil.changLocInfo(param);
                    JSONObject object2 = new JSONObject(param);

                    loc.setId(object2.getInt("id"));
                    loc.setLoc_name(object2.has("loc_name_cn") ? object2.getString("loc_name_cn") : "");
                    loc.setLoc_info(object2.has("loc_address_cn") ? object2.getString("loc_address_cn") : "");
                    loc.setLatitude(object2.has("loc_lat_google") ? object2.getString("loc_lat_google") : "");
                    loc.setLongitude(object2.has("loc_lng_google") ? object2.getString("loc_lng_google") : "");
                    loc.setLoc_type(object2.has("loc_type") ? object2.getString("loc_type") : "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                delete.setVisibility(View.VISIBLE);
                searchIn.setText(loc.getLoc_name());
                searchIn.setTextColor(Color.BLACK);
                table_point.setVisibility(View.VISIBLE);
                point.setVisibility(View.VISIBLE);
                location_info.setVisibility(View.VISIBLE);
                name.setText(loc.getLoc_name());
                info.setText(loc.getLoc_info());
            }
        });
    }

    /**
     * 获取当前位置
     */
    private void newLocation() {
        // Coordinates go in as bare numeric arguments.
        sendJs("javascript:getCurrentPosition(" + GPSUtil.getCurLoc()[0] + "," + GPSUtil.getCurLoc()[1] + ")");
    }

    private void markerWithNoneClick(String lat, String lng) {
        // lat and lng are inserted unquoted, so they must be numeric strings.
        sendJs("javascript:markerWithNoneClick(" + lat + "," + lng + ")");
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 111:
                    webviewerror.setVisibility(View.VISIBLE);
                    break;
                case 24:
                    webView.loadUrl((String) msg.obj);
                    break;
                case 20:
                    getLocationFinish((String) msg.obj);
                    // Clearing these makes later spinner or ready queries unfiltered by the text
                    // search.
                    CyberGoCanst.map_search_type = "";
                    CyberGoCanst.map_search_name = "";
                    break;
            }
        }
    };

    /**
     * On the first reply builds both spinners with an "all" entry at index 0 ahead of the server
     * entries, so each adapter position equals a list index. For example, 3 zones give a 4-slot
     * addressStrs, with zone i at slot i+1.
     */
    private void getLocationFinish(String message) {
        try {
            JSONObject object = new JSONObject(message);
            String locationListStr = object.getString("locationList");
            if (!isFinish) {
                String classifyZoneListStr = object.getString("classifyZoneList");
                String classifyListStr = object.getString("classifyList");

                JSONArray addressArray = new JSONArray(classifyZoneListStr);
                addressStrs = new String[addressArray.length() + 1];
                addressStrs[0] = getResources().getString(R.string.sy_nearby_all_area);
                // This id-0 bean is the first entry of both addressList and commodityList.
                SpinnerBean beans = new SpinnerBean();
                beans.setId(0);
                addressList.add(beans);
                for (int i = 0; i < addressArray.length(); i++) {
                    JSONObject object2 = addressArray.getJSONObject(i);
                    SpinnerBean bean = new SpinnerBean();
                    bean.setId(object2.getInt("id"));
                    bean.setName(object2.getString("name"));
                    addressStrs[i + 1] = object2.getString("name");
                    addressList.add(bean);
                }

                JSONArray commodityArray = new JSONArray(classifyListStr);
                commoditySts = new String[commodityArray.length() + 1];
                commoditySts[0] = getResources().getString(R.string.sy_nearby_all_classify);
                commodityList.add(beans);

                for (int i = 0; i < commodityArray.length(); i++) {
                    JSONObject object2 = commodityArray.getJSONObject(i);
                    SpinnerBean bean = new SpinnerBean();
                    bean.setId(object2.getInt("id"));
                    bean.setName(object2.getString("name"));
                    commoditySts[i + 1] = object2.getString("name");
                    commodityList.add(bean);
                }

                addressAdapter = new ArrayAdapter<String>(ShopMapActivity.this, R.layout.spinner_text, addressStrs);
                commodityAdapter = new ArrayAdapter<String>(ShopMapActivity.this, R.layout.spinner_text, commoditySts);

                // Setting the adapters fires an initial selection on each spinner, which the
                // listener's counter absorbs.
                addressSpinner.setAdapter(addressAdapter);
                commoditySpinner.setAdapter(commodityAdapter);

            }
            isFinish = true;

            // In list mode markers are drawn unless type plus name is "-1". Otherwise it shows the
            // pending spot once, either as a bare pin or as one location, then clears the globals
            // and switches to list mode.
            if (isIndex) {
                if (!((CyberGoCanst.map_search_type + CyberGoCanst.map_search_name).equals("-1"))) {
                    findLocation(locationListStr);
                }
            } else {
                isIndex = true;
                if (CyberGoCanst.loc_info.equals("")) {
                    markerWithNoneClick(CyberGoCanst.LOCLAT, CyberGoCanst.LOCLNG);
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

    public void findLocation(String messageLoc) {
        // Each single quote becomes a fixed marker string so the JSON stays inside the
        // single-quoted JavaScript argument; replaceAll treats the quote as a plain character.
        sendJs("javascript:listMarkers('" + messageLoc.replaceAll("'", "z@x@c@v@b@n@m") + "')");
    }

    @Override
    public void onBackPressed() {

        // Two presses within 2000 ms stop GPS and close the screen. Presses at t and t+1500 exit,
        // while a second press at t+2500 shows the toast again and restarts the window.
        if ((System.currentTimeMillis() - firstBack) < 2000) {
            GPSUtil.stopGPS();
            finish();
        } else {
            firstBack = System.currentTimeMillis();
            Toast.makeText(ShopMapActivity.this,
                    getResources().getString(R.string.sy_out_app), Toast.LENGTH_SHORT).show();
        }
    }

    public void sendJs(String str) {
        // Queues the script as message 24 so loadUrl always runs on the main thread, even when
        // called from the bridge thread.
        handler.sendMessage(handler.obtainMessage(24, str));
    }

    /**
     * One instance serves both spinners, so count covers selections from either.
     */
    private final class SpinnerItemSelectlistener implements AdapterView.OnItemSelectedListener {

        int count = 0;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Spinner spinner = (Spinner) parent;
            if (spinner == addressSpinner) {
                // The position indexes the bean list directly because both the list and the
                // adapter start with the "all" entry.
                addressId = addressList.get(position).getId();
            } else if (spinner == commoditySpinner) {
                commodityId = commodityList.get(position).getId();
            }

            // The first two selections, one per spinner from setting the adapters, send no query.
            // isNotFirst is set after this check, so the third selection is the first to query.
            if (isNotFirst) {
                collectionPraise.getLocation(GPSUtil.getCurLoc()[0] + "",
                        GPSUtil.getCurLoc()[1] + "", CyberGoCanst.map_search_type,
                        CyberGoCanst.map_search_name, addressId, commodityId, handler);
            }

            count++;

            if (count == 2) isNotFirst = true;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
