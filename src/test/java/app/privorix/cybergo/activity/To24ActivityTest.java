package app.privorix.cybergo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.LinearLayout;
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

/** M1: 商城首页: 轮播图, 分类, 商品; 点分类进商品列表, 点商品进详情 */
@RunWith(RobolectricTestRunner.class)
public class To24ActivityTest {

	@Before
	public void setUp() {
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
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final To24Activity mall = TestSupport.startTab(To24Activity.class, main);
		final GridView goods = (GridView) mall.findViewById(R.id.toShopGoodsGrid);
		TestSupport.idleUntil(() -> goods.getAdapter() != null);
		assertEquals("趣玩商城", ((TextView) mall.findViewById(R.id.title_center)).getText().toString());
		assertEquals(3, goods.getAdapter().getCount());
		TextView name = (TextView) goods.getAdapter().getView(0, null, goods).findViewById(R.id.itemName);
		assertEquals("洗面奶", name.getText().toString());

		// 轮播图两张(商城位置的横幅)
		LinearLayout dots = (LinearLayout) mall.findViewById(R.id.viewPagerLayout).findViewById(R.id.dotLayout);
		assertEquals(2, dots.getChildCount());
		ViewPager banner = (ViewPager) mall.findViewById(R.id.viewPagerLayout).findViewById(R.id.viewPager);
		java.util.Set<String> opened = new java.util.TreeSet<String>();
		for (int i = 0; i < banner.getChildCount(); i++) {
			banner.getChildAt(i).performClick();
			Intent target = shadowOf(mall).getNextStartedActivity();
			opened.add(target.getComponent().getClassName().replace("app.privorix.cybergo.activity.", "") + ":" + target.getStringExtra("id"));
		}
		// 商品横幅 → 商品详情, 资讯横幅 → 资讯页(带横幅自己的 id)
		assertEquals("[GoodsInfoActivity:12, MoreDetailActivityweb:208]", opened.toString());

		// 分类一页三个
		ViewPager types = (ViewPager) mall.findViewById(R.id.viewType);
		assertEquals(1, types.getAdapter().getCount());
		GridView page = (GridView) types.getChildAt(0);
		page.performItemClick(page.getChildAt(1), 1, 1);
		Intent list = shadowOf(mall).getNextStartedActivity();
		assertEquals(DayShopActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("2", list.getStringExtra("type"));
		assertEquals("零食", list.getStringExtra("name"));

		goods.performItemClick(null, 1, 1);
		Intent info = shadowOf(mall).getNextStartedActivity();
		assertEquals(GoodsInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("12", info.getStringExtra("id"));
	}
}
