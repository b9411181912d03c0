/*
 * Exercises the map screens through their WebView JavaScript bridge. openMap reaches MapActivity
 * from a food detail address, and page() plays the part of the web page by calling the "android"
 * interface's callJava from another thread. js() returns the last javascript: URL the activity
 * loaded. The tests cover markers, the current-position call, the three route requests leading to
 * RouteActivity and back, search by word, category and area through GetLocationActivity and
 * LocationSearchActivity, the load-error view, and the older ShopMapActivity.
 */
package app.privorix.cybergo.activity;

import static app.privorix.cybergo.activity.IndexActivityTest.clickItem;
import static app.privorix.cybergo.activity.IndexActivityTest.target;
import static app.privorix.cybergo.activity.NearbyActivityTest.name;
import static app.privorix.cybergo.activity.NearbyActivityTest.select;
import static app.privorix.cybergo.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.privorix.cybergo.TestSupport;
import app.privorix.cybergo.util.CyberGoCanst;

import com.talrolor.go.jp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** H6 地图(地图页与 JavaScript 接口), 地图搜索, 搜索结果筛选, 路线; 旧版地图 */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
		IndexActivityTest.simulateGps();
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	@After
	public void settle() {
		TestSupport.settle();
	}

	/** 从美食详情点地址打开地图, 地图页加载完成(页面调用 ready) */
	private static MapActivity openMap() {
		// Opens the detail screen for shop 1 through PlaceDetailsTest; clicking its address is
		// what starts MapActivity.
		FoodInfoActivity food = PlaceDetailsTest.open(FoodInfoActivity.class, "1", "shopId", "1");
		food.findViewById(R.id.info_address).performClick();
		final MapActivity map = next(food, MapActivity.class);
		assertTrue(js(map).startsWith(map.getString(R.string.request_url) + "/map/map.html?r="));
		// The page reports ready through the bridge, after which the activity pushes its markers
		// with listMarkers, which the next line waits for.
		page(map, "", "ready");
		TestSupport.idleUntil(() -> js(map).startsWith("javascript:listMarkers("));
		return map;
	}

	/** 页面在 JavaBridge 线程里调用 android.callJava(param, method); 回调抛出的异常在测试里再抛出 */
	private static void page(Activity map, final String param, final String method) {
		final Object bridge = shadowOf(web(map)).getJavascriptInterface("android");
		final Throwable[] failed = new Throwable[1];
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					// The call runs off the main thread, as it would from a page, so anything the
					// callback posts runs only once the main looper is idled below.
					bridge.getClass().getMethod("callJava", String.class, String.class).invoke(bridge, param, method);
				} catch (Exception e) {
					// Reflection wraps an exception thrown inside callJava in
					// InvocationTargetException; it is kept as is and rethrown after join.
					failed[0] = e;
				}
			}
		};
		t.start();
		try {
			// join makes the call synchronous and guarantees that failed[0] is visible before it
			// is read.
			t.join();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		if (failed[0] != null) {
			throw new AssertionError(failed[0]);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 页面回报的一条路线(驾车/步行用 summary, 公交用 transit_name) */
	private static String route(String summary) {
		// Worked example: route("驾车：直线路线") gives one route at index 0 with that summary and a
		// transit_name of "地铁|步行|", which the transit list later shows as "地铁 > 步行 ".
		return "[{\"index\":0,\"summary\":\"" + summary + "\",\"transit_name\":\"地铁|步行|\",\"duration_time\":\"6分钟\","
				+ "\"routeDistance\":\"104米\",\"walk_distance\":\"104米\"}]";
	}

	private static WebView web(Activity map) {
		return (WebView) map.findViewById(R.id.webview);
	}

	/** 地图界面最后交给页面的 javascript: 地址 */
	private static String js(Activity map) {
		// Idle first, so that URLs posted from the bridge thread are loaded before the last one is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(web(map)).getLastLoadedUrl();
	}

	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		// Takes the next started intent, checks its target and builds that screen from the same
		// intent, so extras reach it as they would in the app.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String line(ListView lines) {
		// Builds row 0 straight from the adapter with no recycled view, so it works whether or not
		// the list has been laid out.
		return ((TextView) lines.getAdapter().getView(0, null, lines).findViewById(R.id.bus_num)).getText().toString();
	}

	@Test
	public void mapMarksThePlaceAndRoutesToIt() {
		MapActivity map = openMap();
		assertEquals("寿司大 新宿店", text(map, R.id.title_center));
		assertTrue(js(map).contains("\"id\":1,\"loc_name_cn\":\"寿司大 新宿店\""));
		map.findViewById(R.id.my_location).performClick();
		assertEquals("javascript:getCurrentPosition(35.69,139.7)", js(map));

		// 点标记: 依次向页面要驾车, 公交, 步行路线, 然后打开路线页
		page(map, "{\"id\":1,\"loc_name_cn\":\"寿司大 新宿店\",\"loc_lat_google\":\"35.6909\",\"loc_lng_google\":\"139.7003\",\"loc_type\":1}", "marker");
		// Each mode gets its own getPath request with the marker's coordinates: mode 1 is answered
		// with a driving summary and modes 2 and 3 with walking. The third reply opens
		// RouteActivity for a result.
		for (int mode = 1; mode <= 3; mode++) {
			assertEquals("javascript:getPath(\"35.6909\",\"139.7003\",'" + mode + "')", js(map));
			page(map, route(mode == 1 ? "驾车：直线路线" : "步行：直线路线"), "routePath");
		}
		ShadowActivity.IntentForResult forResult = shadowOf(map).getNextStartedActivityForResult();
		assertEquals(R.id.route_point, forResult.requestCode);

		RouteActivity route = Robolectric.buildActivity(RouteActivity.class, forResult.intent).setup().get();
		assertEquals("寿司大 新宿店", text(route, R.id.title_center));
		ListView lines = (ListView) route.findViewById(R.id.history_location_list);
		// The list opens on public transport and shows transit_name; driving switches it to the
		// mode-1 summary.
		assertEquals("地铁 > 步行 ", line(lines));
		route.findViewById(R.id.driving).performClick();
		assertEquals("驾车：直线路线", line(lines));
		clickItem(lines, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(route).getResultCode());
		// Picking a row finishes the route screen with RESULT_OK; receiveResult passes that result
		// to MapActivity by hand, because the two screens were built separately.
		shadowOf(map).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(route).getResultIntent());
		assertEquals("javascript:renderMap(0,1)", js(map));

		// delete clears the page's markers through removeMarkers.
		map.findViewById(R.id.delete).performClick();
		assertEquals("javascript:removeMarkers()", js(map));
	}

	@Test
	public void searchTheMapByWordCategoryAndArea() {
		final MapActivity map = openMap();
		map.findViewById(R.id.search).performClick();
		final GetLocationActivity search = next(map, GetLocationActivity.class);
		assertEquals(map.getString(R.string.sy_map_activity_search), ((EditText) search.findViewById(R.id.location)).getHint().toString());

		((EditText) search.findViewById(R.id.location)).setText("拉面");
		search.findViewById(R.id.search).performClick();
		// Search is asynchronous; peeking leaves the intent queued for next() to consume.
		TestSupport.idleUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
		LocationSearchActivity noodles = next(search, LocationSearchActivity.class);
		assertEquals("拉面", text(noodles, R.id.title_center));
		assertEquals("一兰拉面 涩谷店", name((ListView) noodles.findViewById(R.id.foodRecommendlistView), 0));

		// 分类"美食", 结果里再选地区: 新宿
		search.findViewById(R.id.location_food).performClick();
		TestSupport.idleUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
		LocationSearchActivity food = next(search, LocationSearchActivity.class);
		final ListView foodList = (ListView) food.findViewById(R.id.foodRecommendlistView);
		assertEquals(2, foodList.getAdapter().getCount());
		// Spinner position 1 filters the result list in place, from two rows down to one.
		select((Spinner) food.findViewById(R.id.shop_spinner), 1);
		TestSupport.idleUntil(() -> foodList.getAdapter().getCount() == 1);
		assertEquals("寿司大 新宿店", name(foodList, 0));

		// 地图上的地区筛选: 涩谷, 打开搜索结果
		select((Spinner) map.findViewById(R.id.promotion_shop_spinner), 3);
		// On the map, area position 3 starts a new LocationSearchActivity instead of filtering the
		// markers.
		TestSupport.idleUntil(() -> shadowOf(map).peekNextStartedActivity() != null);
		LocationSearchActivity area = next(map, LocationSearchActivity.class);
		assertEquals(2, ((ListView) area.findViewById(R.id.foodRecommendlistView)).getAdapter().getCount());
	}

	@Test
	public void blankSearchAndMapPageError() {
		MapActivity map = openMap();
		map.findViewById(R.id.search).performClick();
		GetLocationActivity search = next(map, GetLocationActivity.class);
		EditText field = (EditText) search.findViewById(R.id.location);
		// Whitespace only: the checks below expect the field to be cleared and no search to start.
		field.setText("   ");
		search.findViewById(R.id.search).performClick();
		TestSupport.settle();
		assertEquals("", field.getText().toString());
		assertEquals(null, shadowOf(search).getNextStartedActivity());

		// 地图页打不开: 显示错误, 点击回到主界面的周边标签
		shadowOf(web(map)).getWebViewClient().onReceivedError(web(map), -2, "net", js(map));
		View error = map.findViewById(R.id.webviewerror);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, error.getVisibility());
		// 重新加载后页面调用 ready: 错误提示在主线程隐藏
		page(map, "", "ready");
		// ready arrives on the bridge thread, yet the error view must be GONE once page() has
		// idled the main looper.
		assertEquals(View.GONE, error.getVisibility());
		error.performClick();
		// Tapping the error view starts MainActivity and stores shopMapImage in
		// CyberGoCanst.mCurTabId.
		assertEquals("MainActivity:null", target(shadowOf(map).getNextStartedActivity()));
		assertEquals(R.id.shopMapImage, CyberGoCanst.mCurTabId);
	}

	/** 地图页先报错, 之后页面就绪: 错误提示收起, 照常标出地点 */
	@Test
	public void oldMapHidesItsErrorWhenThePageIsReady() {
		final ShopMapActivity map = Robolectric.buildActivity(ShopMapActivity.class).setup().get();
		shadowOf(web(map)).getWebViewClient().onReceivedError(web(map), -2, "net", js(map));
		shadowOf(Looper.getMainLooper()).idle();
		page(map, "", "ready");
		// Markers are still pushed after an earlier load error.
		TestSupport.idleUntil(() -> js(map).startsWith("javascript:listMarkers("));
		assertEquals(View.GONE, map.findViewById(R.id.webviewerror).getVisibility());
	}

	@Test
	public void oldMapShowsAllPlacesWithAPanelAndRoutes() {
		CyberGoCanst.LOCLNG = "";
		final ShopMapActivity map = Robolectric.buildActivity(ShopMapActivity.class).setup().get();
		page(map, "", "ready");
		TestSupport.idleUntil(() -> js(map).startsWith("javascript:listMarkers("));
		assertTrue(js(map).contains("浅草寺") && js(map).contains("涩谷东急酒店"));

		page(map, "{\"id\":3,\"loc_name_cn\":\"浅草寺\",\"loc_address_cn\":\"东京都台东区浅草2-3-1\","
				+ "\"loc_lat_google\":\"35.7148\",\"loc_lng_google\":\"139.7967\",\"loc_type\":2}", "marker");
		// On the old map, a marker tap opens an info panel with the address instead of going
		// straight to routes.
		assertEquals(View.VISIBLE, map.findViewById(R.id.location_info).getVisibility());
		assertEquals("东京都台东区浅草2-3-1", text(map, R.id.info));
		map.findViewById(R.id.travel_point).performClick();
		assertEquals("SceenInfoActivity:3", target(shadowOf(map).getNextStartedActivity()));
		map.findViewById(R.id.route_point).performClick();
		// The old map quotes coordinates with single quotes and asks for mode 1 only once
		// route_point is tapped.
		assertEquals("javascript:getPath('35.7148','139.7967','1')", js(map));
		// One reply per mode; after the third, the route screen is started with the marker name as
		// toLocation.
		for (int i = 0; i < 3; i++) {
			page(map, route("直线路线"), "routePath");
		}
		assertEquals("浅草寺", shadowOf(map).getNextStartedActivityForResult().intent.getStringExtra("toLocation"));

		// 地区: 浅草, 地图上只标浅草寺
		select((Spinner) map.findViewById(R.id.promotion_shop_spinner), 4);
		TestSupport.idleUntil(() -> js(map).contains("浅草寺") && !js(map).contains("涩谷"));
	}
}
