/*
 * Robolectric tests for the personal centre tab: the profile display, the entries it opens,
 * logout, exchanging points for beans, withdrawing beans, and the update and about screens. Each
 * test logs a user in through TestSupport against the local server. openTab then builds
 * MainActivity, clicks its "my" tab and waits until the user name shows. Launches are read with
 * getNextStartedActivity, which removes the intent it returns, so each click is checked before the
 * next one. exchangePointsAndWithdraw first creates an order over HTTP and marks it paid, so the
 * account has points to spend.
 */
package app.privorix.cybergo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static app.privorix.cybergo.TestSupport.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.privorix.cybergo.TestSupport;
import app.privorix.cybergo.util.CyberGoCanst;

import com.talrolor.go.jp.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** S7 个人中心和退出登录, S9 趣分兑换和趣豆提现, S12 检查更新和关于 */
@RunWith(RobolectricTestRunner.class)
public class PersionCenterActivityTest {

	/**
	 * Set by openTab; it keeps the MainActivity that hosts the tab for the length of a test.
	 */
	private MainActivity main;

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@After
	public void settle() {
		TestSupport.settle();
	}

	/** 登录后点"我的"标签, 等个人资料显示出来 */
	private PersionCenterActivity openTab() {
		// Callers log the user in before this, so the tab is built for that session.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_my_image).performClick();
		final PersionCenterActivity pc = TestSupport.startTab(PersionCenterActivity.class, main);
		// The profile loads asynchronously; usernames stays empty until the reply arrives.
		TestSupport.idleUntil(() -> text(pc, R.id.usernames).length() > 0);
		return pc;
	}

