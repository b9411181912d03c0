/*
 * Robolectric tests for the category recommendation screen that the home tiles open. Each test
 * runs against the stub server, with a simulated GPS fix and a MainActivity already set up. Every
 * test goes through open, which seeds the shared title and the "type" extra, builds the activity
 * and waits for its list adapter. Pull gestures and spinner choices come from NearbyActivityTest
 * helpers, and row clicks and intent checks come from IndexActivityTest helpers, so changes to
 * those helpers change these tests. Failures are queued one request at a time with answerOnce on
 * the "location" endpoint.
 */
package app.privorix.cybergo.activity;

import static app.privorix.cybergo.activity.IndexActivityTest.clickItem;
import static app.privorix.cybergo.activity.IndexActivityTest.target;
import static app.privorix.cybergo.activity.NearbyActivityTest.drag;
import static app.privorix.cybergo.activity.NearbyActivityTest.name;
import static app.privorix.cybergo.activity.NearbyActivityTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.privorix.cybergo.TestSupport;
import app.privorix.cybergo.layout.PullToRefreshView;
import app.privorix.cybergo.util.CyberGoCanst;

import com.talrolor.go.jp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** H4 首页入口打开的分类推荐(美食, 兑换, 酒店, 景点) */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class FoodRecommendActivityTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
		// The fix is simulated before MainActivity is built, so location already has a position
		// when the main screen starts it. The distances shown in the rows, such as "104米", depend
		// on this fix.
		IndexActivityTest.simulateGps();
		// 主界面启动定位
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	@After
	public void settle() {
		// Runs TestSupport.settle after every test, whether the test passed or failed.
		TestSupport.settle();
	}

	/** 和首页入口一样: 写 type, 标题放在 CyberGoCanst.recommend */
	private static FoodRecommendActivity open(String type, int title) {
		// The title is passed through this static field, not the intent. It must be written before
		// buildActivity, and the title assertion in the first test depends on it.
		CyberGoCanst.recommend = RuntimeEnvironment.getApplication().getString(title);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FoodRecommendActivity.class).putExtra("type", type);
		FoodRecommendActivity activity = Robolectric.buildActivity(FoodRecommendActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.foodRecommendlistView);
		// setup returns before the first page arrives. A non-null adapter shows that the first
		// reply was handled, and settle then lets the remaining work finish before the caller
		// asserts.
		TestSupport.idleUntil(() -> list.getAdapter() != null);
		TestSupport.settle();
		return activity;
	}

	private static String footerText(PullToRefreshView pull) {
		// Takes the last child of the pull view as the load-more footer. Comparing its label
		// before and after a load shows whether the footer went back to its idle state.
		View footer = pull.getChildAt(pull.getChildCount() - 1);
		return ((TextView) footer.findViewById(R.id.pull_to_load_text)).getText().toString();
	}

	@Test
	public void foodRecommendFiltersPagesAndOpensDetails() {
		FoodRecommendActivity food = open("3", R.string.recommend);
		assertEquals(food.getString(R.string.recommend), TestSupport.text(food, R.id.title_center));
		final ListView list = (ListView) food.findViewById(R.id.foodRecommendlistView);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("寿司大 新宿店", ((TextView) row.findViewById(R.id.fr_name)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.can_schedule).getVisibility());
		assertEquals("104米", ((TextView) row.findViewById(R.id.fr_distance)).getText().toString());
		assertEquals("美食", ((Spinner) food.findViewById(R.id.type_spinner)).getSelectedItem());

		// 上拉(没有更多), 下拉刷新, 再上拉: 每次加载结束后尾部都收起
		final PullToRefreshView pull = (PullToRefreshView) food.findViewById(R.id.parentLayout);
		// Captured before any drag, so later checks can compare against the idle footer text.
		String idle = footerText(pull);
		// A negative drag pulls up to load more. Both rows are already shown, so the screen toasts
		// the no-data message and the load ends.
		drag(pull, -500);
		TestSupport.idleUntil(() -> !pull.isLoad());
		assertEquals(food.getString(R.string.sy_no_data), ShadowToast.getTextOfLatestToast());
		// A positive drag is pull-to-refresh. The pull-up that follows must still finish with
		// isLoad false and the idle footer.
		drag(pull, 500);
		TestSupport.idleUntil(() -> pull.isLoad());
		drag(pull, -500);
		TestSupport.idleUntil(() -> !pull.isLoad());
		assertEquals(idle, footerText(pull));

		// 地区: 涩谷(从第一页开始), 只剩一兰拉面; 打开美食详情
		select((Spinner) food.findViewById(R.id.shop_spinner), 3);
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("一兰拉面 涩谷店", name(list, 0));
		clickItem(list, 0);
		Intent detail = shadowOf(food).getNextStartedActivity();
		assertEquals("FoodInfoActivity:6", target(detail));
		// The detail intent carries the shop id twice: as "id", which target reads, and as
		// "shopId".
		assertEquals("6", detail.getStringExtra("shopId"));
	}

	@Test
	public void failedRequestsEndTheirPullAndKeepThePage() {
		// The handle to the stub on port 8099 is used to change the page size and to queue
		// failures. With pageSize(1) every page holds one row, so each successful pull-up adds
		// exactly one row.
		StubServer server = StubServer.start(8099);
		server.pageSize(1);
		FoodRecommendActivity food = open("3", R.string.recommend);
		final ListView list = (ListView) food.findViewById(R.id.foodRecommendlistView);
		assertEquals(1, list.getAdapter().getCount());

		// 下拉刷新失败, 上拉失败: 尾部收起; 再上拉取的还是第二页
		PullToRefreshView pull = (PullToRefreshView) food.findViewById(R.id.parentLayout);
		String idle = footerText(pull);
		// answerOnce fails only the next location request, with status 500. The refresh and the
		// first pull-up below each meet one failure.
		server.answerOnce("location", 500, "");
		drag(pull, 500);
		TestSupport.settle();
		server.answerOnce("location", 500, "");
		drag(pull, -500);
		TestSupport.settle();
		assertEquals(idle, footerText(pull));
		// This third pull succeeds and brings the list from 1 to 2 rows. That proves the failed
		// pull-up did not advance the page counter: the request again asked for page 2.
		drag(pull, -500);
		TestSupport.settle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("一兰拉面 涩谷店", name(list, 1));

		// 筛选的请求失败: 进度条关闭
		server.answerOnce("location", 500, "");
		// The filter request fails here, and the progress dialog it opened must still be
		// dismissed.
		select((Spinner) food.findViewById(R.id.shop_spinner), 3);
		TestSupport.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void otherKindsAndAnEmptyArea() {
		FoodRecommendActivity exchange = open("4", R.string.currencyExchange);
		// The exchange kind offers a single entry in its sort spinner.
		assertEquals(1, ((Spinner) exchange.findViewById(R.id.sorts)).getAdapter().getCount());
		clickItem((ListView) exchange.findViewById(R.id.foodRecommendlistView), 0);
		assertEquals("ATMInfoActivity:4", target(shadowOf(exchange).getNextStartedActivity()));

		FoodRecommendActivity hotel = open("5", R.string.jiudian);
		clickItem((ListView) hotel.findViewById(R.id.foodRecommendlistView), 0);
		Intent shop = shadowOf(hotel).getNextStartedActivity();
		assertEquals("ShopInfoActivity:5", target(shop));
		// Hotel rows open ShopInfoActivity and pass the kind on as the "type" extra.
		assertEquals("5", shop.getStringExtra("type"));

		// 景点只有浅草有: 选新宿, 提示暂无数据, 列表为空
		FoodRecommendActivity sights = open("2", R.string.sceen);
		final ListView list = (ListView) sights.findViewById(R.id.foodRecommendlistView);
		assertEquals("浅草寺", name(list, 0));
		// Position 1 of the area spinner has no sights in the stub data, so the list must end up
		// empty.
		select((Spinner) sights.findViewById(R.id.shop_spinner), 1);
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 0);
		// Settles after the list empties so the no-data toast has been posted before it is read.
		TestSupport.settle();
		assertEquals(sights.getString(R.string.sy_no_data), ShadowToast.getTextOfLatestToast());
	}
}
