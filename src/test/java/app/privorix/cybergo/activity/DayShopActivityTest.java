/*
 * Opens the goods list with category or search extras and checks rows, paging, navigation and
 * error recovery against StubServer. open waits for the first reply, and pullUp fakes the
 * load-more gesture. answerOnce and pageSize on the server force bad replies and small pages.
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
import android.widget.TextView;

import app.privorix.cybergo.TestSupport;

import com.talrolor.go.jp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

/** M2: 商品列表: 按分类(商城写的 type, name)或按名称(首页搜索写的 goods_name), 翻页, 点商品进详情 */
@RunWith(RobolectricTestRunner.class)
public class DayShopActivityTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@After
	public void settle() {
		TestSupport.settle();
	}

	private DayShopActivity open(Intent intent) {
		DayShopActivity shop = Robolectric.buildActivity(DayShopActivity.class, intent).setup().get();
		final ListView list = (ListView) shop.findViewById(R.id.main_listView);
		// The adapter is set only when a reply is read, so waiting for it waits for the first
		// page.
		TestSupport.idleUntil(() -> list.getAdapter() != null);
		return shop;
	}

	private static String row(ListView list, int i) {
		View v = list.getAdapter().getView(i, null, list);
		return ((TextView) v.findViewById(R.id.dayShop_name)).getText().toString();
	}

	/** 在列表上向上拉, 松手后加载下一页 */
	private static void pullUp(View v) {
		long t = SystemClock.uptimeMillis();
		// Steps of 50 px and then 200 px move 850 px upward in total. y goes negative because the
		// gesture carries on above the view.
		int[] ys = {500, 450, 250, 50, -150, -350};
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
		// Advancing the clock by one second lets the release animation and any delayed posts run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	@Test
	public void listsGoodsOfCategoryOrNameAndPages() {
		DayShopActivity shop = open(new Intent().putExtra("type", "1").putExtra("name", "药妆"));
		final ListView list = (ListView) shop.findViewById(R.id.main_listView);
		assertEquals("药妆", ((TextView) shop.findViewById(R.id.title_center)).getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("资生堂 洗颜专科 洗面奶", row(list, 0));

		// 上拉加载第二页: 没有更多
		ShadowToast.reset();
		// The last toast was cleared just above, so the wait below sees only a toast caused by
		// this pull.
		pullUp(shop.findViewById(R.id.parentLayout));
		TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		// The backend has two goods in this category, so page 2 is empty and the count stays at 2.
		assertEquals(2, list.getAdapter().getCount());

		list.performItemClick(null, 1, 1);
		Intent info = shadowOf(shop).getNextStartedActivity();
		assertEquals(GoodsInfoActivity.class.getName(), info.getComponent().getClassName());
		// Row 1 opens the detail page with that item's id as a string extra.
		assertEquals("15", info.getStringExtra("id"));

		shop.findViewById(R.id.title_right).performClick();
		assertEquals(ShoppingCartActiviry.class.getName(),
				shadowOf(shop).getNextStartedActivity().getComponent().getClassName());

		// 首页搜索只写 goods_name
		DayShopActivity search = open(new Intent().putExtra("goods_name", "白色"));
		ListView found = (ListView) search.findViewById(R.id.main_listView);
		// A search sends only goods_name, with no type, and gets back the single matching item.
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("白色恋人 巧克力夹心饼干", row(found, 0));
	}

	@Test
	public void badFirstReplyThenRefreshLoadAndRetry() {
		// 第一次的回复无法解析: 显示出错页, 还没有列表; 下拉刷新后列出商品
		StubServer.start(8099).answerOnce("goodsList", 200, "坏的回复");
		// The first reply is a 200 whose body is not JSON, so the load fails: the error view shows
		// and no adapter is set yet.
		DayShopActivity shop = Robolectric.buildActivity(DayShopActivity.class,
				new Intent().putExtra("type", "1").putExtra("name", "药妆")).setup().get();
		TestSupport.settle();
		final ListView list = (ListView) shop.findViewById(R.id.main_listView);
		View pull = shop.findViewById(R.id.parentLayout), error = shop.findViewById(R.id.http_error);
		assertEquals(View.VISIBLE, error.getVisibility());
		// Pulling down 500 px refreshes. The wait needs both an adapter and two rows.
		NearbyActivityTest.drag(pull, 500);
		TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

		// 上拉加载过后, 从出错页重试是普通加载: 出错页收起
		pullUp(pull);
		TestSupport.settle();
		// After a load-more, tapping the error view has to reload from the first page. The view
		// hides and the list stays at 2 instead of growing.
		error.performClick();
		TestSupport.settle();
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void failedPullUpLoadsTheSamePageAgain() {
		// With one item per page, page 1 holds one row and a second page exists.
		StubServer.start(8099).pageSize(1);
		DayShopActivity shop = open(new Intent().putExtra("type", "1").putExtra("name", "药妆"));
		ListView list = (ListView) shop.findViewById(R.id.main_listView);
		assertEquals(1, list.getAdapter().getCount());
		// Only the next goodsList request fails, so the first pull-up gets a 500 and leaves 1 row.
		// The second pull-up must ask for page 2 again, which brings the count to 2.
		StubServer.start(8099).answerOnce("goodsList", 500, "");
		pullUp(shop.findViewById(R.id.parentLayout));
		TestSupport.settle();
		pullUp(shop.findViewById(R.id.parentLayout));
		TestSupport.settle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("龙角散 润喉糖", row(list, 1));
	}

	@Test
	public void searchWithoutMatchSaysNoData() {
		DayShopActivity shop = open(new Intent().putExtra("goods_name", "不存在的商品"));
		assertEquals(0, ((ListView) shop.findViewById(R.id.main_listView)).getAdapter().getCount());
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		android.view.ViewGroup pull = (android.view.ViewGroup) shop.findViewById(R.id.parentLayout);
		// Child 1 of the pull layout is the empty-state text it shows when nothing matched.
		assertEquals("暂无数据", ((TextView) pull.getChildAt(1)).getText().toString());
	}
}