	private static String opened(Activity a) {
		// Consumes the launched intent, so a second call returns the following launch. If nothing
		// was launched, it fails with a NullPointerException.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void showsUserOpensEntriesAndLogsOut() {
		TestSupport.loggedInUser("13800138005");
		final PersionCenterActivity pc = openTab();
		assertEquals("个人中心", text(pc, R.id.title_center));
		assertEquals("13800138005", text(pc, R.id.usernames));
		assertEquals("0", text(pc, R.id.myfunNub));
		assertEquals("0", text(pc, R.id.myfunbeansNub));
		assertEquals("已是最新版本", text(pc, R.id.isUpdate));

		// entries and screens are parallel arrays: entry i must open screens[i], so both need the
		// same length and order.
		int[] entries = { R.id.myOrder, R.id.myCart, R.id.myCollection, R.id.messageBox, R.id.funbeansNubs,
				R.id.phoneNums, R.id.aboutApp, R.id.imageUser };
		Class<?>[] screens = { MyOrderActiviry.class, ShoppingCartActiviry.class, MyCollectionActivity.class,
				MessageBoxActivity.class, FunBeanNum.class, CustomerServiceActivity.class, AboutQuWanActivity.class,
				MyInfoActivity.class };
		for (int i = 0; i < entries.length; i++) {
			pc.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), opened(pc));
		}
		pc.findViewById(R.id.my_address).performClick();
		// The address entry starts its screen only after asynchronous work, so the test waits with
		// peek. Peek leaves the intent in place for the next line to consume.
		TestSupport.idleUntil(() -> shadowOf(pc).peekNextStartedActivity() != null);
		Intent address = shadowOf(pc).getNextStartedActivity();
		assertEquals(AddressActivity.class.getName(), address.getComponent().getClassName());
		// The default is true, so a missing extra would also fail this check; the entry must send
		// type false explicitly.
		assertFalse(address.getBooleanExtra("type", true));

		// 退出登录: 清掉登录状态, 回到首页标签
		pc.findViewById(R.id.myExit).performClick();
		// Logout takes effect synchronously on the click. The static userId and the UserID
		// preference both become 0, and the preference default of -1 makes a missing key fail.
		assertEquals(0, CyberGoCanst.userId);
		assertEquals(0, pc.getSharedPreferences("user.db", Context.MODE_PRIVATE).getInt("UserID", -1));
		assertEquals("index", MainActivity.mTabHost.getCurrentTabTag());
	}

	@Test
	public void opensWithoutTabFromTitleButtons() {
		TestSupport.loggedInUser("13800138007");
		// Only the setup of MainActivity matters here; the instance is not kept.
		Robolectric.buildActivity(MainActivity.class).setup();
		// 其他页面标题栏的会员按钮直接启动, 没有父Activity
		final PersionCenterActivity pc = Robolectric.buildActivity(PersionCenterActivity.class).setup().get();
		TestSupport.idleUntil(() -> text(pc, R.id.usernames).length() > 0);
		assertEquals("13800138007", text(pc, R.id.usernames));
	}

	@Test
	public void exchangePointsAndWithdraw() throws Exception {
		// Goods 13 costs 229, as the comment below says. Setting the order status to "2" marks it
		// paid, which gives 229 points for the tab to show.
		String id = String.valueOf(TestSupport.loggedInUser("13800138006"));
		// 买一件229元的保温杯并付款, 得229趣分
		JSONObject addr = new JSONObject(TestSupport.post("/service!addGoodsAddress.do", "user_id", id, "username", "张三",
				"user_tel", "13800138006", "address", "新宿区1-1", "province", "1").getString("message"));
		JSONObject order = new JSONObject(TestSupport.post("/service!addOrder.do", "user_id", id, "order_type", "1",
				"goods_id", "13", "goods_num", "1", "address_id", addr.getString("id")).getString("message"));
		TestSupport.post("/service!updateOrderStatus.do", "user_id", id, "order_no", order.getString("order_no"), "status", "2");

		final PersionCenterActivity pc = openTab();
		assertEquals("229", text(pc, R.id.myfunNub));
		pc.findViewById(R.id.changefunbeans).performClick();
		// The confirm dialog uses a custom view that holds both the message and the queding
		// button.
		View confirm = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("可兑换2个趣豆，确定兑换吗？", ((TextView) confirm.findViewById(R.id.changefunbeanpopuptext)).getText().toString());
		confirm.findViewById(R.id.queding).performClick();
		// 229 points at 200 points per bean give 2 beans and leave 29, which are the figures
		// asserted next.
		TestSupport.idleUntil(() -> text(pc, R.id.myfunbeansNub).equals("2"));
		assertEquals("29", text(pc, R.id.myfunNub));
		assertEquals("兑换成功：200趣分兑换了2趣豆", ShadowToast.getTextOfLatestToast());

		pc.findViewById(R.id.funbeansNubs).performClick();
		FunBeanNum help = Robolectric.buildActivity(FunBeanNum.class, shadowOf(pc).getNextStartedActivity()).setup().get();
		assertEquals("趣分&趣豆", text(help, R.id.title_center));

		pc.findViewById(R.id.crash).performClick();
		Intent withdraw = shadowOf(pc).getNextStartedActivity();
		// The bean count reaches CrashActivity as the string extra qudou; with 2 beans, the page
		// shows a maximum of RMB2元.
		assertEquals("2", withdraw.getStringExtra("qudou"));
		final CrashActivity crash = Robolectric.buildActivity(CrashActivity.class, withdraw).setup().get();
		assertEquals("RMB2元", text(crash, R.id.max_money));
		((EditText) crash.findViewById(R.id.alipayAccount)).setText("zhangsan@example.com");
		((EditText) crash.findViewById(R.id.realName)).setText("张三");
		((EditText) crash.findViewById(R.id.cashMoney)).setText("2");
		crash.findViewById(R.id.crashQuer).performClick();
		// Submitting the amount of 2 closes the page with RESULT_OK.
		TestSupport.idleUntil(() -> crash.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(crash).getResultCode());
		assertEquals("提现申请已提交，2元将转入支付宝 zhangsan@example.com", ShadowToast.getTextOfLatestToast());

		// Delivers that result back to the centre, which responds with the pending-review dialog;
		// that dialog's view is a bare TextView.
		shadowOf(pc).receiveResult(withdraw, Activity.RESULT_OK, null);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提现申请已提交，请耐心等待审核", ((TextView) shadowOf(done).getView()).getText().toString());
		// 回到个人中心, 窗口重新获得焦点时刷新
		pc.onWindowFocusChanged(true);
		TestSupport.idleUntil(() -> text(pc, R.id.myfunbeansNub).equals("0"));
	}

	@Test
	public void checkUpdateAndAbout() {
		TestSupport.loggedInUser("13800138008");
		PersionCenterActivity pc = openTab();
		// 后台的版本号和应用的一样
		pc.findViewById(R.id.updateLayout).performClick();
		// The server reports the same version as the app, so a toast says the app is up to date
		// and isUpdate stays false.
		TestSupport.idleUntil(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(CyberGoCanst.isUpdate);

		pc.findViewById(R.id.aboutApp).performClick();
		AboutQuWanActivity about = Robolectric.buildActivity(AboutQuWanActivity.class, shadowOf(pc).getNextStartedActivity()).setup().get();
		assertEquals("关于趣玩", text(about, R.id.title_center));
		assertEquals("趣玩", text(about, R.id.appName));
		assertEquals("V 1.0", text(about, R.id.versionCode));
		assertEquals("客服电话：400-000-0000", text(about, R.id.phoneNum));
		// The title_left button finishes the about page.
		about.findViewById(R.id.title_left).performClick();
		assertTrue(about.isFinishing());
	}
}
