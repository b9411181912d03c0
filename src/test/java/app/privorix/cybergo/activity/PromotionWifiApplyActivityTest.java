/*
 * Drives the pocket WiFi rental flow end to end against the local test server. The promotion page
 * opens the application form, and a filled form is submitted to the pay screen, which applies a
 * discount code and pays through PayTask. The static helpers are shared: the reserve tests reuse
 * pickDate and orders. orders reads a user's order list straight from the server, so assertions
 * check what was stored and not only what a screen shows. Each test starts a server and logs in a
 * user in setUp, and tearDown clears the PayTask answer so a success set in one test cannot carry
 * into the next.
 */
package app.privorix.cybergo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static app.privorix.cybergo.TestSupport.text;
import static app.privorix.cybergo.TestSupport.type;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;

import app.privorix.cybergo.TestSupport;

import com.alipay.sdk.app.PayTask;
import com.talrolor.go.jp.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import stubserver.StubServer;

/** D3: 随身WiFi租赁: 优惠页 → 申请表 → 支付页(抵扣码, 支付宝); 未付款留在我的订单里, 付款后标为已付款 */
@RunWith(RobolectricTestRunner.class)
public class PromotionWifiApplyActivityTest {

	/**
	 * Id of the logged-in user, used to read that user's orders back from the server.
	 */
	private int uid;

	@Before
	public void setUp() {
		TestSupport.startServer();
		uid = TestSupport.loggedInUser("13800000003");
	}

	@After
	public void tearDown() {
		TestSupport.settle();
		// Without this reset a "9000" answer set by one test would make payments go through in
		// later tests that expect them to fail.
		PayTask.setAnswer(null);
	}

	/** 点日期栏, 在弹出的日期选择里选 days 天以后, 点确定 */
	static void pickDate(Activity a, int field, int days) {
		// Clicking the date field shows a PopupWindow; the latest one recorded on the application
		// is taken as that picker.
		a.findViewById(field).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// The date is relative to today, so a request for 10 days ahead stays valid whenever the
		// test runs; Calendar.add rolls over month and year ends.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		((DatePicker) pop.getContentView().findViewById(R.id.pop_dataPicker))
				.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// The chosen date only reaches the field when pop_sure is clicked; settle lets posted work
		// finish before the caller reads the form.
		pop.getContentView().findViewById(R.id.pop_sure).performClick();
		TestSupport.settle();
	}

	/** 填好申请表: 两台, 机场自取, 10 天后出发, 14 天后回国 */
	static PromotionWifiApplyActivity fillForm(Intent form) {
		PromotionWifiApplyActivity f = Robolectric.buildActivity(PromotionWifiApplyActivity.class, form).setup().get();
		type(f, R.id.wifi_name, "张三");
		type(f, R.id.wifi_number, "13812345678");
		// Choosing two devices sets the deposit shown to 1000, which is checked before any dates
		// are picked.
		f.findViewById(R.id.wifi_two).performClick();
		assertEquals("RMB1000元", text(f, R.id.shouldMoney));
		// Departure in 10 days and return in 14 days count both ends, giving the 5 rental days the
		// pay screen later shows (14 − 10 + 1 = 5).
		pickDate(f, R.id.wifi_time, 10);
		type(f, R.id.wifi_departFlights, "NH921");
		pickDate(f, R.id.wifi_backTime, 14);
		type(f, R.id.wifi_backdepartFlights, "NH922");
		type(f, R.id.wifi_departCity, "东京");
		return f;
	}

