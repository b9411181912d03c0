/*
 * Checks that every payment screen marks an order paid when the Alipay PayTask answers "9000".
 * setUp logs in a fresh user through TestSupport's local server, saves one delivery address and
 * sets that answer. Each test then drives a page, waits for it to close and reads the user's
 * orders back from the server with order(). Index 0 is always the newest order, so which index a
 * check reads depends on how many orders exist by then. tearDown clears the answer so it does not
 * carry into other test classes.
 */
package app.privorix.cybergo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

/** M9: 支付宝支付替身回答已付款时, 各支付页把订单改为已付款 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	private int user;
	private String address;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		user = TestSupport.loggedInUser("13800000007");
		// The address id is read from the JSON string held in "message";
		// ordersListAndDetailPayUnpaidOrders needs it to create orders directly over HTTP.
		address = new JSONObject(TestSupport.post("/service!addGoodsAddress.do", "user_id", "" + user, "username", "钱七",
				"user_tel", "13912345678", "postcode", "1000001", "province", "1", "address", "港区1-1").getString("message"))
				.getString("id");
		PayTask.setAnswer("9000");
	}

	@After
	public void tearDown() {
		TestSupport.settle();
		// Cleared only after settle, so any payment still pending when the test body ends is still
		// answered as paid.
		PayTask.setAnswer(null);
	}

	private JSONObject order(int i) throws Exception {
		// Asks the server afresh on every call, so it always sees the latest status; index 0 is
		// the most recent order.
		return new JSONArray(TestSupport.post("/service!myOrder.do", "user_id", "" + user).getString("message")).getJSONObject(i);
	}

	/** 付款成功: 提示, 打开我的订单, 关闭本页 */
	private static void paidAndLeft(final Activity page) {
		// Waits for the page to finish first, because the toast and the MyOrderActiviry launch are
		// only expected once the page closes.
		TestSupport.idleUntil(() -> page.isFinishing());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MyOrderActiviry.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void buyNowAndCartOrdersArePaid() throws Exception {
		final OrderInfoActivity now = OrderInfoActivityTest.buyNow();
		OrderInfoActivityTest.pickAddress(now);
		now.findViewById(R.id.cnSongda).performClick();
		// The cnSongda fee arrives asynchronously, so the test waits until "30" is shown before
		// paying; the 115.0 total checked below includes that fee.
		TestSupport.idleUntil(() -> ((TextView) now.findViewById(R.id.youfei)).getText().toString().contains("30"));
		now.findViewById(R.id.order_sure).performClick();
		paidAndLeft(now);
		assertEquals("2", order(0).getString("status"));
		assertEquals(115.0, order(0).getDouble("order_price"), 0.001);

		// 购物车结算
		TestSupport.post("/service!addShoppingCart.do", "user_id", "" + user, "goods_id", "1008", "goods_num", "2");
		// The cart row id, not the goods id, is what goes into the shopIds extra below.
		String row = new JSONArray(new JSONObject(TestSupport.post("/service!myShoppingCart.do", "user_id", "" + user)
				.getString("message")).getString("list")).getJSONObject(0).getString("id");
		final OrderListInfoActivity cart = Robolectric.buildActivity(OrderListInfoActivity.class, new Intent()
				.putExtra("goodsIds", "1008").putExtra("shopIds", row).putExtra("user_qd", "0")).setup().get();
		// order_username fills only once the saved address has loaded, and only then is delivery
		// chosen.
		TestSupport.idleUntil(() -> ((TextView) cart.findViewById(R.id.order_username)).length() > 0);
		cart.findViewById(R.id.djSongda).performClick();
		// The 40.0 total checked below is paid only after the fee of 10 is shown.
		TestSupport.idleUntil(() -> ((TextView) cart.findViewById(R.id.youfei)).getText().toString().contains("10"));
		cart.findViewById(R.id.pay_money).performClick();
		paidAndLeft(cart);
		assertEquals("2", order(0).getString("status"));
		assertEquals(40.0, order(0).getDouble("order_price"), 0.001);
	}

	@Test
	public void ordersListAndDetailPayUnpaidOrders() throws Exception {
		String[] nos = new String[2];
		for (int i = 0; i < 2; i++) {
			nos[i] = new JSONObject(TestSupport.post("/service!addOrder.do", "user_id", "" + user, "goods_id", "1003",
					"goods_num", "1", "address_id", address, "order_type", "1").getString("message")).getString("order_no");
		}
		// 我的订单里付款(最新的在前)
		final ListView list = MyOrderActiviryTest.openOrders(2);
		// Row 0 is the newer order, nos[1]. After paying it, order(0) reads "2" and order(1),
		// which is nos[0], still reads "1".
		list.getChildAt(0).findViewById(R.id.order_payment).performClick();
		TestSupport.idleUntil(() -> MyOrderActiviryTest.text(list.getChildAt(0), R.id.order_status).equals("已付款"));
		assertEquals("2", order(0).getString("status"));
		assertEquals("1", order(1).getString("status"));

		// 订单详情里付款
		final OrderDetialActivity detail = Robolectric.buildActivity(OrderDetialActivity.class, new Intent()
				.putExtra("order_no", nos[0]).putExtra("order_sumprice", "58").putExtra("order_name", "白色恋人")
				.putExtra("addressStr", "[]")).setup().get();
		// The detail page opens nos[0], the older order that is still unpaid, so order(1) is the
		// one expected to turn "2".
		detail.findViewById(R.id.order_pay).performClick();
		TestSupport.idleUntil(() -> detail.isFinishing());
		assertEquals("2", order(1).getString("status"));
	}
}
