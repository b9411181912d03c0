/*
 * A newly registered user has zero of both balances, so the personal center refuses both the
 * exchange and the withdrawal. The withdrawal page is then opened directly with a balance of 5 to
 * step through each form check, and finally the backend's own balance check.
 */
package app.privorix.cybergo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import app.privorix.cybergo.TestSupport;

import com.talrolor.go.jp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** S9 的规则: 没有趣分/趣豆时不能兑换提现, 提现表单的检查, 后台余额不足 */
@RunWith(RobolectricTestRunner.class)
public class CrashActivityTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@After
	public void settle() {
		TestSupport.settle();
	}

	/**
	 * Fills all three fields before every submit, so each call tests one rule while the other
	 * fields are valid.
	 */
	private static void withdraw(CrashActivity crash, String account, String name, String money) {
		((EditText) crash.findViewById(R.id.alipayAccount)).setText(account);
		((EditText) crash.findViewById(R.id.realName)).setText(name);
		((EditText) crash.findViewById(R.id.cashMoney)).setText(money);
		crash.findViewById(R.id.crashQuer).performClick();
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void noPointsWrongFormAndServerBalance() {
		TestSupport.loggedInUser("13800138010");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final PersionCenterActivity pc = TestSupport.startTab(PersionCenterActivity.class, main);
		// The balance text is filled from a backend reply. Waiting for it keeps the button checks
		// from running on values that have not loaded.
		TestSupport.idleUntil(() -> ((TextView) pc.findViewById(R.id.myfunNub)).getText().length() > 0);
		pc.findViewById(R.id.changefunbeans).performClick();
		assertEquals("趣分不足100，无法兑换", ShadowToast.getTextOfLatestToast());
		pc.findViewById(R.id.crash).performClick();
		assertEquals("趣豆不足，无法提现", ShadowToast.getTextOfLatestToast());

		// 提现页以为有5个趣豆, 后台的余额是0
		final CrashActivity crash = Robolectric.buildActivity(CrashActivity.class,
				new Intent().putExtra("qudou", "5")).setup().get();
		withdraw(crash, "", "张三", "1");
		assertEquals("请输入支付宝账号", dialogMessage());
		withdraw(crash, "zs@example.com", "", "1");
		assertEquals("请输入真实姓名", dialogMessage());
		withdraw(crash, "zs@example.com", "张三", "0");
		assertEquals("请输入正确的提现金额", dialogMessage());
		// After the reset, the next lookup returns null unless a new dialog opens. This matters
		// because the expected message is the same as the previous one.
		ShadowAlertDialog.reset();
		// 6 is above the 5 passed in, and 1.5 below is not a whole number, so both are rejected
		// like 0.
		withdraw(crash, "zs@example.com", "张三", "6");
		assertEquals("请输入正确的提现金额", dialogMessage());
		ShadowAlertDialog.reset();
		withdraw(crash, "zs@example.com", "张三", "1.5");
		assertEquals("请输入正确的提现金额", dialogMessage());
		withdraw(crash, "zs@example.com", "张三", "5");
		// 5 passes the local checks, but the backend balance is 0, so the request is refused and
		// the page stays open.
		TestSupport.idleUntil(() -> "趣豆余额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(crash.isFinishing());
	}
}
