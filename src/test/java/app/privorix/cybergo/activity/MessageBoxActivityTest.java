/*
 * Opens the message center, waits for its list to load and taps the first row, checking that the
 * intent carries that message's title and time. It then builds MessageContentActivity from that
 * intent and checks the title, the time, the HTML body shown as text, and that the back button
 * finishes the screen. Both screens build their views in code, so body() finds views by position
 * rather than by id.
 */
package app.privorix.cybergo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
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

/** S10: 消息中心列表 → 消息内容 */
@RunWith(RobolectricTestRunner.class)
public class MessageBoxActivityTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@After
	public void settle() {
		TestSupport.settle();
	}

	/** 代码生成的页面: 标题栏下面的第二个子View */
	private static ViewGroup body(android.app.Activity a) {
		// Child 0 of the content root is the screen; within it, child 0 is the title bar and child
		// 1 the body, a ListView for the box and a container for the message.
		ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		return (ViewGroup) root.getChildAt(1);
	}

	@Test
	public void readMessage() {
		MessageBoxActivity box = Robolectric.buildActivity(MessageBoxActivity.class).setup().get();
		assertEquals("消息中心", ((TextView) box.findViewById(R.id.title_center)).getText().toString());
		final ListView list = (ListView) body(box);
		// The adapter is set only when the list reply arrives, so its presence means loading is
		// done.
		TestSupport.idleUntil(() -> list.getAdapter() != null);
		// 新的在前
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent open = shadowOf(box).getNextStartedActivity();
		assertEquals("随身WiFi租赁上线", open.getStringExtra("title"));
		assertEquals("2024-06-01", open.getStringExtra("time"));

		MessageContentActivity message = Robolectric.buildActivity(MessageContentActivity.class, open).setup().get();
		assertEquals("随身WiFi租赁上线", ((TextView) message.findViewById(R.id.title_center)).getText().toString());
		ViewGroup column = (ViewGroup) body(message).getChildAt(0);
		// Inside the column, child 1 holds the time and child 2 the message text.
		assertEquals("2024-06-01", ((TextView) column.getChildAt(1)).getText().toString());
		// 内容是HTML, 显示为文字
		assertEquals("随身WiFi租赁现已上线，出发前7天申请即可在机场取机。",
				((TextView) column.getChildAt(2)).getText().toString().trim());
		message.findViewById(R.id.title_left).performClick();
		assertTrue(message.isFinishing());
	}
}
