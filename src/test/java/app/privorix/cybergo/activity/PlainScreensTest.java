/*
 * Opens screens that nothing in the app links to and checks that they build without finishing. No
 * server is started, so only static content is checked: the sale page's first root child shows its
 * coming-soon line, and the complaint page hides title_right and finishes when its back button is
 * clicked.
 */
package app.privorix.cybergo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.privorix.cybergo.TestSupport;

import com.talrolor.go.jp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** D9: 没有入口的简单页面: 特卖, 服务投诉, WiFi 协议, 订单设置都能打开 */
@RunWith(RobolectricTestRunner.class)
public class PlainScreensTest {
	@After
	public void settle() {
		TestSupport.settle();
	}

	@Test
	public void plainScreensOpen() {
		OnSaleActivity sale = Robolectric.buildActivity(OnSaleActivity.class).setup().get();
		assertFalse(sale.isFinishing());
		// android.R.id.content holds the inflated layout, and its first child is the layout root.
		ViewGroup root = (ViewGroup) ((ViewGroup) sale.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("限时特卖，敬请期待", ((TextView) root.getChildAt(0)).getText().toString());
		ServiceErrorActivity error = Robolectric.buildActivity(ServiceErrorActivity.class).setup().get();
		assertEquals(View.GONE, error.findViewById(R.id.title_right).getVisibility());
		error.findViewById(R.id.title_left).performClick();
		assertTrue(error.isFinishing());
		assertFalse(Robolectric.buildActivity(WifiAgreementActivity.class).setup().get().isFinishing());
		assertFalse(Robolectric.buildActivity(SetOrderActivity.class).setup().get().isFinishing());
	}
}
