/*
 * Tests for the forgotten-password flow. InputPhoneActivity checks the number and asks the server
 * for a code, InputNumActivity checks the code, and InputNewPassword checks and submits the new
 * password, then starts LoginActivity. Each step is built from the intent that the previous step
 * started, so the extras pass between them as in the app. The SMS code is read back from the stub
 * server's outbox.
 */
package app.privorix.cybergo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import app.privorix.cybergo.TestSupport;
import app.privorix.cybergo.util.CyberGoCanst;

import com.talrolor.go.jp.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** S6: 忘记密码: 手机号 → 验证码 → 新密码 → 登录页 */
@RunWith(RobolectricTestRunner.class)
public class InputPhoneActivityTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.loggedInUser("13800138004");
		// The test number is set up through loggedInUser, and then CyberGoCanst.userId is put back
		// to 0 before the flow starts.
		CyberGoCanst.userId = 0;
	}

	@After
	public void settle() {
		TestSupport.settle();
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void setText(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** 输入手机号, 点"获取验证码", 返回打开验证码页的 Intent */
	private static Intent requestCode(final InputPhoneActivity phone, String number) {
		setText(phone, R.id.inputNum, number);
		phone.findViewById(R.id.next).performClick();
		// The code request is asynchronous, so this waits until the next screen has been started.
		TestSupport.idleUntil(() -> shadowOf(phone).peekNextStartedActivity() != null);
		return shadowOf(phone).getNextStartedActivity();
	}

	@Test
	public void resetPasswordWithSmsCode() throws Exception {
		InputPhoneActivity phone = Robolectric.buildActivity(InputPhoneActivity.class).setup().get();
		Intent codePage = requestCode(phone, "13800138004");
		assertEquals(InputNumActivity.class.getName(), codePage.getComponent().getClassName());
		// 后台"发出"的短信
		JSONArray sent = new JSONArray(TestSupport.post("/service!outbox.do").getString("message"));
		assertEquals("13800138004", sent.getJSONObject(0).getString("destination"));
		String code = sent.getJSONObject(0).getString("code");

		InputNumActivity num = Robolectric.buildActivity(InputNumActivity.class, codePage).setup().get();
		assertEquals("验证码已发送至手机：13800138004", ((TextView) num.findViewById(R.id.phoneNum)).getText().toString());
		// The countdown label reads "1:0" right after the code page opens.
		assertEquals("1:0", ((TextView) num.findViewById(R.id.time)).getText().toString());
		setText(num, R.id.code, code);
		num.findViewById(R.id.next).performClick();
		// A correct code finishes the code page and starts the new-password page.
		assertTrue(num.isFinishing());
		Intent newPage = shadowOf(num).getNextStartedActivity();

		final InputNewPassword reset = Robolectric.buildActivity(InputNewPassword.class, newPage).setup().get();
		setText(reset, R.id.newPassword, "newpass1");
		setText(reset, R.id.arginPassword, "newpass1");
		reset.findViewById(R.id.submit).performClick();
		TestSupport.idleUntil(() -> reset.isFinishing());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
		// Logging in with the new password returns code 200, which proves the change reached the
		// server.
		assertEquals(200, TestSupport.post("/service.do", "type", "login", "username", "13800138004", "password", "newpass1").getInt("code"));
	}

	@Test
	public void wrongPhoneCodeAndPasswords() {
		final InputPhoneActivity phone = Robolectric.buildActivity(InputPhoneActivity.class).setup().get();
		setText(phone, R.id.inputNum, "1380013800");
		phone.findViewById(R.id.next).performClick();
		// Ten digits fail the local check with a dialog, before any request is sent.
		assertEquals("请输入正确的手机号码", dialogMessage());
		// 没注册的手机号(17x 号段也是手机号): 后台拒绝, 不打开验证码页
		setText(phone, R.id.inputNum, "17700000000");
		phone.findViewById(R.id.next).performClick();
		TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// A 17x number passes the local check, but the server rejects it, and the screen shows the
		// request-failed toast.
		assertEquals("请求失败，请检查网络", ShadowToast.getTextOfLatestToast());

		Intent codePage = requestCode(phone, "13800138004");
		InputNumActivity num = Robolectric.buildActivity(InputNumActivity.class, codePage).setup().get();
		num.findViewById(R.id.next).performClick();
		assertEquals("请输入验证码", dialogMessage());
		setText(num, R.id.code, "12345");
		num.findViewById(R.id.next).performClick();
		assertEquals("验证码错误，请重新输入", dialogMessage());
		// A wrong code also clears the input field.
		assertEquals("", ((EditText) num.findViewById(R.id.code)).getText().toString());

		// Built without an intent, because these checks run locally before any request. Empty and
		// short passwords show an error on the first field, while a mismatch shows a dialog.
		InputNewPassword reset = Robolectric.buildActivity(InputNewPassword.class).setup().get();
		EditText first = (EditText) reset.findViewById(R.id.newPassword);
		reset.findViewById(R.id.submit).performClick();
		assertEquals("请输入新密码", first.getError().toString());
		setText(reset, R.id.newPassword, "abc");
		reset.findViewById(R.id.submit).performClick();
		assertEquals("密码须为6-20位字母或数字", first.getError().toString());
		setText(reset, R.id.newPassword, "newpass1");
		setText(reset, R.id.arginPassword, "newpass2");
		reset.findViewById(R.id.submit).performClick();
		assertEquals("两次输入的密码不一致", dialogMessage());
	}
}
