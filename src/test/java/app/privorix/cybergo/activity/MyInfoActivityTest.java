/*
 * Robolectric tests for the profile screen. Each test opens MyInfoActivity, waits until the user
 * id field is filled from the backend, then edits or inspects the form. It then checks what the
 * backend and the user.db preferences hold after saving. open() is the shared entry point, and its
 * wait on R.id.usersId makes every later assertion run after the profile reply has been shown.
 * When a test stops the server or queues a one-shot StubServer answer on port 8099, it calls
 * TestSupport.startServer() again before the next screen talks to the backend.
 */
package app.privorix.cybergo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static app.privorix.cybergo.TestSupport.text;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.privorix.cybergo.TestSupport;

import com.talrolor.go.jp.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** S8: 修改个人资料, 保存到后台 */
@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@After
	public void settle() {
		TestSupport.settle();
	}

	private static MyInfoActivity open() {
		final MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		// Waits until the user id view has text, which means the profile reply has been shown.
		// Callers can then read the other fields as soon as open() returns.
		TestSupport.idleUntil(() -> text(info, R.id.usersId).length() > 0);
		return info;
	}

	@Test
	public void editedProfileIsSaved() throws Exception {
		// Keeps the numeric id of the logged-in user, because the direct backend posts below need
		// it as user_id.
		int uid = TestSupport.loggedInUser("13800138009");
		// Sets the email on the backend before the screen opens, so the first open must show it.
		// The other expected values come from the backend's existing record.
		TestSupport.post("/service.do", "type", "modifyuser", "user_id", uid + "", "email", "zhang@example.com");
		final MyInfoActivity info = open();
		assertEquals("个人资料", text(info, R.id.title_center));
		assertEquals("zhang@example.com", text(info, R.id.emails));
		assertEquals("13800138009", text(info, R.id.phonesNum));
		assertEquals("1990-01-01", text(info, R.id.birthday));
		RadioGroup sex = (RadioGroup) info.findViewById(R.id.radioGroup);
		// The first radio button is checked for the stored sex; clicking child 1 below switches
		// it.
		assertTrue(((RadioButton) sex.getChildAt(0)).isChecked());

		((EditText) info.findViewById(R.id.name)).setText("李四");
		((EditText) info.findViewById(R.id.emails)).setText("lisi@example.com");
		((EditText) info.findViewById(R.id.nickName)).setText("小李");
		sex.getChildAt(1).performClick();
		info.findViewById(R.id.birthday).performClick();
		// The birthday picker is a popup window, so its content comes from the application
		// shadow's latest popup and not from the activity's views.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((DatePicker) pop.findViewById(R.id.pop_dataPickerdate)).updateDate(1995, 2, 7);
		// DatePicker months are zero-based: updateDate(1995, 2, 7) is 7 March, which the confirm
		// button writes as 1995-03-07.
		pop.findViewById(R.id.pop_suredate).performClick();
		assertEquals("1995-03-07", text(info, R.id.birthday));

		info.findViewById(R.id.save).performClick();
		// Saving ends with finish() once the backend has answered, so the test waits on
		// isFinishing instead of a fixed delay.
		TestSupport.idleUntil(() -> info.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		// The saved email must also be copied into the user.db preferences under the key email.
		assertEquals("lisi@example.com", info.getSharedPreferences("user.db", Context.MODE_PRIVATE).getString("email", ""));

		// 再次打开, 显示后台保存的资料
		MyInfoActivity again = open();
		// A second instance reads the profile from the backend again, so these values show that
		// the save reached the server.
		assertEquals("李四", text(again, R.id.name));
		assertEquals("小李", text(again, R.id.nickName));
		assertEquals("1995-03-07", text(again, R.id.birthday));
		assertTrue(((RadioButton) ((RadioGroup) again.findViewById(R.id.radioGroup)).getChildAt(1)).isChecked());

		// 清空邮箱再保存: 后台也不再有邮箱
		((EditText) again.findViewById(R.id.emails)).setText("");
		again.findViewById(R.id.save).performClick();
		TestSupport.idleUntil(() -> again.isFinishing());
		// userview returns the profile as a JSON string inside message, hence the second parse.
		JSONObject user = new JSONObject(TestSupport.post("/service.do", "type", "userview", "user_id", uid + "").get("message").toString());
		// The emptied field is sent and stored as an empty email, not skipped.
		assertEquals("", user.getString("email"));
		assertEquals("李四", user.getString("name"));
	}

	@Test
	public void profileWithoutBirthdayOrWithAnErrorCodeClosesTheDialog() {
		TestSupport.loggedInUser("13800138009");
		// Queues one answer for the next service request: a profile whose birthday is an empty
		// string, nested as a JSON string in message.
		StubServer.start(8099).answerOnce("service", 200, "{\"code\":200,\"message\":\"{\\\"username\\\":\\\"13800138009\\\",\\\"birthday\\\":\\\"\\\"}\"}");
		MyInfoActivity info = open();
		TestSupport.settle();
		assertEquals("", text(info, R.id.birthday));
		// The loading dialog must be closed even after this reply.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// 未登录: 后台回 101
		TestSupport.startServer();
		// A second activity built against the server started just above must also close its
		// loading dialog after the error-code reply.
		Robolectric.buildActivity(MyInfoActivity.class).setup();
		TestSupport.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void saveWorksWhenTheProfileCouldNotBeRead() {
		TestSupport.loggedInUser("13800138009");
		// Starting and at once stopping the stub leaves the port unanswered, so the first profile
		// load fails.
		StubServer.start(8099).stop();
		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		TestSupport.settle();
		// The server comes back and the user logs in again before saving. The save must still
		// succeed although the form was never filled from a profile.
		TestSupport.startServer();
		TestSupport.loggedInUser("13800138009");
		info.findViewById(R.id.save).performClick();
		TestSupport.idleUntil(() -> info.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
	}
}