	/**
	 * Idles the looper until the activity starts another one and returns that intent; the
	 * one-element array lets the lambda hand the intent out.
	 */
	static Intent submitted(final Activity a) {
		final Intent[] next = new Intent[1];
		TestSupport.idleUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	static JSONArray orders(int uid) throws Exception {
		// The myOrder reply carries the order list as JSON text inside message, so it is parsed a
		// second time; index 0 is the newest order in these tests.
		return new JSONArray(TestSupport.post("/service!myOrder.do", "user_id", uid + "").getString("message"));
	}

	/** 打开支付页, 等邮费算好 */
	static WifiPayActivity payScreen(Intent pay) {
		final WifiPayActivity p = Robolectric.buildActivity(WifiPayActivity.class, pay).setup().get();
		// The total stays empty until the postage reply has arrived and been added in, so a
		// non-empty total means the screen is ready.
		TestSupport.idleUntil(() -> text(p, R.id.wifiPayAllPrice).length() > 0);
		return p;
	}

	@Test
	public void applyUseCodeAndPay() throws Exception {
		final PromotionWifiActivity w = Robolectric.buildActivity(PromotionWifiActivity.class,
				new Intent().putExtra("id", "-10")).setup().get();
		// The title changes only when the promotion detail reply has been applied, so this wait
		// keeps the apply click from racing the load.
		TestSupport.idleUntil(() -> text(w, R.id.title_center).equals("随身WiFi租赁 日本全境4G"));
		w.findViewById(R.id.promotionwifiApply).performClick();
		Intent form = PromotionCardActivityTest.next(w, PromotionWifiApplyActivity.class);
		// The daily price per device handed to the form is 15, the base for every total below.
		assertEquals("15", form.getStringExtra("wifiPrice"));

		PromotionWifiApplyActivity f = fillForm(form);
		f.findViewById(R.id.apply_confirmation).performClick();
		Intent pay = submitted(f);
		assertEquals(WifiPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("5", pay.getStringExtra("wifiDays"));
		assertEquals("机场自取", pay.getStringExtra("sendType"));

		// 两台五天: 租金 15×2×5 + 押金 1000, 自取没有邮费
		WifiPayActivity p = payScreen(pay);
		assertEquals("2台", text(p, R.id.wifiNum));
		assertEquals("5天", text(p, R.id.wifiPayApplyDays));
		// Rent 150 plus deposit 1000; airport pickup adds no postage.
		assertEquals("合计：RMB1150元", text(p, R.id.wifiPayAllPrice));
		// 抵扣码抵扣 2 天
		type(p, R.id.wifiPayEdit, "WIFI2DAY");
		// WIFI2DAY is a code the test server accepts for two days, while OLD1DAY below is refused.
		p.findViewById(R.id.wifiPayEditBtn).performClick();
		TestSupport.idleUntil(() -> p.findViewById(R.id.DeducteRelative).getVisibility() == View.VISIBLE);
		// 等剩余天数的邮费回复到达(它重算应付总额)
		TestSupport.settle();
		assertEquals("2天", text(p, R.id.wifiPayDeducteDays));
		// The code takes off two device-days in total, not two days per device: 15 × (10 − 2) +
		// 1000 = 1120, which is 1150 − 30.
		assertEquals("合计：RMB1120元", text(p, R.id.wifiPayAllPrice));

		// 支付宝没有付款: 打开我的订单, 订单待付款
		p.findViewById(R.id.wifiPayBtn).performClick();
		// With no PayTask answer set the payment fails, but the order has already been placed, so
		// the app still moves to My Orders.
		assertEquals(MyOrderActiviry.class.getName(), submitted(p).getComponent().getClassName());
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		JSONObject unpaid = orders(uid).getJSONObject(0);
		// order_type 2 is what these WiFi orders are stored as; status 1 is unpaid, and the paid
		// case below shows status 2.
		assertEquals("2", unpaid.getString("order_type"));
		assertEquals("1", unpaid.getString("status"));
		// Both price fields hold the discounted 1120, so the deduction is applied before the order
		// is sent.
		assertEquals(1120, unpaid.getDouble("order_price"), 0.001);
		assertEquals(1120, unpaid.getDouble("goods_total"), 0.001);

		// 再申请一次, 这次支付宝付款成功: 订单标为已付款
		PayTask.setAnswer("9000");
		// The same form activity is reused, and its fields still hold what fillForm typed, so this
		// click submits an identical application.
		f.findViewById(R.id.apply_confirmation).performClick();
		WifiPayActivity p2 = payScreen(submitted(f));
		p2.findViewById(R.id.wifiPayBtn).performClick();
		// The new paid order is listed first and the earlier unpaid one moves to index 1, which
		// the next line checks is still unpaid.
		TestSupport.idleUntil(() -> "2".equals(orders(uid).getJSONObject(0).getString("status")));
		assertEquals("1", orders(uid).getJSONObject(1).getString("status"));
		// After a successful payment the pay screen finishes itself.
		assertTrue(p2.isFinishing());
	}

	@Test
	public void formAndCodeMistakesAreReported() {
		// The form is opened directly with the extras the promotion page would pass, skipping that
		// page.
		PromotionWifiApplyActivity f = fillForm(new Intent().putExtra("wifiPrice", "15").putExtra("id", "-10"));
		// 姓名为空, 手机号不对, 出发日期不足 7 天: 各弹出提示, 不提交
		type(f, R.id.wifi_name, "");
		// Each mistake is fixed before the next click, so each dialog reports the first rule still
		// broken.
		f.findViewById(R.id.apply_confirmation).performClick();
		assertEquals("请填写姓名", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		type(f, R.id.wifi_name, "张三");
		// Eleven digits alone are not enough: a number starting with 12 is still refused.
		type(f, R.id.wifi_number, "12345678901");
		f.findViewById(R.id.apply_confirmation).performClick();
		assertEquals("请填写正确的手机号码", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		type(f, R.id.wifi_number, "13812345678");
		// Three days ahead falls inside the seven-day limit the message states.
		pickDate(f, R.id.wifi_time, 3);
		f.findViewById(R.id.apply_confirmation).performClick();
		assertEquals("出发日期须在7天之后，请重新选择", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// 选邮寄就要填地址
		pickDate(f, R.id.wifi_time, 10);
		f.findViewById(R.id.radioMail).performClick();
		// Choosing mail reveals the address field, which then becomes required.
		assertEquals(View.VISIBLE, f.findViewById(R.id.wifi_address).getVisibility());
		f.findViewById(R.id.apply_confirmation).performClick();
		assertEquals("请填写邮寄地址", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Draining pending work makes a late submission show up as a started activity, which the
		// next line rules out.
		TestSupport.settle();
		assertEquals(null, shadowOf(f).getNextStartedActivity());

		// 支付页: 没填抵扣码, 抵扣码过期
		type(f, R.id.wifi_address, "东京都新宿区1-1");
		f.findViewById(R.id.apply_confirmation).performClick();
		final WifiPayActivity p = payScreen(submitted(f));
		assertEquals("邮寄", text(p, R.id.sendType));
		assertEquals("东京都新宿区1-1", text(p, R.id.address));
		// With the code field empty the app toasts at once without a request, so no wait is needed
		// here.
		p.findViewById(R.id.wifiPayEditBtn).performClick();
		assertEquals("请输入抵扣码", ShadowToast.getTextOfLatestToast());
		type(p, R.id.wifiPayEdit, "OLD1DAY");
		p.findViewById(R.id.wifiPayEditBtn).performClick();
		// The refusal comes from the server reply, so the toast is awaited; the deduction row
		// stays hidden.
		TestSupport.idleUntil(() -> "抵扣码无效".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, p.findViewById(R.id.DeducteRelative).getVisibility());
	}

	/** 回复坏了或请求失败: 关掉加载框, 提示, 可以再试; 抵扣码抵完所有天数时按押金下单 */
	@Test
	public void badRepliesAreReportedAndCanBeRetried() throws Exception {
		PromotionWifiApplyActivity f = fillForm(new Intent().putExtra("wifiPrice", "15").putExtra("id", "-10"));
		// A status 200 reply of "<html>" cannot be parsed as JSON; the form is expected to toast
		// the failure and close its loading dialog.
		StubServer.start(8099).answerOnce("applyMifi", 200, "<html>");
		f.findViewById(R.id.apply_confirmation).performClick();
		TestSupport.settle();
		assertEquals("申请失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertEquals(false, ShadowDialog.getLatestDialog().isShowing());

		// 邮费请求失败
		f.findViewById(R.id.apply_confirmation).performClick();
		// Nothing is queued for this click, so the server answers normally and the form moves on
		// to the pay screen.
		Intent pay = submitted(f);
		// The 500 is queued before the pay screen is built, because the screen asks for postage as
		// soon as it is created.
		StubServer.start(8099).answerOnce("getPostage", 500, "");
		WifiPayActivity noPostage = Robolectric.buildActivity(WifiPayActivity.class, pay).setup().get();
		TestSupport.settle();
		assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
		// Without postage the total still shows the 1150 of rent and deposit.
		assertEquals("合计：RMB1150元", text(noPostage, R.id.wifiPayAllPrice));
		// 没有邮费也不是免费订单: 付款走支付宝(未付), 订单仍待付款
		noPostage.findViewById(R.id.wifiPayBtn).performClick();
		TestSupport.settle();
		// Status 1 shows the order was placed and left unpaid, not treated as free.
		assertEquals("1", orders(uid).getJSONObject(0).getString("status"));

		// 两台各一天, 抵扣码抵 2 天: 只付押金; 第一次下单回复出错, 再点一次
		pickDate(f, R.id.wifi_backTime, 10);
		// A return date the same as departure gives one day per device, 2 device-days, all covered
		// by the two-day code: 15 × (2 − 2) + 1000 = 1000.
		f.findViewById(R.id.apply_confirmation).performClick();
		final WifiPayActivity p = payScreen(submitted(f));
		type(p, R.id.wifiPayEdit, "WIFI2DAY");
		p.findViewById(R.id.wifiPayEditBtn).performClick();
		TestSupport.settle();
		assertEquals("合计：RMB1000元", text(p, R.id.wifiPayAllPrice));
		// Clears earlier toasts so the next check sees only the one from this failed order.
		ShadowToast.reset();
		// A non-success code inside a 200 reply is reported like a network error, and the pay
		// button stays usable.
		StubServer.start(8099).answerOnce("addOrder", 200, "{\"code\":107,\"message\":\"稍后再试\"}");
		p.findViewById(R.id.wifiPayBtn).performClick();
		TestSupport.settle();
		assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
		p.findViewById(R.id.wifiPayBtn).performClick();
		// The retry places the order and opens My Orders; the stored price is the deposit alone.
		assertEquals(MyOrderActiviry.class.getName(), submitted(p).getComponent().getClassName());
		assertEquals(1000, orders(uid).getJSONObject(0).getDouble("order_price"), 0.001);
	}
}
