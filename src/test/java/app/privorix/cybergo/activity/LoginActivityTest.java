/*
 * Drives LoginActivity under Robolectric, with TestSupport.startServer() called before every test,
 * through phone-and-password login, the three social logins and the failure paths for bad input, a
 * cancelled sign-in and a missing QQ client. Each test opens a fresh screen with open() and
 * submits the form with type(). On success, assertBackToMain checks that the screen finishes and
 * starts MainActivity. The result is then read back from the static CyberGoCanst fields and the
 * "user.db" preferences. tearDown clears the UMSocialService answer so that one test's social
 * reply cannot carry into the next.
 */
package app.privorix.cybergo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import app.privorix.cybergo.TestSupport;
import app.privorix.cybergo.util.CyberGoCanst;

import com.talrolor.go.jp.R;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** S3 手机号密码登录, S4 QQ/微信/微博登录 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.settle();
		// Resetting to null restores the double's default of no authorisation, which
		// wrongInputCancelledSignInAndMissingQq relies on as a user cancel; without it the Bundle
		// from qqWeChatAndWeiboLogin would stay in place.
		UMSocialService.setAuthAnswer(null);
	}

	private static LoginActivity open() {
		// setup() runs create, start and resume and makes the views visible, so findViewById and
		// performClick work straight away.
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static void type(LoginActivity login, String phone, String password) {
		((EditText) login.findViewById(R.id.login_username)).setText(phone);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		// The click is what runs validation: field errors are checked right after it with no
		// idling, while server replies come later and are waited for.
		login.findViewById(R.id.login_btn).performClick();
	}

	/** 登录成功: 关闭登录页, 以 CLEAR_TOP 回到主界面 */
	private static void assertBackToMain(final LoginActivity login) {
		// The login reply arrives asynchronously, so this waits for finishing first; only after
		// that is the MainActivity intent expected to be queued.
		TestSupport.idleUntil(() -> login.isFinishing());
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Comparing the whole flag value means CLEAR_TOP must be the only flag set; adding any
		// other flag would fail this check.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
	}

	@Test
	public void phoneAndPasswordLogin() {
		// loggedInUser returns the account's id; userId is then zeroed so the check below shows
		// that the login itself set it.
		int id = TestSupport.loggedInUser("13800138002");
		CyberGoCanst.userId = 0;
		LoginActivity login = open();
		type(login, "13800138002", "abc123");
		assertBackToMain(login);
		assertEquals(id, CyberGoCanst.userId);
		assertEquals("13800138002", CyberGoCanst.account);
		SharedPreferences user = login.getSharedPreferences("user.db", Context.MODE_PRIVATE);
		assertEquals(id, user.getInt("UserID", 0));
		assertEquals("13800138002", user.getString("UserAccount", ""));
		// 本机不留明文密码
		assertEquals("", user.getString("UserPassword", ""));
		assertEquals("", user.getString("newPassword", ""));
	}

	@Test
	public void qqWeChatAndWeiboLogin() {
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		qq.applicationInfo = new ApplicationInfo();
		qq.applicationInfo.packageName = qq.packageName;
		// Registering a QQ package with the shadow PackageManager makes QQ count as installed, so
		// the QQ button signs in instead of showing the install prompt checked in the last test.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
		Bundle answer = new Bundle();
		answer.putString("openid", "u77");
		// One openid answer serves all three platforms; the expected accounts differ only in their
		// prefix, e.g. openid u77 becomes qq_u77 for QQ.
		UMSocialService.setAuthAnswer(answer);

		int[] buttons = { R.id.login_qq, R.id.login_wechat, R.id.login_weibo };
		String[] accounts = { "qq_u77", "wx_u77", "wb_u77" };
		for (int i = 0; i < buttons.length; i++) {
			// A fresh screen is opened for each platform, because each successful login finishes
			// the one before.
			LoginActivity login = open();
			login.findViewById(buttons[i]).performClick();
			assertBackToMain(login);
			assertEquals(accounts[i], CyberGoCanst.account);
			// The stored UserID must equal whatever id the static field now holds, so memory and
			// preferences agree.
			assertEquals(CyberGoCanst.userId, login.getSharedPreferences("user.db", Context.MODE_PRIVATE).getInt("UserID", 0));
		}
	}

	@Test
	public void wrongInputCancelledSignInAndMissingQq() {
		TestSupport.loggedInUser("13800138003");
		// Zeroed so that the final userId check shows none of the failed attempts logged anyone
		// in.
		CyberGoCanst.userId = 0;
		LoginActivity login = open();
		EditText phone = (EditText) login.findViewById(R.id.login_username);
		EditText password = (EditText) login.findViewById(R.id.login_password);
		type(login, "", "abc123");
		assertEquals("请输入手机号码", phone.getError().toString());
		// A number with a disallowed prefix fails the local format check and is reported as a
		// field error, like the empty case.
		type(login, "12800138003", "abc123");
		assertEquals("手机号码格式不正确", phone.getError().toString());
		// 17x 号码格式正确, 交给后台查
		type(login, "17800138003", "abc123");
		// Server-side rejections come back as toasts rather than field errors, so the test waits
		// on the latest toast text.
		TestSupport.idleUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		type(login, "13800138003", "");
		assertEquals("请输入密码", password.getError().toString());
		type(login, "13800138003", "abc999");
		TestSupport.idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertEquals(0, CyberGoCanst.userId);

		// 没有人授权(替身默认): 用户取消, 留在登录页
		login.findViewById(R.id.login_wechat).performClick();
		// Settling lets any pending work run, so a late navigation would be caught by the two
		// checks below.
		TestSupport.settle();
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());

		// 没装QQ: 提示安装, 点"下载"打开QQ下载页
		login.findViewById(R.id.login_qq).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请先安装QQ客户端", shadowOf(dialog).getMessage().toString());
		// The positive button is the download choice; idling the main looper lets its handler
		// start the VIEW intent read next.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("app.qq.com", download.getData().getHost());
	}
}
