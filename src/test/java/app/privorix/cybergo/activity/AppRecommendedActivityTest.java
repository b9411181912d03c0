/*
 * Each test builds AppRecommendedActivity over StubServer. It drives pulls with
 * PromotionActivityTest.drag on the pull layout and reads rows through MyCardActivityTest.list.
 */
package app.privorix.cybergo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** D8: 应用推荐: 列表, 上拉没有更多, 下拉刷新, 点击打开下载地址 */
@RunWith(RobolectricTestRunner.class)
public class AppRecommendedActivityTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@After
	public void settle() {
		TestSupport.settle();
	}

	@Test
	public void listRefreshAndOpenDownloadPage() {
		AppRecommendedActivity a = Robolectric.buildActivity(AppRecommendedActivity.class).setup().get();
		assertEquals("应用推荐", TestSupport.text(a, R.id.title_center));
		final ListView l = MyCardActivityTest.list(a, R.id.appRecommendListView);
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("中日互译，出行必备", ((TextView) l.getChildAt(0).findViewById(R.id.appDiscription)).getText().toString());

		// Dragging from y 400 up to 50 is the pull-up. The backend has a single app, so the next
		// page is empty and the no-more-data toast appears.
		PromotionActivityTest.drag(a.findViewById(R.id.parentLayout), 400, 50);
		TestSupport.idleUntil(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		PromotionActivityTest.drag(a.findViewById(R.id.parentLayout), 50, 400);
		TestSupport.settle();
		// The refresh replaces the list, so the count is still one, not two.
		assertEquals(1, l.getAdapter().getCount());

		l.performItemClick(l.getChildAt(0), 0, 0);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Tapping the entry opens its download link through a plain VIEW intent.
		assertEquals("https://www.example.com/apps/fanyi", view.getDataString());
	}

	@Test
	public void unreadableFirstPageThenRefreshAndFailedLoadMore() {
		// 第一次的回答读不出来: 下拉刷新后显示列表
		StubServer.start(8099).answerOnce("getAppList", 200, "{\"code\":200,\"message\":\"\"}");
		// The first reply is a 200 whose message is empty, so the page cannot read a list from it.
		// answerOnce affects only this first request.
		AppRecommendedActivity a = Robolectric.buildActivity(AppRecommendedActivity.class).setup().get();
		TestSupport.settle();
		PromotionActivityTest.drag(a.findViewById(R.id.parentLayout), 50, 400);
		final ListView l = MyCardActivityTest.list(a, R.id.appRecommendListView);
		assertEquals(1, l.getAdapter().getCount());

		// 上拉加载失败: 页码退回第一页
		StubServer.start(8099).answerOnce("getAppList", 500, "");
		PromotionActivityTest.drag(a.findViewById(R.id.parentLayout), 400, 50);
		TestSupport.settle();
		// A failed load-more must roll the private page counter back to 1, so the next pull-up
		// asks for page 2 again.
		assertEquals(1, (int) ReflectionHelpers.getField(a, "curPage"));
	}
}
