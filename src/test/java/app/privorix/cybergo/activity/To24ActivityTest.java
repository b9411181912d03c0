/*
 * Robolectric tests drive the mall tab against the stub server started before each test. Each test
 * builds MainActivity with the static tab id set to the mall and opens To24Activity as a tab
 * through TestSupport. It then idles the main looper until the adapters filled by the asynchronous
 * replies exist. After that it clicks banners, category pages and goods tiles and reads the
 * intents the activity shadow recorded. Other tests check recovery after the server was down,
 * reuse of a recycled goods tile, and whether banner auto-paging stops once windows are detached.
 */
package app.privorix.cybergo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.privorix.cybergo.TestSupport;
import app.privorix.cybergo.adapter.To24Adapter;
import app.privorix.cybergo.bean.PublicBean;
import app.privorix.cybergo.layout.ViewPagerLayout;
import app.privorix.cybergo.util.CyberGoCanst;
import stubserver.StubServer;

import com.talrolor.go.jp.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** M1: 商城首页: 轮播图, 分类, 商品; 点分类进商品列表, 点商品进详情 */
@RunWith(RobolectricTestRunner.class)
public class To24ActivityTest {

	@Before
	public void setUp() {
		// The mall and main screens load their data over HTTP, so the stub server must be up
		// before any activity is built.
		TestSupport.startServer();
	}

	@After
	public void settle() {
		TestSupport.settle();
	}

