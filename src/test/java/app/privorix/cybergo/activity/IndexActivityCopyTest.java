/*
 * Tests for the old home screen and the test screen. The first test checks that the grid tiles
 * start the right screens and write their shared state into CyberGoCanst, with login gating one
 * tile. The second checks that the test screen posts to the stub server, logs the reply under
 * "successResult" and keeps a loading dialog shown.
 */
package app.privorix.cybergo.activity;

import static app.privorix.cybergo.activity.IndexActivityTest.clickItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AdapterView;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** H8 旧版首页与测试页 */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityCopyTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@After
	public void settle() {
		TestSupport.settle();
	}

	private static String started(IndexActivityCopy home) {
		// Consumes the next started intent and strips everything up to the last dot, leaving the
		// simple class name.
		return shadowOf(home).getNextStartedActivity().getComponent().getClassName().replaceAll(".*\\.", "");
	}

	@Test
	public void oldHomeTilesOpenTheirScreens() {
		IndexActivityCopy home = Robolectric.buildActivity(IndexActivityCopy.class).setup().get();
		AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.gridView);
		assertEquals(9, grid.getAdapter().getCount());

		clickItem(grid, 1);
		Intent food = shadowOf(home).getNextStartedActivity();
		assertEquals(FoodRecommendActivity.class.getName(), food.getComponent().getClassName());
		assertEquals("3", food.getStringExtra("type"));
		assertEquals(home.getString(R.string.sy_index_copy_activity_foods), CyberGoCanst.recommend);
		// Tile 5 opens login until a user is logged in, then it opens MyCardActivity.
		clickItem(grid, 5);
		assertEquals("LoginActivity", started(home));
		TestSupport.loggedInUser("13800138021");
		clickItem(grid, 5);
		assertEquals("MyCardActivity", started(home));
		clickItem(grid, 6);
		assertEquals("AppRecommendedActivity", started(home));

		// 兑换: 回到主界面的周边标签, 只找兑换点
		clickItem(grid, 4);
		// The exchange tile opens no list of its own. It sets the current tab and the map search
		// type, starts MainActivity and finishes the old home screen.
		assertEquals("MainActivity", started(home));
		assertEquals(R.id.shopMapImage, CyberGoCanst.mCurTabId);
		assertEquals("4", CyberGoCanst.map_search_type);
		assertTrue(home.isFinishing());
		// Resets the static search type, so later tests in the same process don't inherit "4".
		CyberGoCanst.map_search_type = "";
	}

	@Test
	public void testScreenPostsIndexAndShowsLoading() {
		TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		TestSupport.idleUntil(() -> !ShadowLog.getLogsForTag("successResult").isEmpty());
		assertTrue(ShadowLog.getLogsForTag("successResult").get(0).msg.contains("CyberGo stub server"));
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(loading.isShowing());
		android.view.ViewGroup layout = (android.view.ViewGroup) shadowOf(loading).getView();
		// The loading text is read from the second child of the dialog's content view, so that
		// layout order matters here.
		assertEquals(test.getString(R.string.sy_loading), ((TextView) layout.getChildAt(1)).getText().toString());
	}
}
