/*
 * Tests the guides screens against the local test server. It covers the guides page with its
 * category grid and featured grid, the article list for one category with pull to refresh and load
 * more, the article web page, and the bundled sights guide page. page fetches whatever a WebView
 * was told to load, from the app assets or over HTTP, so tests check the page content as well as
 * its address. The last test takes the server down to drive the retry views, then restarts it.
 */
package app.privorix.cybergo.activity;

import static app.privorix.cybergo.activity.IndexActivityTest.clickItem;
import static app.privorix.cybergo.activity.NearbyActivityTest.drag;
import static app.privorix.cybergo.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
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

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import stubserver.StubServer;

/** H7 攻略: 分类与精选 → 文章列表 → 文章; 景点攻略页(gl1.html) */
@RunWith(RobolectricTestRunner.class)
public class RaidersActivityTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
		// Sets the static screen width before any activity is built, so each test starts from the
		// same value.
		CyberGoCanst.screenWidth = 480;
	}

	@After
	public void settle() {
		TestSupport.settle();
	}

	/** WebView 打开的地址(或资源)的内容 */
	static String page(String url) {
		try {
			InputStream in = url.startsWith("file:///android_asset/")
					? RuntimeEnvironment.getApplication().getAssets().open(url.substring(22))
					: new URL(url).openStream();
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// stream as one string.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} catch (Exception e) {
			// A read failure fails the test directly, so callers need no throws clause.
			throw new AssertionError(e);
		}
	}

	private static RaidersActivity openRaiders() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RaidersActivity.class).putExtra("activityType", "index");
		final RaidersActivity raiders = Robolectric.buildActivity(RaidersActivity.class, intent).setup().get();
		final AdapterView<?> featured = (AdapterView<?>) raiders.findViewById(R.id.more_gridview);
		// The featured grid has no adapter until its reply arrives, so this wait marks the screen
		// as loaded.
		TestSupport.idleUntil(() -> featured.getAdapter() != null);
		return raiders;
	}

	@Test
	public void guidesCategoryListAndArticle() {
		RaidersActivity raiders = openRaiders();
		assertEquals("攻略", text(raiders, R.id.title_center));
		AdapterView<?> featured = (AdapterView<?>) raiders.findViewById(R.id.more_gridview);
		assertEquals(4, featured.getAdapter().getCount());
		// The cell is built from the adapter rather than read from the grid, so it exists without
		// layout; its second child holds the title.
		View first = featured.getAdapter().getView(0, null, featured);
		assertEquals("银座购物全攻略", ((TextView) ((ViewGroup) first).getChildAt(1)).getText().toString());
		clickItem(featured, 1);
		Intent article = shadowOf(raiders).getNextStartedActivity();
		assertEquals(MoreDetailActivityweb.class.getName(), article.getComponent().getClassName());
		// The article intent carries the id of the clicked item; index 1 gives 302.
		assertEquals("302", article.getStringExtra("id"));

		// 分类"购物" → 文章列表
		clickItem((AdapterView<?>) raiders.findViewById(R.id.gridView), 0);
		Intent category = shadowOf(raiders).getNextStartedActivity();
		// Index 0 of the category grid is shopping, passed on as type "1".
		assertEquals("1", category.getStringExtra("type"));
		final MoreActivity more = Robolectric.buildActivity(MoreActivity.class, category).setup().get();
		assertEquals(raiders.getString(R.string.sy_raiders_shopping), text(more, R.id.title_center));
		final ListView list = (ListView) more.findViewById(R.id.moreListview);
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("银座购物全攻略", ((TextView) row.findViewById(R.id.raiders_name)).getText().toString());

		// 下拉刷新, 上拉加载(没有第二页): 列表不变
		PullToRefreshView pull = (PullToRefreshView) more.findViewById(R.id.parentLayout);
		final TextView header = (TextView) pull.findViewById(R.id.pull_to_refresh_text);
		// Dragging down by 300 starts a refresh; the header shows refreshing, then returns to its
		// pull text once the reply lands.
		drag(pull, 300);
		assertEquals(more.getString(R.string.pull_to_refresh_refreshing), header.getText().toString());
		TestSupport.idleUntil(() -> header.getText().toString().equals(more.getString(R.string.pull_to_refresh_pull)));
		// Dragging up asks for the next page; there is none, so the row count stays 1.
		drag(pull, -300);
		TestSupport.settle();
		assertEquals(1, list.getAdapter().getCount());
		// 上拉加载失败: 列表留着, 尾部收起
		StubServer.start(8099).answerOnce("service", 500, "");
		drag(pull, -300);
		TestSupport.settle();
		assertEquals(View.VISIBLE, pull.getVisibility());
		assertEquals(more.getString(R.string.pull_to_refresh_footer_pull_label), text(more, R.id.pull_to_load_text));

		// 文章页: 后台的文章网页
		clickItem(list, 0);
		MoreDetailActivityweb web = Robolectric.buildActivity(MoreDetailActivityweb.class,
				shadowOf(more).getNextStartedActivity()).setup().get();
		assertEquals("银座购物全攻略", text(web, R.id.title_center));
		String url = shadowOf((WebView) web.findViewById(R.id.attractions)).getLastLoadedUrl();
		// The article page loads the server's article content address, built from request_url and
		// the article id.
		assertEquals(web.getString(R.string.request_url) + "/service!getArticleContent.do?article_id=301", url);
		assertTrue(page(url).contains("银座购物全攻略"));
	}

	@Test
	public void homeArticleBannerAndSightsGuidePage() {
		// 首页"更多优惠"的文章(type 3 传自己的 id, 加 type=1)
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreDetailActivityweb.class)
				.putExtra("id", "204").putExtra("name", "银座购物全攻略").putExtra("type", "1");
		MoreDetailActivityweb web = Robolectric.buildActivity(MoreDetailActivityweb.class, intent).setup().get();
		String url = shadowOf((WebView) web.findViewById(R.id.attractions)).getLastLoadedUrl();
		// With type "1" the id is sent as it is and type=1 is added to the address.
		assertTrue(url.endsWith("article_id=204&type=1"));
		assertTrue(page(url).contains("银座购物全攻略"));

		AttractionsDetailActivity sights = Robolectric.buildActivity(AttractionsDetailActivity.class).setup().get();
		url = shadowOf((WebView) sights.findViewById(R.id.attractions)).getLastLoadedUrl();
		// The sights page loads the bundled gl1.html asset instead of asking the server.
		assertEquals("file:///android_asset/gl1.html", url);
		assertTrue(page(url).contains("浅草寺"));
	}

	@Test
	public void unreachableServerShowsRetryOnGuidesAndList() {
		// Starting and at once stopping leaves nothing listening on the port, so every request
		// fails.
		StubServer.start(8099).stop();
		try {
			final RaidersActivity raiders = Robolectric.buildActivity(RaidersActivity.class).setup().get();
			final View retry = raiders.findViewById(R.id.getMoreInfo);
			TestSupport.idleUntil(() -> retry.getVisibility() == View.VISIBLE);
			final MoreActivity more = Robolectric.buildActivity(MoreActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class).putExtra("type", "2").putExtra("title", "文化")).setup().get();
			final View error = more.findViewById(R.id.http_error);
			TestSupport.idleUntil(() -> error.getVisibility() == View.VISIBLE);

			// The server is back before retry is clicked, so the same screens recover without
			// being rebuilt.
			TestSupport.startServer();
			retry.performClick();
			final AdapterView<?> featured = (AdapterView<?>) raiders.findViewById(R.id.more_gridview);
			TestSupport.idleUntil(() -> featured.getAdapter() != null && featured.getAdapter().getCount() == 4);
			// After a successful retry the retry view hides again.
			assertEquals(View.GONE, retry.getVisibility());
			error.performClick();
			final ListView list = (ListView) more.findViewById(R.id.moreListview);
			TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
			assertEquals(View.GONE, error.getVisibility());
		} finally {
			// Runs even when an assertion fails, so the next test still finds a server.
			TestSupport.startServer();
		}
	}
}
