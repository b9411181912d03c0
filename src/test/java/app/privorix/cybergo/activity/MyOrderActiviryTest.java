/*
 * Robolectric tests for the order list and the screens reached from it. Orders are created with
 * direct backend posts, then MyOrderActiviry, OrderDetialActivity and PayActivity are driven by
 * clicks. Each order's backend status is read back through status(). setUp logs in a fresh user
 * and adds one address, storing both ids in the static fields shared by goodsOrder(), status() and
 * the tests. confirm() presses the positive button of the newest alert dialog, so it follows every
 * click that asks for confirmation. One-shot StubServer answers make a single request fail or
 * return bad data, to check how the list recovers.
 */
package app.privorix.cybergo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.privorix.cybergo.TestSupport;
import app.privorix.cybergo.layout.PullToRefreshView;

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
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** M8: 我的订单: 付款(未付款)、取消、申请退款; 订单详情取消; 支付信息页 */
@RunWith(RobolectricTestRunner.class)
public class MyOrderActiviryTest {

	/**
	 * Static so the static helpers can use them; setUp overwrites both before every test.
	 */
	static int user;
	static String address;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		user = TestSupport.loggedInUser("13800000006");
		// addGoodsAddress returns the created address as a JSON string in message; only its id is
		// kept.
		address = new JSONObject(TestSupport.post("/service!addGoodsAddress.do", "user_id", "" + user, "username", "赵六",
				"user_tel", "13912345678", "postcode", "1000001", "province", "1", "address", "千代田区1-1").getString("message"))
				.getString("id");
	}

	@After
	public void settle() {
		TestSupport.settle();
	}

	/** 下一个商品订单(待付款), 返回 message */
	static JSONObject goodsOrder(String spec) throws Exception {
		// spec is sent as goods_id and may hold several comma-joined ids: "1005,1003" gives one
		// order with two items.
		return new JSONObject(TestSupport.post("/service!addOrder.do", "user_id", "" + user, "goods_id", spec, "goods_num", "1",
				"address_id", address, "order_type", "1").getString("message"));
	}

	static String status(String orderNo) throws Exception {
		// Fetches the user's whole order list and scans it for the order number. If the order is
		// absent it returns null, which fails the equality checks.
		JSONArray all = new JSONArray(TestSupport.post("/service!myOrder.do", "user_id", "" + user).getString("message"));
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("order_no").equals(orderNo)) {
				return all.getJSONObject(i).getString("status");
			}
		}
		return null;
	}

	static ListView openOrders(int rows) {
		final MyOrderActiviry orders = Robolectric.buildActivity(MyOrderActiviry.class).setup().get();
		final ListView list = (ListView) orders.findViewById(R.id.order_listview);
		// Counts child views, not adapter items. A two-item order takes two rows (see the last
		// test), so rows is the number of rows on screen.
		TestSupport.idleUntil(() -> list.getChildCount() == rows);
		return list;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void confirm() {
		// Acts on the most recent alert dialog, so it must be called right after the click that
		// opened it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void payCancelAndRefundOrders() throws Exception {
		String unpaid = goodsOrder("1005").getString("order_no");
		// 已发货的 WiFi 租赁订单
		String mifi = new JSONObject(TestSupport.post("/service!applyMifi.do", "userid", "" + user, "departure_date", "2030-01-01",
				"return_date", "2030-01-03", "name", "赵六", "telephone", "13912345678").getString("message")).getString("mifiid");
		// The rental order passes the rental id from applyMifi as address_id, with order_type 2.
		String rented = new JSONObject(TestSupport.post("/service!addOrder.do", "user_id", "" + user, "goods_id", "-10",
				"address_id", mifi, "order_type", "2").getString("message")).getString("order_no");
		// Two status updates in turn bring the rental order to the state the list shows as
		// shipped.
		TestSupport.post("/service!updateOrderStatus.do", "user_id", "" + user, "order_no", rented, "status", "2");
		TestSupport.post("/service!updateOrderStatus.do", "user_id", "" + user, "order_no", rented, "status", "3");

		// The rental order was placed after the unpaid goods order and appears first, so newer
		// orders are listed on top.
		final ListView list = openOrders(2);
		View wifi = list.getChildAt(0), goods = list.getChildAt(1);
		assertEquals("已发货", text(wifi, R.id.order_status));
		assertEquals("申请退款", text(wifi, R.id.order_payment));
		assertEquals("订单号：" + unpaid, text(goods, R.id.order_no));
		assertEquals("待付款", text(goods, R.id.order_status));
		assertEquals("实付：RMB229元", text(goods, R.id.order_price));

		// 付款: 支付替身默认未付款
		goods.findViewById(R.id.order_payment).performClick();
		// Payment ends in a toast: the test waits for any toast to appear, then checks its text.
		TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		// After the failed payment the backend status stays 1, the value shown as awaiting
		// payment.
		assertEquals("1", status(unpaid));

		// 取消
		goods.findViewById(R.id.order_delete).performClick();
		confirm();
		// The row is looked up in the list again on every poll because the list may rebind it.
		// After the cancel, the backend status is 4.
		TestSupport.idleUntil(() -> text(list.getChildAt(1), R.id.order_status).equals("已取消"));
		assertEquals("4", status(unpaid));

		// 申请退款
		list.getChildAt(0).findViewById(R.id.order_payment).performClick();
		// On a shipped order the payment button turns into a refund request that asks for
		// confirmation first.
		assertEquals("确定申请退款吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		TestSupport.idleUntil(() -> text(list.getChildAt(0), R.id.order_status).equals("退款中"));
		// The refund moves the rental order to status 5, shown as refund in progress.
		assertEquals("5", status(rented));
	}

	/** 滚到列表底部再上拉 */
	static void pullUp(ListView list, View pull) {
		// Selecting the last item scrolls the list to its end before the upward drag.
		list.setSelection(list.getCount() - 1);
		TestSupport.settle();
		// A negative distance drags upward from y=600.
		NearbyActivityTest.drag(pull, -500);
	}

	@Test
	public void failedAndBrokenRepliesKeepTheListRight() throws Exception {
		// Eleven orders is one more than the first page of ten, so the second page holds a single
		// order.
		for (int i = 0; i < 11; i++) {
			goodsOrder("1005");
		}
		// Builds a reply with one real order followed by an object that has only order_type.
		// Parsing fails on the second entry after the first has already been read.
		JSONArray broken = new JSONArray().put(new JSONArray(TestSupport.post("/service!myOrder.do", "user_id", "" + user)
				.getString("message")).get(0)).put(new JSONObject().put("order_type", "1"));
		// The very first list load gets HTTP 500, so no adapter exists until the pull-down below.
		StubServer.start(8099).answerOnce("myOrder", 500, "");
		MyOrderActiviry orders = Robolectric.buildActivity(MyOrderActiviry.class).setup().get();
		final ListView list = (ListView) orders.findViewById(R.id.order_listview);
		PullToRefreshView pull = (PullToRefreshView) orders.findViewById(R.id.parentLayout);
		TestSupport.settle();
		// 首次加载失败后下拉刷新: 这时才建立列表(第一页 10 单)
		NearbyActivityTest.drag(pull, 500);
		TestSupport.idleUntil(() -> list.getAdapter() != null && list.getCount() == 10);
		// 上拉失败, 再上拉还是第二页
		StubServer.start(8099).answerOnce("myOrder", 500, "");
		// The first pull-up takes the queued 500. The second must still ask for page two, so the
		// list ends at 11 rows without skipping or repeating a page.
		pullUp(list, pull);
		pullUp(list, pull);
		TestSupport.idleUntil(() -> list.getCount() == 11);
		// 下拉的回复第二单是坏的: 已解析的第一单不留到下一次回复
		StubServer.start(8099).answerOnce("myOrder", 200, new JSONObject().put("code", 200).put("message", broken.toString()).toString());
		list.setSelection(0);
		TestSupport.settle();
		NearbyActivityTest.drag(pull, 500);
		TestSupport.settle();
		// After that reply, the list view and its adapter must report the same count.
		assertEquals(list.getAdapter().getCount(), list.getCount());
		NearbyActivityTest.drag(pull, 500);
		TestSupport.settle();
		// A normal refresh afterwards shows the first page of ten, with nothing left over from the
		// bad reply.
		assertEquals(10, list.getCount());
	}

	@Test
	public void orderDetailCancelsAndPayPageShowsPrice() throws Exception {
		JSONObject placed = goodsOrder("1003");
		// OrderDetialActivity reads everything from extras. addressStr is a JSON array whose first
		// entry gives the address, and the empty cityName leaves nothing in the joined text.
		Intent intent = new Intent().putExtra("order_id", placed.getString("id")).putExtra("order_no", placed.getString("order_no"))
				.putExtra("order_sumprice", "58").putExtra("goods_price", "58").putExtra("goods_num", "1")
				.putExtra("order_name", "白色恋人").putExtra("goods_info", "北海道名产")
				.putExtra("addressStr", "[{\"username\":\"赵六\",\"user_tel\":\"13912345678\",\"provinceName\":\"东京都\","
						+ "\"cityName\":\"\",\"address\":\"千代田区1-1\"}]");
		final OrderDetialActivity detail = Robolectric.buildActivity(OrderDetialActivity.class, intent).setup().get();
		assertEquals("东京都千代田区1-1", ((TextView) detail.findViewById(R.id.address_info)).getText().toString());
		assertEquals("订单总价：RMB58元", ((TextView) detail.findViewById(R.id.order_price)).getText().toString());
		// Cancel shows a toast and finishes the page, and the backend status then reads 4.
		detail.findViewById(R.id.order_cancel).performClick();
		TestSupport.idleUntil(() -> detail.isFinishing());
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		assertEquals("4", status(placed.getString("order_no")));

		// The pay page shows the shop name and the price it receives as extras.
		Activity pay = Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("order_no", placed.getString("order_no"))
				.putExtra("shopName", "趣玩商城").putExtra("orderPrice", "58")).setup().get();
		assertEquals("趣玩商城", ((TextView) pay.findViewById(R.id.shop_name)).getText().toString());
		assertEquals("订单金额：RMB58元", ((TextView) pay.findViewById(R.id.order_price)).getText().toString());
	}

	/** 两件商品的订单(两行)在下面, 只露出第一行; 上下滚动后按钮仍对应自己的订单 */
	@Test
	public void buttonsActOnTheirOwnOrderAfterScrolling() throws Exception {
		// goods ids "1005,1003" give one order with two item rows. It is placed first, so it ends
		// up below the newer single order.
		String two = goodsOrder("1005,1003").getString("order_no");
		String one = goodsOrder("1003").getString("order_no");
		// Two child rows are on screen: the single order and the first row of the two-item order.
		ListView list = openOrders(2);
		assertEquals("订单号：" + two, text(list.getChildAt(1), R.id.order_no));
		// 上下滚动几次: 第三行、第一行反复重新显示
		for (int i = 0; i < 5; i++) {
			// Building views for positions 2 and 0 with no convertView mimics rows scrolling in
			// and out, so any per-position state in the adapter is rebuilt several times.
			list.getAdapter().getView(2, null, list);
			list.getAdapter().getView(0, null, list);
		}
		list.getChildAt(0).findViewById(R.id.order_delete).performClick();
		confirm();
		// Cancelling the top row must change only the single order; the two-item order stays at
		// status 1.
		TestSupport.idleUntil(() -> text(list.getChildAt(0), R.id.order_status).equals("已取消"));
		assertEquals("4", status(one));
		assertEquals("1", status(two));
		// 两行的订单: 点最后一行的取消, 第一行的状态跟着变
		list.getAdapter().getView(2, null, list).findViewById(R.id.order_delete).performClick();
		confirm();
		TestSupport.idleUntil(() -> text(list.getChildAt(1), R.id.order_status).equals("已取消"));
		assertEquals("4", status(two));
	}
}
