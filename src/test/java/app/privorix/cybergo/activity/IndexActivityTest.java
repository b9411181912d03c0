/*
 * Tests for the home tab hosted in MainActivity: banners, tiles and list entries, the search box
 * with its type menu, the shop search result screen with paging and area filters, the email prompt
 * after registering, and the behaviour when the server is down. setUp fixes the static screen
 * width and builds MainActivity, and openHome starts IndexActivity as one of its tabs. clickItem,
 * target and simulateGps are static and package-visible, so the other activity tests reuse them.
 */
package app.privorix.cybergo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import stubserver.StubServer;

/** H1 首页, H2 首页搜索; S5 注册后首页提示填写邮箱 */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

	/**
	 * The tab host is rebuilt for each test, and openHome and the offline test start IndexActivity
	 * under it.
	 */
	private MainActivity main;

	@Before
	public void setUp() {
		TestSupport.startServer();
		// Fixed at 480 before MainActivity is built, so every test starts from the same static
		// width.
		CyberGoCanst.screenWidth = 480;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void settle() {
		TestSupport.settle();
	}

	/** 点击列表/格子的某一项 */
	static void clickItem(AdapterView<?> list, int position) {
		// Asks the adapter for a fresh row view and passes the position as both position and id.
		// This works even when the row is not laid out, and the id equals the index.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** 打开的界面与 id, 如 "FoodInfoActivity:1" */
	static String target(Intent intent) {
		// Builds the simple class name, a colon and the "id" extra. A missing extra prints as
		// "null", as in "RaidersActivity:null".
		return intent.getComponent().getClassName().replaceAll(".*\\.", "") + ":" + intent.getStringExtra("id");
	}

	/** 给定位服务一个位置(新宿站附近) */
	static void simulateGps() {
		Context app = RuntimeEnvironment.getApplication();
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(35.6900);
		loc.setLongitude(139.7000);
		loc.setTime(System.currentTimeMillis());
		// The fix goes through the LocationManager shadow, so listeners that the app registered
		// receive it.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
	}

	private IndexActivity openHome() {
		IndexActivity index = TestSupport.startTab(IndexActivity.class, main);
		final ListView list = (ListView) index.findViewById(R.id.index_listview);
		// The adapter is set only after the home data has loaded, so callers can assert on the
		// list right away.
		TestSupport.idleUntil(() -> list.getAdapter() != null);
		return index;
	}

	/** 在搜索类型菜单里选一项, 输入关键字, 按键盘上的搜索键 */
	private static void search(IndexActivity index, int type, String text) {
		index.findViewById(R.id.index_search_type).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup list position chooses the search type; in these tests 0 searches goods, 1
		// shops and 2 discounts.
		clickItem((ListView) pop.getContentView().findViewById(R.id.listView), type);
		EditText edit = (EditText) index.findViewById(R.id.index_search_content);
		edit.setText(text);
		// Fires the IME search action directly, without a soft keyboard.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void homeShowsBannersTilesAndListWithTheirTargets() {
		IndexActivity index = openHome();
		ListView list = (ListView) index.findViewById(R.id.index_listview);
		assertEquals(3, list.getAdapter().getCount());

		// 轮播图三张: 优惠(WiFi), 商品, 美食详情
		ViewPager pager = (ViewPager) index.findViewById(R.id.viewPager);
		Set<String> banners = new HashSet<String>();
		// Each banner click starts one screen. The targets go into a set, so the order of the
		// pager pages does not matter.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			banners.add(target(shadowOf(index).getNextStartedActivity()));
		}
		assertEquals(new HashSet<String>(Arrays.asList("PromotionWifiActivity:21", "GoodsInfoActivity:11", "FoodInfoActivity:1")), banners);

		// 更多优惠: 文章, 优惠卡
		clickItem(list, 0);
		Intent article = shadowOf(index).getNextStartedActivity();
		assertEquals("MoreDetailActivityweb:204", target(article));
		assertEquals("银座购物全攻略", article.getStringExtra("name"));
		clickItem(list, 1);
		assertEquals("PromotionCardActivity:22", target(shadowOf(index).getNextStartedActivity()));

		// 入口: 美食推荐, WiFi, 攻略, 优惠标签
		AdapterView<?> grid = (AdapterView<?>) index.findViewById(R.id.gridView);
		clickItem(grid, 1);
		assertEquals("3", shadowOf(index).getNextStartedActivity().getStringExtra("type"));
		assertEquals(index.getString(R.string.recommend), CyberGoCanst.recommend);
		clickItem(grid, 4);
		// The WiFi tile opens the same screen as the first banner, but with id -10.
		assertEquals("PromotionWifiActivity:-10", target(shadowOf(index).getNextStartedActivity()));
		clickItem(grid, 6);
		assertEquals("RaidersActivity:null", target(shadowOf(index).getNextStartedActivity()));
		clickItem(grid, 0);
		// Tile 0 switches the MainActivity tab instead of starting an activity.
		assertEquals("dayShop", MainActivity.mTabHost.getCurrentTabTag());
	}

	@Test
	public void searchGoodsShopsAndDiscounts() {
		simulateGps();
		final IndexActivity index = openHome();
		search(index, 0, "洗面奶");
		Intent goods = shadowOf(index).getNextStartedActivity();
		// A goods search starts DayShopActivity with the keyword in "goods_name" and no id.
		assertEquals("DayShopActivity:null", target(goods));
		assertEquals("洗面奶", goods.getStringExtra("goods_name"));
		search(index, 2, "WiFi");
		assertEquals(index.getString(R.string.ww_index_search_type_bypromotion),
				((TextView) index.findViewById(R.id.index_search_type)).getText().toString());
		Intent discounts = shadowOf(index).getNextStartedActivity();
		assertEquals("PromotionActivity:null", target(discounts));
		assertEquals("WiFi", discounts.getStringExtra("discount_name"));

		// 店铺: 先向后台搜索, 结果页显示找到的店和它离当前位置的距离
		search(index, 1, "寿司");
		// A shop search asks the server first, so the result screen starts only after the reply.
		// peek waits without consuming the intent, which the next line then takes.
		TestSupport.idleUntil(() -> shadowOf(index).peekNextStartedActivity() != null);
		LocationSearchActivity result = Robolectric.buildActivity(LocationSearchActivity.class,
				shadowOf(index).getNextStartedActivity()).setup().get();
		assertEquals("寿司", TestSupport.text(result, R.id.title_center));
		ListView list = (ListView) result.findViewById(R.id.foodRecommendlistView);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("寿司大 新宿店", ((TextView) row.findViewById(R.id.fr_name)).getText().toString());
		assertEquals("104米", ((TextView) row.findViewById(R.id.fr_distance)).getText().toString());
		clickItem(list, 0);
		assertEquals("FoodInfoActivity:1", target(shadowOf(result).getNextStartedActivity()));

		// 涩谷: 酒店和拉面店; 酒店(类型 5)没有详情页, 点它什么也不打开
		search(index, 1, "涩谷");
		TestSupport.idleUntil(() -> shadowOf(index).peekNextStartedActivity() != null);
		LocationSearchActivity shibuya = Robolectric.buildActivity(LocationSearchActivity.class,
				shadowOf(index).getNextStartedActivity()).setup().get();
		list = (ListView) shibuya.findViewById(R.id.foodRecommendlistView);
		assertEquals("涩谷东急酒店", NearbyActivityTest.name(list, 0));
		clickItem(list, 0);
		// The hotel row in the results starts nothing.
		assertEquals(null, shadowOf(shibuya).getNextStartedActivity());
		clickItem(list, 1);
		assertEquals("FoodInfoActivity:6", target(shadowOf(shibuya).getNextStartedActivity()));
	}

	/** 店铺搜索结果翻页: 刷新、上拉失败后再上拉取同一页; 翻过页再选地区, 从第一页开始; 筛选失败关闭进度条 */
	@Test
	public void shopSearchResultPagesAndFilters() throws Exception {
		simulateGps();
		StubServer server = StubServer.start(8099);
		server.pageSize(1);
		// Fetches page 1 straight from the stub and passes its message as "locInfo", so the result
		// screen starts with one row and page size 1.
		String page1 = TestSupport.post("/service!location.do", "search_text", "涩谷", "curPage", "1").getString("message");
		LocationSearchActivity result = Robolectric.buildActivity(LocationSearchActivity.class,
				new Intent().putExtra("locInfo", page1).putExtra("title", "涩谷")).setup().get();
		TestSupport.settle();
		ListView list = (ListView) result.findViewById(R.id.foodRecommendlistView);
		View pull = result.findViewById(R.id.parentLayout);
		assertEquals(1, list.getAdapter().getCount());
		// A failed refresh and then a failed pull-up. The third pull must still fetch page 2 and
		// bring the list to 2 rows.
		server.answerOnce("location", 500, "");
		NearbyActivityTest.drag(pull, 500);
		TestSupport.settle();
		server.answerOnce("location", 500, "");
		NearbyActivityTest.drag(pull, -500);
		TestSupport.settle();
		NearbyActivityTest.drag(pull, -500);
		TestSupport.settle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("一兰拉面 涩谷店", NearbyActivityTest.name(list, 1));

		// After paging, position 3 of the area spinner restarts from page one, leaving only the
		// hotel row.
		NearbyActivityTest.select((Spinner) result.findViewById(R.id.shop_spinner), 3);
		TestSupport.settle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("涩谷东急酒店", NearbyActivityTest.name(list, 0));
		server.answerOnce("location", 500, "");
		// The filter request fails, and the progress dialog must be dismissed anyway.
		NearbyActivityTest.select((Spinner) result.findViewById(R.id.shop_spinner), 1);
		TestSupport.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void afterRegisteringHomeAsksForTheEmail() {
		// The flag is set before the home tab opens, because the prompt is shown on opening.
		// Confirming it opens MyInfoActivity and clears the flag.
		CyberGoCanst.isRegister = true;
		IndexActivity index = openHome();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.settle();
		assertEquals("MyInfoActivity:null", target(shadowOf(index).getNextStartedActivity()));
		assertEquals(false, CyberGoCanst.isRegister);
	}

	@Test
	public void emptyKeywordAndUnreachableServer() {
		IndexActivity index = openHome();
		// A keyword of only spaces is rejected with a toast. settle then confirms that no delayed
		// start follows.
		search(index, 1, "  ");
		assertEquals("请输入要搜索的关键字", ShadowToast.getTextOfLatestToast());
		TestSupport.settle();
		assertEquals(null, shadowOf(index).getNextStartedActivity());

		// 后台不通: 显示重试, 入口格子不响应; 恢复后点重试重新加载
		StubServer.start(8099).stop();
		try {
			IndexActivity offline = TestSupport.startTab(IndexActivity.class, main);
			final View retry = offline.findViewById(R.id.getMoreInfo);
			TestSupport.idleUntil(() -> retry.getVisibility() == View.VISIBLE);
			// While offline the tiles do not respond.
			clickItem((AdapterView<?>) offline.findViewById(R.id.gridView), 1);
			assertEquals(null, shadowOf(offline).getNextStartedActivity());
			TestSupport.startServer();
			retry.performClick();
			final ListView list = (ListView) offline.findViewById(R.id.index_listview);
			TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
			assertEquals(View.GONE, retry.getVisibility());
		} finally {
			// Restarts the server even when an assertion above fails, so later tests find it
			// running.
			TestSupport.startServer();
		}
	}
}
