/*
 * Checks the MainActivity tab bar. Each tab image switches the static mTabHost to its tag and
 * paints its label red (0xffff0000), while the other labels go gray (0xff888888). The "my" image
 * is gated on login: with no one logged in it starts LoginActivity and leaves the current tab as
 * it was, with CyberGoCanst.mCurTabId recording the last tab clicked. After
 * TestSupport.loggedInUser, the same click switches to the "more" tab.
 */
package app.privorix.cybergo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import app.privorix.cybergo.TestSupport;
import app.privorix.cybergo.util.CyberGoCanst;

import com.talrolor.go.jp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** S2: 主界面标签栏切换; "我的"未登录时打开登录页, 登录后打开个人中心 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@After
	public void settle() {
		TestSupport.settle();
	}

	private static int colorOf(MainActivity main, int textId) {
		// Tab labels carry their state as a ColorDrawable background; the cast fails if a label
		// gets any other drawable.
		return ((ColorDrawable) main.findViewById(textId).getBackground()).getColor();
	}

	@Test
	public void tabsSwitchAndMeIsLoginGated() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("index", MainActivity.mTabHost.getCurrentTabTag());
		assertEquals(0xffff0000, colorOf(main, R.id.index_text));

		int[][] tabs = { { R.id.shopMapImage, R.id.map_text }, { R.id.promotionImage, R.id.promotion_text },
				{ R.id.dayShopImage, R.id.day_shop_text }, { R.id.indexImage, R.id.index_text } };
		String[] tags = { "shopMap", "dayShop", "promotion", "index" };
		// Each click is checked against the tag and the red label at the same index in tabs and
		// tags.
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i][0]).performClick();
			assertEquals(tags[i], MainActivity.mTabHost.getCurrentTabTag());
			assertEquals(0xffff0000, colorOf(main, tabs[i][1]));
		}
		// The loop ends on index, so map_text from its first step must be back to gray.
		assertEquals(0xff888888, colorOf(main, R.id.map_text));

		// 未登录: 打开登录页, 仍停在原来的标签
		main.findViewById(R.id.promotionImage).performClick();
		main.findViewById(R.id.main_my_image).performClick();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("dayShop", MainActivity.mTabHost.getCurrentTabTag());
		assertEquals(R.id.promotionImage, CyberGoCanst.mCurTabId);

		// 已登录: 切到个人中心标签
		TestSupport.loggedInUser("13800138001");
		main.findViewById(R.id.main_my_image).performClick();
		assertEquals("more", MainActivity.mTabHost.getCurrentTabTag());
		assertEquals(0xffff0000, colorOf(main, R.id.main_my_text));
	}
}
