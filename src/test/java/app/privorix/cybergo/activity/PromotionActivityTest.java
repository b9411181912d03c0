/*
 * Tests the promotion tab against the local server on port 8099: the listing, shop filter,
 * load-more and pull-to-refresh, failure recovery, the network-error view and search-filtered
 * lists. startTab builds MainActivity and opens PromotionActivity as its tab. drag() simulates
 * finger moves on the PullToRefreshView, and select() picks a spinner item with a single callback;
 * both run the main looper afterwards so the request they trigger has started before the test
 * waits on it. StubServer.start(8099) scripts one error reply or stops the backend, and
 * TestSupport.startServer brings it back.
 */
package app.privorix.cybergo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.privorix.cybergo.TestSupport;
import app.privorix.cybergo.layout.PullToRefreshView;
import stubserver.StubServer;

import com.talrolor.go.jp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** D1: 优惠活动标签页: 列表, 商家/分类筛选, 上拉加载下一页, 点击进入详情 */
@RunWith(RobolectricTestRunner.class)
public class PromotionActivityTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@After
	public void settle() {
		TestSupport.settle();
	}

	private PromotionActivity startTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return TestSupport.startTab(PromotionActivity.class, main);
	}

	static String rowName(ListView list, int i) {
		// Builds a fresh row view for position i, independent of what the ListView has laid out.
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(R.id.promotion_title)).getText().toString();
	}

	/** 手指在下拉刷新布局上从 fromY 拖到 toY */
	static void drag(View v, int fromY, int toY) {
		// The down, move and up events share one down time t; moves come every 10 ms and the up
		// comes at t + 300.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 20; i++) {
			// Twenty even steps: for 400 to 50, the first move is at 400 + (-350 * 1) / 20 = 383
			// because integer division truncates, and step 20 lands exactly on toY.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 20, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, toY, 0));
		// Runs the main looper through 1.1 s of simulated time, so delayed work started by the
		// gesture gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	/** 用户在下拉框里选一项(和真机一样只回调一次: Robolectric 默认会多回调一次) */
	static void select(Spinner s, int position) {
		// Lets pending callbacks from earlier layout run first, so they are not mixed up with this
		// selection.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			s.setSelection(position);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		} finally {
			// Cleared in finally, so later spinners get Robolectric's default behaviour even when
			// setSelection throws.
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	@Test
	public void browseFilterPageAndOpen() {
		final PromotionActivity a = startTab();
		final ListView list = (ListView) a.findViewById(R.id.promotion_listview);
		// The first page holds four promotions.
		TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		assertEquals("优惠活动", ((TextView) a.findViewById(R.id.title_center)).getText().toString());
		assertEquals("随身WiFi租赁 日本全境4G", rowName(list, 0));

		// 上拉加载: 第二页没有数据
		drag(a.findViewById(R.id.parentLayout), 400, 50);
		// The second page is empty, so the list keeps its 4 rows.
		TestSupport.idleUntil(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, list.getAdapter().getCount());

		// 商家选"餐厅"(从第一页重新开始): 只剩两家餐厅的优惠
		Spinner shop = (Spinner) a.findViewById(R.id.promotion_shop_spinner);
		assertEquals("全部商家", shop.getSelectedItem());
		// Position 2 is the restaurant choice.
		select(shop, 2);
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("寿司大 套餐预订", rowName(list, 0));
		assertEquals("一兰拉面 赠送溏心蛋", rowName(list, 1));
		// 下拉刷新仍按"餐厅"筛选
		drag(a.findViewById(R.id.parentLayout), 50, 400);
		TestSupport.settle();
		assertEquals(2, list.getAdapter().getCount());

		// 优惠券进详情页, WiFi 进租赁页
		list.performItemClick(null, 1, 1);
		// Position 1 of the filtered list is the ramen coupon, which opens the card page with id
		// 24. Back on all shops, row 0 is the WiFi promotion, which opens the rental page with id
		// 21.
		Intent card = shadowOf(a).getNextStartedActivity();
		assertEquals(PromotionCardActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("24", card.getStringExtra("id"));
		select(shop, 0);
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 4);
		list.performItemClick(null, 0, 0);
		Intent wifi = shadowOf(a).getNextStartedActivity();
		assertEquals(PromotionWifiActivity.class.getName(), wifi.getComponent().getClassName());
		assertEquals("21", wifi.getStringExtra("id"));
	}

	static String footer(PullToRefreshView p) {
		return ((TextView) p.findViewById(R.id.pull_to_load_text)).getText().toString();
	}

	@Test
	public void pullsEndTheirIndicatorsAfterFailures() {
		// 第一次加载回复出错: 下拉刷新出列表后, 上拉加载结束时收起尾部
		StubServer.start(8099).answerOnce("discountList", 200, "{\"code\":500,\"message\":\"服务器忙\"}");
		PromotionActivity a = startTab();
		PullToRefreshView p = (PullToRefreshView) a.findViewById(R.id.parentLayout);
		ListView list = (ListView) a.findViewById(R.id.promotion_listview);
		TestSupport.settle();
		drag(p, 50, 400);
		TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		drag(p, 400, 50);
		TestSupport.settle();
		// The footer text returning to its idle label shows that the load-more indicator was
		// closed.
		assertEquals("上拉加载更多", footer(p));

		// 刷新一次(又能上拉); 再下拉刷新时后台不可用: 之后的上拉加载也收起尾部
		drag(p, 50, 400);
		TestSupport.settle();
		// Starting and then stopping the stub on 8099 leaves the backend unreachable for the next
		// refresh.
		StubServer.start(8099).stop();
		drag(p, 50, 400);
		TestSupport.settle();
		// The server is back before the load-more, which must still end its indicator after the
		// failed refresh.
		TestSupport.startServer();
		drag(p, 400, 50);
		TestSupport.settle();
		assertEquals("上拉加载更多", footer(p));
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void networkErrorShowsRetryAndSearchFilters() {
		// 后台不可用: 显示"网络连接失败", 点击重试后列表出来
		StubServer.start(8099).stop();
		PromotionActivity a = startTab();
		View error = a.findViewById(R.id.http_error);
		TestSupport.idleUntil(() -> error.getVisibility() == View.VISIBLE);
		// While the error view is visible the list layout is hidden; clicking the error view
		// retries the request.
		assertEquals(View.GONE, a.findViewById(R.id.parentLayout).getVisibility());
		TestSupport.startServer();
		error.performClick();
		ListView list = (ListView) a.findViewById(R.id.promotion_listview);
		TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		assertEquals(View.GONE, error.getVisibility());

		// 首页搜索"拉面"打开的优惠列表只有匹配的一条, 没有匹配时提示暂无优惠
		Intent search = new Intent().putExtra("discount_name", "拉面");
		// discount_name is the search term, and only the ramen promotion matches it.
		PromotionActivity found = Robolectric.buildActivity(PromotionActivity.class, search).setup().get();
		ListView l2 = (ListView) found.findViewById(R.id.promotion_listview);
		TestSupport.idleUntil(() -> l2.getAdapter() != null);
		assertEquals(1, l2.getAdapter().getCount());
		assertEquals("一兰拉面 赠送溏心蛋", rowName(l2, 0));
		PromotionActivity none = Robolectric.buildActivity(PromotionActivity.class,
				new Intent().putExtra("discount_name", "没有这个")).setup().get();
		PullToRefreshView p = (PullToRefreshView) none.findViewById(R.id.parentLayout);
		// The empty result adds a child to the layout. The test waits for four children, then
		// expects the second one to hold the no-promotion message.
		TestSupport.idleUntil(() -> p.getChildCount() == 4);
		assertEquals("暂无优惠活动", ((TextView) p.getChildAt(1)).getText().toString());
	}
}
