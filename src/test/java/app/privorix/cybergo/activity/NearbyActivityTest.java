/*
 * Robolectric tests for the nearby-places tab. MainActivity is built with a simulated GPS
 * position, and NearbyActivity is started as its tab. The list is then driven by spinner
 * selections and by touch drags on the PullToRefreshView. drag() and select() are shared helpers,
 * also used by the order list tests, and both end by running the main looper so the request they
 * cause is already under way when they return. Each test checks that the list count and spinner
 * state stay consistent after good, failed or malformed replies.
 */
package app.privorix.cybergo.activity;

import static app.privorix.cybergo.activity.IndexActivityTest.clickItem;
import static app.privorix.cybergo.activity.IndexActivityTest.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.privorix.cybergo.TestSupport;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.layout.PullToRefreshView;

import com.talrolor.go.jp.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

/** H3 附近: 地区/分类/排序筛选, 上拉加载, 下拉刷新 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class NearbyActivityTest {

	private MainActivity main;

	@Before
	public void setUp() {
		TestSupport.startServer();
		IndexActivityTest.simulateGps();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void settle() {
		TestSupport.settle();
	}

	/** 手指在列表上拖动 dy 像素(正数下拉, 负数上拉), 然后等页面发出请求 */
	static void drag(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		// Starts near the top (y=100) for a pull-down and near the bottom (y=600) for a pull-up,
		// so a drag of ±500 stays within 100..600.
		float x = view.getWidth() / 2f, y = dy > 0 ? 100 : 600;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 20 ms apart, each a tenth of dy further: with dy=500 the finger goes
			// through 150, 200 ... 600.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		// Release at t+220, 20 ms after the last move, at the full distance.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
		// Advances the main looper clock by a second so delayed callbacks from the gesture run
		// before returning.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	static String name(ListView list, int i) {
		// Builds a fresh row view for position i instead of reading a child, so it also works for
		// rows that are off screen.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.fr_name)).getText().toString();
	}

	/** 在下拉框里选一项: 和手机上一样只在布局时回调一次(Robolectric 的 setSelection(int) 会多回调一次) */
	static void select(Spinner spinner, int position) {
		spinner.setSelection(position, false);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void nearbyPlacesFilterPageAndRefresh() {
		final NearbyActivity nearby = TestSupport.startTab(NearbyActivity.class, main);
		final ListView list = (ListView) nearby.findViewById(R.id.foodRecommendlistView);
		// Six rows is the full first page with no filter.
		TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		assertEquals(nearby.getString(R.string.shopMap), TestSupport.text(nearby, R.id.title_center));
		Spinner shop = (Spinner) nearby.findViewById(R.id.shop_spinner);
		// Position 0 is the all-areas entry that select(shop, 0) returns to below.
		assertEquals(5, shop.getAdapter().getCount());
		assertEquals("新宿", shop.getAdapter().getItem(1));

		// 下拉刷新; 上拉: 第二页没有数据, 提示并停止上拉
		final PullToRefreshView pull = (PullToRefreshView) nearby.findViewById(R.id.parentLayout);
		final TextView header = (TextView) pull.findViewById(R.id.pull_to_refresh_text);
		drag(pull, 500);
		// Right after the drag the header still shows the refreshing text, so the reply has not
		// yet been handled. The wait then runs until the header returns to the pull text.
		assertEquals(nearby.getString(R.string.pull_to_refresh_refreshing), header.getText().toString());
		TestSupport.idleUntil(() -> header.getText().toString().equals(nearby.getString(R.string.pull_to_refresh_pull)));
		assertEquals(6, list.getAdapter().getCount());
		drag(pull, -500);
		// isLoad() turning false means the pull-up has finished. The empty second page gives the
		// no-data toast and leaves the six rows.
		TestSupport.idleUntil(() -> !pull.isLoad());
		assertEquals(nearby.getString(R.string.sy_no_data), ShadowToast.getTextOfLatestToast());
		assertEquals(6, list.getAdapter().getCount());

		// 地区: 新宿(从第一页重新开始). 这里 setSelection(int) 回调两次, 第二个回复迟到: 筛选留着, 请求停下
		shop.setSelection(1);
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2);
		TestSupport.settle();
		// After the late second reply, the spinner must still show the area at position 1.
		assertEquals(1, shop.getSelectedItemPosition());
		// 再按距离排序, 最近的是兑换所
		select((Spinner) nearby.findViewById(R.id.sorts), 1);
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2);
		// Sorted by distance, position 0 is the closest place.
		assertEquals("新宿外币兑换所", name(list, 0));
		assertEquals("寿司大 新宿店", name(list, 1));
		clickItem(list, 0);
		assertEquals("ATMInfoActivity:4", target(shadowOf(nearby).getNextStartedActivity()));
		// 下拉刷新照样带着筛选
		drag(pull, 500);
		TestSupport.idleUntil(() -> header.getText().toString().equals(nearby.getString(R.string.pull_to_refresh_pull)));
		TestSupport.settle();
		// The refresh keeps both the area and the sort filter, so there are still two rows.
		assertEquals(2, list.getAdapter().getCount());

		// 分类: 美食 (全部地区)
		select(shop, 0);
		// Going back to all areas gives six rows before the category changes, so the category
		// filter is seen on its own.
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 6);
		select((Spinner) nearby.findViewById(R.id.type_spinner), 1);
		// The name check makes sure these are the new category's two rows, not just any two rows.
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2 && name(list, 1).startsWith("一兰"));
	}

	@Test
	public void failedFilterAndBrokenRefreshKeepTheListInStep() throws Exception {
		final NearbyActivity nearby = TestSupport.startTab(NearbyActivity.class, main);
		final ListView list = (ListView) nearby.findViewById(R.id.foodRecommendlistView);
		TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		// Lets the first load finish fully, so the queued failure below is taken by the filter
		// request and not by a late first-page request.
		TestSupport.settle();
		// 筛选的请求失败: 关掉加载框, 清空的列表也通知到列表控件
		StubServer.start(8099).answerOnce("location", 500, "");
		Spinner shop = (Spinner) nearby.findViewById(R.id.shop_spinner);
		select(shop, 1);
		TestSupport.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The failed filter clears the rows, and the ListView itself must also report zero.
		assertEquals(0, list.getCount());
		select(shop, 0);
		TestSupport.idleUntil(() -> list.getCount() == 6);
		// 下拉刷新的回复最后一行是坏的: 已解析的行不留到下一次刷新
		JSONObject reply = TestSupport.post("/service!location.do", "curPage", "1");
		JSONObject message = new JSONObject(reply.getString("message"));
		message.put("locationList", new JSONArray(message.getString("locationList")).put(new JSONObject().put("id", "x")).toString());
		StubServer.start(8099).answerOnce("location", 200, reply.put("message", message.toString()).toString());
		drag(nearby.findViewById(R.id.parentLayout), 500);
		TestSupport.settle();
		// A second, normal refresh must give exactly six rows, with none left over from the bad
		// one.
		drag(nearby.findViewById(R.id.parentLayout), 500);
		TestSupport.settle();
		assertEquals(6, list.getAdapter().getCount());
	}

	@Test
	public void unreachableServerShowsRetry() {
		// Stops the server so the first load fails; the finally block brings it back so later
		// tests can reach it.
		StubServer.start(8099).stop();
		try {
			final NearbyActivity nearby = TestSupport.startTab(NearbyActivity.class, main);
			final View error = nearby.findViewById(R.id.http_error);
			TestSupport.idleUntil(() -> error.getVisibility() == View.VISIBLE);
			// While the error view is shown, the pull-to-refresh layout is hidden.
			assertEquals(View.GONE, nearby.findViewById(R.id.parentLayout).getVisibility());
			TestSupport.startServer();
			// Tapping the error view retries the load.
			error.performClick();
			final ListView list = (ListView) nearby.findViewById(R.id.foodRecommendlistView);
			TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
			assertEquals(View.GONE, error.getVisibility());
		} finally {
			TestSupport.startServer();
		}
	}
}
