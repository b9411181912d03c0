/*
 * Tests restaurant booking. A restaurant detail page lists one coupon whose button opens the
 * booking screen, where plus buttons add set meals and a date and contact details complete the
 * form; a confirm screen then books and pays through PayTask. reserveFromPlace and reserve are the
 * shared entry steps, and each waits for the data it needs before returning. Orders are read back
 * from the server with the WiFi test's orders helper, and tearDown clears the PayTask answer so
 * one test's success does not leak into the next.
 */
package app.privorix.cybergo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.privorix.cybergo.TestSupport;
import stubserver.StubServer;

import com.alipay.sdk.app.PayTask;
import com.talrolor.go.jp.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** D4: 在餐厅详情的优惠券上点"预约" → 选套餐和日期 → 确认订单 → 支付宝付款, 订单标为已付款 */
@RunWith(RobolectricTestRunner.class)
public class ReserveActivityTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.settle();
		PayTask.setAnswer(null);
	}

	/** 从附近列表打开寿司大(只带 id), 点优惠券行上的预约按钮 */
	static Intent reserveFromPlace() {
		final FoodInfoActivity food = Robolectric.buildActivity(FoodInfoActivity.class,
				new Intent().putExtra("id", "1")).setup().get();
		final ListView cards = (ListView) food.findViewById(R.id.card_list);
		// The coupon list fills once the detail reply arrives; exactly one row is expected.
		TestSupport.idleUntil(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1);
		// The row is built from the adapter and its button clicked directly; with no one logged
		// in, the click opens login instead, as the second test checks.
		View pay = cards.getAdapter().getView(0, null, cards).findViewById(R.id.food_to_pay);
		assertEquals(View.VISIBLE, pay.getVisibility());
		pay.performClick();
		return shadowOf(food).getNextStartedActivity();
	}

	static ReserveActivity reserve(Intent i) {
		final ReserveActivity r = Robolectric.buildActivity(ReserveActivity.class, i).setup().get();
		// The shop name appears once the package reply has been applied.
		TestSupport.idleUntil(() -> TestSupport.text(r, R.id.shop_name).equals("寿司大 新宿店"));
		// Idles 100 ms more of looper time so delayed posts that build the package rows run before
		// tests touch them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return r;
	}

	/** 套餐行的"+"按钮 */
	static View plus(ReserveActivity r, int row) {
		// The plus button is the third child of the amount control in a laid-out row, so the row
		// must already be on screen.
		ViewGroup amount = (ViewGroup) ((ListView) r.findViewById(R.id.package_list)).getChildAt(row).findViewById(R.id.mAmount);
		return amount.getChildAt(2);
	}

	@Test
	public void bookSetMealAndPay() throws Exception {
		int uid = TestSupport.loggedInUser("13800000004");
		Intent i = reserveFromPlace();
		assertEquals(ReserveActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("id"));

		ReserveActivity r = reserve(i);
		assertEquals("餐厅预约", TestSupport.text(r, R.id.title_center));
		plus(r, 0).performClick();
		plus(r, 0).performClick();
		// Two taps on the first package at 300 each: 2 × 300 = 600.
		assertEquals("合计：RMB600元", TestSupport.text(r, R.id.all_price));
		// Booking for tomorrow passes the check that the meal time is not earlier than now.
		PromotionWifiApplyActivityTest.pickDate(r, R.id.meal_time, 1);
		TestSupport.type(r, R.id.meal_name, "李四");
		TestSupport.type(r, R.id.meal_phone, "13812345678");
		TestSupport.type(r, R.id.wxNum, "lisi_wx");
		r.findViewById(R.id.submit).performClick();
		// Asserts the started activity is the confirm screen and returns its intent.
		Intent confirm = PromotionCardActivityTest.next(r, FirmOrderActivity.class);

		FirmOrderActivity f = Robolectric.buildActivity(FirmOrderActivity.class, confirm).setup().get();
		assertEquals("确认订单", TestSupport.text(f, R.id.title_center));
		assertEquals("寿司大 新宿店", TestSupport.text(f, R.id.shop_name));
		assertEquals("李四", TestSupport.text(f, R.id.meal_name));
		assertEquals("lisi_wx", TestSupport.text(f, R.id.wxNum));
		assertEquals("合计：RMB600元", TestSupport.text(f, R.id.all_price));
		ListView rows = (ListView) f.findViewById(R.id.package_list);
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("双人寿司套餐", ((android.widget.TextView) row.findViewById(R.id.packageName)).getText().toString());
		// Unit price and count, RMB300 times 2, match the 600 total.
		assertEquals("RMB300元 X2", ((android.widget.TextView) row.findViewById(R.id.packageCount)).getText().toString());

		// 支付宝付款成功: 订单已付款, 打开我的订单
		PayTask.setAnswer("9000");
		f.findViewById(R.id.sure).performClick();
		// The confirm screen finishes once payment succeeds.
		TestSupport.idleUntil(() -> f.isFinishing());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MyOrderActiviry.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
		JSONObject order = PromotionWifiApplyActivityTest.orders(uid).getJSONObject(0);
		// order_type 3 is how this booking is stored, and status 2 is paid; the contact's name
		// goes into the address field.
		assertEquals("3", order.getString("order_type"));
		assertEquals("2", order.getString("status"));
		assertEquals(600, order.getDouble("order_price"), 0.001);
		assertTrue(order.getString("address").contains("李四"));
	}

	@Test
	public void reserveNeedsLoginAndAValidForm() {
		// With no user logged in, the booking button leads to the login screen.
		assertEquals(LoginActivity.class.getName(), reserveFromPlace().getComponent().getClassName());

		TestSupport.loggedInUser("13800000005");
		ReserveActivity r = reserve(reserveFromPlace());
		View submit = r.findViewById(R.id.submit);
		submit.performClick();
		// The checks run in a fixed order; each field is filled before the next click, so each
		// click shows the next message.
		assertEquals("请填写预约人姓名", ShadowToast.getTextOfLatestToast());
		TestSupport.type(r, R.id.meal_name, "李四");
		submit.performClick();
		assertEquals("请选择用餐时间", ShadowToast.getTextOfLatestToast());
		// A date of today is refused as earlier than the current time.
		PromotionWifiApplyActivityTest.pickDate(r, R.id.meal_time, 0);
		submit.performClick();
		assertEquals("用餐时间不能早于当前时间", ShadowToast.getTextOfLatestToast());
		PromotionWifiApplyActivityTest.pickDate(r, R.id.meal_time, 2);
		TestSupport.type(r, R.id.meal_phone, "12345678901");
		submit.performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		TestSupport.type(r, R.id.meal_phone, "13812345678");
		submit.performClick();
		// Every field is valid but no package count was raised, so the last check fails and
		// nothing starts.
		assertEquals("请选择套餐", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(r).getNextStartedActivity());
	}

	/** 确认订单: 预订或下单的回复不对时提示, 去掉遮罩层和加载框, 可以再付款 */
	@Test
	public void firmOrderFailuresUnlockTheScreen() throws Exception {
		int uid = TestSupport.loggedInUser("13800000006");
		ReserveActivity r = reserve(reserveFromPlace());
		plus(r, 0).performClick();
		PromotionWifiApplyActivityTest.pickDate(r, R.id.meal_time, 1);
		TestSupport.type(r, R.id.meal_name, "李四");
		TestSupport.type(r, R.id.meal_phone, "13812345678");
		r.findViewById(R.id.submit).performClick();
		FirmOrderActivity f = Robolectric.buildActivity(FirmOrderActivity.class,
				PromotionCardActivityTest.next(r, FirmOrderActivity.class)).setup().get();
		// The first reply makes booking fail with a non-success code; the second leaves booking to
		// the server and breaks the order step with a body that is not JSON.
		String[][] answers = { { "locationBook", "{\"code\":105,\"message\":\"预订失败\"}" }, { "addOrder", "<html>" } };
		for (String[] a : answers) {
			ShadowToast.reset();
			// Each reply is queued just before its click and used once, so each pass of the loop
			// breaks only one step.
			StubServer.start(8099).answerOnce(a[0], 200, a[1]);
			f.findViewById(R.id.sure).performClick();
			TestSupport.settle();
			// After each failure the overlay and loading dialog are gone, so the button can be
			// pressed again.
			assertEquals(View.GONE, f.findViewById(R.id.bg_all).getVisibility());
			assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
			assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
		}
		PayTask.setAnswer("9000");
		f.findViewById(R.id.sure).performClick();
		TestSupport.idleUntil(() -> f.isFinishing());
		// The retry goes through and the newest order is paid.
		assertEquals("2", PromotionWifiApplyActivityTest.orders(uid).getJSONObject(0).getString("status"));
	}

	/** 后台回复的趣豆是 null: 按 0 算, 照样能提交 */
	@Test
	public void bookWhenTheScoreIsNull() throws Exception {
		int uid = TestSupport.loggedInUser("13800000006");
		Intent i = reserveFromPlace();
		// Fetches the real package reply and changes only user_q_score to JSON null, so everything
		// else the screen needs stays the same.
		JSONObject reply = TestSupport.post("/service!locationPackageList.do", "location_id", "1", "user_id", uid + "");
		JSONObject message = new JSONObject(reply.getString("message")).put("user_q_score", JSONObject.NULL);
		// message is itself JSON text, so the edited object is serialised back into it before the
		// reply is queued.
		StubServer.start(8099).answerOnce("locationPackageList", 200, reply.put("message", message.toString()).toString());
		// The booking screen is built only now, so its package request is the one that gets the
		// edited reply.
		ReserveActivity r = reserve(i);
		plus(r, 0).performClick();
		PromotionWifiApplyActivityTest.pickDate(r, R.id.meal_time, 1);
		TestSupport.type(r, R.id.meal_name, "李四");
		TestSupport.type(r, R.id.meal_phone, "13812345678");
		r.findViewById(R.id.submit).performClick();
		Intent confirm = PromotionCardActivityTest.next(r, FirmOrderActivity.class);
		// A null score reaches the confirm screen as 0; the -1 default would show the extra was
		// missing.
		assertEquals(0, confirm.getDoubleExtra("user_qudou", -1), 0);
	}
}