	@Test
	public void mallShowsBannersCategoriesAndGoods() {
		// 用户在主界面点了"趣购"标签
		CyberGoCanst.mCurTabId = R.id.dayShopImage;
		// The tab id is a static field, so it is set before MainActivity is built to make the mall
		// the selected tab.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final To24Activity mall = TestSupport.startTab(To24Activity.class, main);
		final GridView goods = (GridView) mall.findViewById(R.id.toShopGoodsGrid);
		// The goods adapter is only set once the reply has been handled, so asserting right after
		// startTab could see a null adapter.
		TestSupport.idleUntil(() -> goods.getAdapter() != null);
		assertEquals("趣玩商城", ((TextView) mall.findViewById(R.id.title_center)).getText().toString());
		assertEquals(3, goods.getAdapter().getCount());
		// A null convertView makes the adapter inflate a fresh tile, so the name read here comes
		// from item 0 alone.
		TextView name = (TextView) goods.getAdapter().getView(0, null, goods).findViewById(R.id.itemName);
		assertEquals("洗面奶", name.getText().toString());

		// 轮播图两张(商城位置的横幅)
		LinearLayout dots = (LinearLayout) mall.findViewById(R.id.viewPagerLayout).findViewById(R.id.dotLayout);
		// The dot layout holds one dot per banner, so two dots mean two banners were built for the
		// mall position.
		assertEquals(2, dots.getChildCount());
		ViewPager banner = (ViewPager) mall.findViewById(R.id.viewPagerLayout).findViewById(R.id.viewPager);
		// A TreeSet makes the result independent of the pager's child order; sorted,
		// "GoodsInfoActivity:12" comes before "MoreDetailActivityweb:208".
		java.util.Set<String> opened = new java.util.TreeSet<String>();
		for (int i = 0; i < banner.getChildCount(); i++) {
			banner.getChildAt(i).performClick();
			// getNextStartedActivity removes the intent it returns, so each click's intent is read
			// exactly once.
			Intent target = shadowOf(mall).getNextStartedActivity();
			// Only the short class name and the "id" extra are kept, for example
			// "GoodsInfoActivity:12".
			opened.add(target.getComponent().getClassName().replace("app.privorix.cybergo.activity.", "") + ":" + target.getStringExtra("id"));
		}
		// 商品横幅 → 商品详情, 资讯横幅 → 资讯页(带横幅自己的 id)
		assertEquals("[GoodsInfoActivity:12, MoreDetailActivityweb:208]", opened.toString());

		// 分类一页四个: 五个分类两页
		ViewPager types = (ViewPager) mall.findViewById(R.id.viewType);
		// Four categories per page and five categories give two pages: the first holds four and
		// the second holds one.
		assertEquals(2, types.getAdapter().getCount());
		GridView page = (GridView) types.getChildAt(0);
		// Position 1 on the first page is the second category, which must open DayShopActivity
		// with type "2" and name "零食".
		page.performItemClick(page.getChildAt(1), 1, 1);
		Intent list = shadowOf(mall).getNextStartedActivity();
		assertEquals(DayShopActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("2", list.getStringExtra("type"));
		assertEquals("零食", list.getStringExtra("name"));

		// The view passed is null, so the handler must find the item by position; position 1 is
		// the goods with id 12.
		goods.performItemClick(null, 1, 1);
		Intent info = shadowOf(mall).getNextStartedActivity();
		assertEquals(GoodsInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("12", info.getStringExtra("id"));
	}

	/** 后台不可用时出现"加载更多"; 后台恢复后连点两次: 商品, 轮播, 分类各一份; 第二页的分类 */
	@Test
	public void loadMoreTwiceShowsTheMallOnce() {
		// Starting and at once stopping a server on 8099 leaves nothing answering there, so the
		// first loads fail and the load-more view is shown.
		StubServer.start(8099).stop();
		CyberGoCanst.mCurTabId = R.id.dayShopImage;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		To24Activity mall = TestSupport.startTab(To24Activity.class, main);
		View more = mall.findViewById(R.id.getMoreInfo);
		TestSupport.idleUntil(() -> more.getVisibility() == View.VISIBLE);
		TestSupport.startServer();
		// Two clicks before anything settles: the asserts below expect three goods, two category
		// pages and two page points, not duplicates.
		more.performClick();
		more.performClick();
		TestSupport.settle();
		GridView goods = (GridView) mall.findViewById(R.id.toShopGoodsGrid);
		assertEquals(3, goods.getAdapter().getCount());
		ViewPager banner = (ViewPager) mall.findViewById(R.id.viewPagerLayout).findViewById(R.id.viewPager);
		for (int i = 0; i < banner.getChildCount(); i++) {
			banner.getChildAt(i).performClick();
		}
		ViewPager types = (ViewPager) mall.findViewById(R.id.viewType);
		assertEquals(2, types.getAdapter().getCount());
		// pointLayout holds one point per category page, so it must match the two pages counted
		// above.
		assertEquals(2, ((LinearLayout) mall.findViewById(R.id.pointLayout)).getChildCount());

		// 第二页只有"箱包"(后建的页插在最前)
		types.setCurrentItem(1);
		// Because later pages are inserted first, child 0 is the second page here; it holds only
		// category type 5.
		GridView page = (GridView) types.getChildAt(0);
		assertEquals(1, page.getAdapter().getCount());
		page.performItemClick(null, 0, 0);
		Intent list = shadowOf(mall).getNextStartedActivity();
		assertEquals("5", list.getStringExtra("type"));
		assertEquals("箱包", list.getStringExtra("name"));
	}

	/** 复用的商品格子显示没有名称、价格的商品: 不留上一个商品的文字 */
	@Test
	public void reusedGoodsTileKeepsNoOldText() {
		PublicBean priced = new PublicBean();
		priced.setName("洗面奶");
		priced.setPrice("45");
		To24Adapter adapter = new To24Adapter(RuntimeEnvironment.getApplication(), R.layout.toshop_item,
				java.util.Arrays.asList(priced, new PublicBean()));
		// The tile built for item 0 is passed back as convertView for item 1, a bean with no name
		// or price, so the texts must be reset to empty rather than kept.
		View tile = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals("", ((TextView) tile.findViewById(R.id.itemName)).getText().toString());
		assertEquals("", ((TextView) tile.findViewById(R.id.itemMoney)).getText().toString());
	}

	/** 轮播: 重新建只留一个轮播, 页面关闭后不再翻页 */
	@Test
	public void bannersStopWhenTheScreenCloses() {
		CyberGoCanst.mCurTabId = R.id.dayShopImage;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		To24Activity mall = TestSupport.startTab(To24Activity.class, main);
		final ViewPager banner = (ViewPager) mall.findViewById(R.id.viewPagerLayout).findViewById(R.id.viewPager);
		TestSupport.idleUntil(() -> banner.getAdapter() != null);
		// A separate activity and a bare ViewPager test ViewPagerLayout on its own, apart from the
		// mall's banner.
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		ViewPager pager = new ViewPager(other);
		other.setContentView(pager);
		ViewPagerLayout layout = new ViewPagerLayout(pager, null);
		layout.create(java.util.Arrays.asList(new View(other), new View(other), new View(other)));
		// create is called twice on the same pager; the assert below expects exactly one page step
		// after three seconds, so only one auto-paging run may remain.
		layout.create(java.util.Arrays.asList(new View(other), new View(other), new View(other)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, pager.getCurrentItem());

		int at = banner.getCurrentItem();
		// Removing each decor view detaches the windows; after four more seconds neither pager may
		// have moved from where it stood.
		mall.getWindowManager().removeViewImmediate(mall.getWindow().getDecorView());
		other.getWindowManager().removeViewImmediate(other.getWindow().getDecorView());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(at, banner.getCurrentItem());
		assertEquals(1, pager.getCurrentItem());
	}
}
