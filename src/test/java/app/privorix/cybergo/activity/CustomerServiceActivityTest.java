/*
 * Opens the customer service page against StubServer, waits for its three entries, and checks what
 * each entry shows and which intent a tap starts.
 */
package app.privorix.cybergo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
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

/** S11: 客服列表, 打电话或QQ聊天 */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceActivityTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@After
	public void settle() {
		TestSupport.settle();
	}

	@Test
	public void callOrChatWithService() {
		CustomerServiceActivity service = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
		assertEquals("客服", ((TextView) service.findViewById(R.id.title_center)).getText().toString());
		final ListView list = (ListView) service.findViewById(R.id.service_list);
		TestSupport.idleUntil(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		// Rows are built straight from the adapter. Position 2 is the phone entry in the backend's
		// data.
		View phone = list.getAdapter().getView(2, null, list);
		assertEquals("客服电话", ((TextView) phone.findViewById(R.id.name)).getText().toString());
		assertEquals("客服电话：4008001234", ((TextView) phone.findViewById(R.id.service_num)).getText().toString());
		assertEquals("服务时间：全天", ((TextView) phone.findViewById(R.id.service_time)).getText().toString());

		list.performItemClick(phone, 2, 2);
		Intent dial = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());
		// The flags must equal NEW_TASK exactly, so any extra flag fails the check.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, dial.getFlags());

		// A null row view is enough here, which shows the click handler decides by position alone.
		list.performItemClick(null, 1, 1);
		Intent qq = shadowOf(service).getNextStartedActivity();
		// Position 1 opens a chat link built from the account number.
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", qq.getDataString());

		// 微信客服只显示号码
		View wx = list.getAdapter().getView(0, null, list);
		assertEquals("微信：cybergo_kf", ((TextView) wx.findViewById(R.id.service_num)).getText().toString());
		list.performItemClick(wx, 0, 0);
		// getNextStartedActivity removes each intent it returns, so null here means the tap on
		// position 0 started nothing.
		assertNull(shadowOf(service).getNextStartedActivity());
	}
}
