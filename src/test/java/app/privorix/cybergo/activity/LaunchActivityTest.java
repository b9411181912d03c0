/*
 * Tests the first-launch path. launch builds LaunchActivity, advances the main looper by 3 seconds
 * so its delayed hand-off runs, and returns the intent it started. The first launch goes to the
 * guide pager, whose last page leads to MainActivity. Dismissing the help layer stores 1 under
 * "helps" in the "helps.db" preferences, and the second launch at the end goes straight to
 * MainActivity.
 */
package app.privorix.cybergo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import app.privorix.cybergo.TestSupport;

import com.talrolor.go.jp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** S1: 首次启动 → 引导页 → 主界面, 点击帮助层后记住, 再次启动直接进入主界面 */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
	@After
	public void settle() {
		TestSupport.settle();
	}

	private Intent launch() {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// 3000 ms must cover the splash delay, otherwise isFinishing is still false and the
		// assertion fails.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertTrue(launch.isFinishing());
		return shadowOf(launch).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsGuideThenMainAndHelpIsStored() {
		Intent next = launch();
		assertEquals(ViewPagerActivity.class.getName(), next.getComponent().getClassName());

		ViewPagerActivity guide = Robolectric.buildActivity(ViewPagerActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_activity);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		// Idles after jumping to the last page, so the page views and their button visibility are
		// up to date.
		shadowOf(Looper.getMainLooper()).idle();
		// 只有最后一页显示"进入"按钮
		View enter = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i).findViewById(R.id.tvInNew);
			if (v.getVisibility() == View.VISIBLE) {
				enter = v;
			}
		}
		// enter stays null if no page shows the button, and then this click throws.
		enter.performClick();
		Intent main = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

		MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		View help = mainActivity.findViewById(R.id.layout);
		assertEquals(View.VISIBLE, mainActivity.findViewById(R.id.indexImage).getVisibility());
		// 首页(标签页)得到焦点时显示帮助层
		ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class);
		// The help layer belongs to MainActivity's layout. IndexActivity is given MainActivity as
		// its parent so it can reach that layer when focus arrives.
		shadowOf(index.get()).setParent(mainActivity);
		index.setup();
		shadowOf(Looper.getMainLooper()).idle();
		// The help layer appears only on window focus, not on setup.
		index.windowFocusChanged(true);
		assertEquals(View.VISIBLE, help.getVisibility());
		help.performClick();
		assertEquals(View.GONE, help.getVisibility());
		assertEquals(1, RuntimeEnvironment.getApplication()
				.getSharedPreferences("helps.db", Context.MODE_PRIVATE).getInt("helps", 0));

		// The second launch in the same test skips the guide.
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}
}
