/*
 * Robolectric tests for checking out the shopping cart. setUp gives a fresh user one address and
 * two cart entries. The cart screen selects everything and starts the confirmation page, which
 * loads its data from the backend. confirm() builds either confirmation screen from the same
 * intent and waits until the goods adapter and the address text are both set, so later reads see
 * loaded data. The tests cover delivery choice, postage, points deduction and placing the order,
 * then read the stored order and cart back from the backend.
 */
package app.privorix.cybergo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static app.privorix.cybergo.TestSupport.text;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import app.privorix.cybergo.TestSupport;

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
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** M5: 购物车结算: 勾选结算 → 确认订单(默认地址, 配送方式, 运费) → 下单, 删除购物车, 支付(未付款) */
@RunWith(RobolectricTestRunner.class)
public class OrderListInfoActivityTest {

	private int user;

	@Before
	public void setUp() {
		TestSupport.startServer();
		user = TestSupport.loggedInUser("13800000003");
		TestSupport.post("/service!addGoodsAddress.do", "user_id", "" + user, "username", "王小明", "user_tel", "13912345678",
				"postcode", "1600022", "province", "1", "address", "新宿区新宿3-1");
		// Two goods in the cart, so the cart list and both confirmation pages should show two
		// rows.
		TestSupport.post("/service!addShoppingCart.do", "user_id", "" + user, "goods_id", "1001", "goods_num", "1");
		TestSupport.post("/service!addShoppingCart.do", "user_id", "" + user, "goods_id", "1003", "goods_num", "1");
	}

	@After
	public void settle() {
		TestSupport.settle();
	}

	private static <T extends Activity> T confirm(Class<T> screen, Intent intent) {
		final T page = Robolectric.buildActivity(screen, intent).setup().get();
		final ListView goods = (ListView) page.findViewById(R.id.goods_list);
		// The page counts as loaded only when both the goods adapter and the address text are
		// present.
		TestSupport.idleUntil(() -> goods.getAdapter() != null && text(page, R.id.address_info).length() > 0);
		return page;
	}

	@Test
	public void checkOutCartLeavesUnpaidOrder() throws Exception {
		final ShoppingCartActiviry cart = Robolectric.buildActivity(ShoppingCartActiviry.class).setup().get();
		final ListView rows = (ListView) cart.findViewById(R.id.goods_listview);
		TestSupport.idleUntil(() -> rows.getAdapter() != null && rows.getChildCount() == 2);
		cart.findViewById(R.id.select_all).performClick();
		// With everything selected, the settle button starts the next page with the chosen goods
		// ids joined by commas.
		cart.findViewById(R.id.settlement_delete).performClick();
		Intent settle = shadowOf(cart).getNextStartedActivity();
		assertEquals("1001,1003", settle.getStringExtra("goodsIds"));

		// 旧的确认订单页也列出同样的商品
		OrderSetActivity old = confirm(OrderSetActivity.class, settle);
		// The older confirmation page gets the same intent and must list the same two goods.
		assertEquals(2, ((ListView) old.findViewById(R.id.goods_list)).getAdapter().getCount());

		final OrderListInfoActivity order = confirm(OrderListInfoActivity.class, settle);
		ListView goods = (ListView) order.findViewById(R.id.goods_list);
		assertEquals(2, goods.getAdapter().getCount());
		assertEquals("王小明", text(order, R.id.order_username));
		assertEquals("收货地址：日本东京都新宿区新宿3-1", text(order, R.id.address_info));
		// 103 is the sum of the two goods before postage.
		assertEquals("合计：RMB103元", text(order, R.id.all_money));
		// 0.5kg is the combined weight that the postage to China below is based on.
		assertEquals("0.5kg", text(order, R.id.dataZL));

		// 邮寄到中国: 按重量 30 元
		order.findViewById(R.id.cnSongda).performClick();
		// Postage is fetched after choosing delivery to China: 103 + 30 = 133.
		TestSupport.idleUntil(() -> text(order, R.id.youfei).contains("30"));
		assertEquals("合计：RMB133元", text(order, R.id.all_money));

		// Reset so the toast read below comes from placing this order.
		ShadowToast.reset();
		order.findViewById(R.id.pay_money).performClick();
		TestSupport.idleUntil(() -> order.isFinishing());
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals(MyOrderActiviry.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());

		JSONArray orders = new JSONArray(TestSupport.post("/service!myOrder.do", "user_id", "" + user).getString("message"));
		JSONObject placed = orders.getJSONObject(0);
		// Exactly one order holds both goods, with postage included in its price.
		assertEquals(1, orders.length());
		assertEquals("1", placed.getString("status"));
		assertEquals(133.0, placed.getDouble("order_price"), 0.001);
		assertEquals(2, new JSONArray(placed.getString("orderDetailList")).length());
		// Placing the order empties the cart on the backend.
		assertEquals("[]", new JSONObject(TestSupport.post("/service!myShoppingCart.do", "user_id", "" + user)
				.getString("message")).getString("list"));
	}

	/** 带小数的价格照实显示和下单; 邮费请求失败时关掉加载框, 要重新选配送方式; 没有趣豆也勾选抵扣, 照样能算邮费和下单 */
	@Test
	public void decimalPricePostageFailureAndEmptyPoints() throws Exception {
		TestSupport.post("/service!addShoppingCart.do", "user_id", "" + user, "goods_id", "1009", "goods_num", "1");
		// The third cart entry (index 2) is the newly added goods 1009, and its cart row id is
		// sent as shopIds.
		String row = new JSONArray(new JSONObject(TestSupport.post("/service!myShoppingCart.do", "user_id", "" + user)
				.getString("message")).getString("list")).getJSONObject(2).getString("id");
		final OrderListInfoActivity order = confirm(OrderListInfoActivity.class,
				new Intent().putExtra("goodsIds", "1009").putExtra("shopIds", row));
		// The decimal price is shown as it is: 239.5.
		assertEquals("合计：RMB239.5元", text(order, R.id.all_money));

		// The postage request gets HTTP 500 once.
		StubServer.start(8099).answerOnce("getPostage", 500, "");
		order.findViewById(R.id.cnSongda).performClick();
		TestSupport.settle();
		// The loading dialog is closed after the failure.
		assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
		// 邮费没有算出: 提示, 配送方式取消, 下单前要重新选
		assertEquals("请求失败，请检查网络", ShadowToast.getTextOfLatestToast());
		// The failed choice was undone, so placing the order asks for a delivery method again.
		order.findViewById(R.id.pay_money).performClick();
		assertEquals("请选择配送方式", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		((CheckBox) order.findViewById(R.id.qudou_num)).setChecked(true);
		order.findViewById(R.id.cnSongda).performClick();
		TestSupport.idleUntil(() -> text(order, R.id.youfei).contains("30"));
		// 239.5 + 30 = 269.5, the same as without deduction.
		assertEquals("合计：RMB269.5元", text(order, R.id.all_money));
		order.findViewById(R.id.pay_money).performClick();
		TestSupport.idleUntil(() -> order.isFinishing());
		JSONObject placed = new JSONArray(TestSupport.post("/service!myOrder.do", "user_id", "" + user).getString("message")).getJSONObject(0);
		// The stored price keeps the half.
		assertEquals(269.5, placed.getDouble("order_price"), 0.001);
	}
}
