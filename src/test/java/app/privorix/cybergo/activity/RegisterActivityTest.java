/*
 * Tests sign-up on the register screen: opening the agreement page, the phone and password checks,
 * the agreement checkbox, a phone already taken, and what a successful sign-up leaves behind. A
 * success is checked three ways: the static CyberGoCanst state, the user.db preferences, and a
 * login posted straight to the server with the new credentials.
 */
package app.privorix.cybergo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Scanner;

/** S5: 注册, 阅读用户协议 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
		// isRegister is static and the first test expects it to turn true, so it is reset before
		// each test.
		CyberGoCanst.isRegister = false;
	}

	@After
	public void settle() {
		TestSupport.settle();
	}

	/**
	 * Fills both fields and presses done, so every call is a full submit attempt.
	 */
	private static void type(RegisterActivity reg, String phone, String password) {
		((EditText) reg.findViewById(R.id.register_username)).setText(phone);
		((EditText) reg.findViewById(R.id.register_password)).setText(password);
		reg.findViewById(R.id.register_done).performClick();
	}

	@Test
	public void registerAfterReadingAgreement() throws Exception {
		final RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertEquals("注册", ((TextView) reg.findViewById(R.id.title_center)).getText().toString());

		reg.findViewById(R.id.agreement).performClick();
		Intent terms = shadowOf(reg).getNextStartedActivity();
		UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class, terms).setup().get();
		assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.title_center)).getText().toString());
		// The agreement WebView is reached by child position under the content view, so changing
		// how that layout nests breaks this lookup.
		ViewGroup root = (ViewGroup) ((ViewGroup) agreement.findViewById(android.R.id.content)).getChildAt(0);
		WebView page = (WebView) ((ViewGroup) ((ViewGroup) root.getChildAt(1)).getChildAt(0)).getChildAt(0);
		assertEquals("file:///android_asset/yhxy.html", shadowOf(page).getLastLoadedUrl());
		InputStream asset = agreement.getAssets().open("yhxy.html");
		assertTrue(new Scanner(asset, "UTF-8").useDelimiter("\\A").next().contains("趣玩用户协议"));
		// The left title button closes the agreement page.
		agreement.findViewById(R.id.title_left).performClick();
		assertTrue(agreement.isFinishing());

		type(reg, "15900001111", "pass1234");
		// The screen finishes only after the server accepts the sign-up.
		TestSupport.idleUntil(() -> reg.isFinishing());
		Intent main = shadowOf(reg).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// 首页据此提示填写邮箱
		assertTrue(CyberGoCanst.isRegister);
		assertEquals("15900001111", CyberGoCanst.account);
		// The saved UserID is the same id kept in CyberGoCanst.userId.
		assertEquals(CyberGoCanst.userId, reg.getSharedPreferences("user.db", Context.MODE_PRIVATE).getInt("UserID", 0));
		// 本机不留明文密码
		assertEquals("", reg.getSharedPreferences("user.db", Context.MODE_PRIVATE).getString("UserPassword", ""));
		// Code 200 from a direct login confirms the account exists on the server with this
		// password.
		assertEquals(200, TestSupport.post("/service.do", "type", "login", "username", "15900001111", "password", "pass1234").getInt("code"));
	}

	@Test
	public void wrongInputAndTakenPhone() {
		// Creates an account for this phone first, so registering it again is refused; userId is
		// then cleared so the screen starts logged out.
		TestSupport.loggedInUser("15900002222");
		CyberGoCanst.userId = 0;
		final RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		EditText phone = (EditText) reg.findViewById(R.id.register_username);
		EditText password = (EditText) reg.findViewById(R.id.register_password);
		type(reg, "", "pass1234");
		assertEquals("手机号码不能为空", phone.getError().toString());
		// Ten digits are rejected as a bad format.
		type(reg, "1590000222", "pass1234");
		assertEquals("手机号码格式不正确", phone.getError().toString());
		type(reg, "15900003333", "");
		assertEquals("密码不能为空", password.getError().toString());
		type(reg, "15900003333", "abc");
		assertEquals("密码须为6-20位字母或数字", password.getError().toString());
		// Length alone is not enough: an underscore makes the password invalid.
		type(reg, "15900003333", "abc_123");
		assertEquals("密码须为6-20位字母或数字", password.getError().toString());

		// 17x 号码可以注册, 但没勾选用户协议时不注册
		((CheckBox) reg.findViewById(R.id.register_ag)).setChecked(false);
		type(reg, "17700003333", "pass1234");
		assertEquals("请先阅读并同意用户协议", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((CheckBox) reg.findViewById(R.id.register_ag)).setChecked(true);
		// Clears the recorded dialog so the wait below sees only the one raised by the taken-phone
		// reply.
		ShadowAlertDialog.reset();

		type(reg, "15900002222", "pass1234");
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("该手机号已注册", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(reg.isFinishing());
		// A refused sign-up leaves the user id at 0 and the screen open.
		assertEquals(0, CyberGoCanst.userId);
	}
}
