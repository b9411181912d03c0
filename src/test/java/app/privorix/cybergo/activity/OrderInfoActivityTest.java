/*
 * Robolectric tests for buying one item straight from its detail page. buyNow() takes
 * GoodsInfoActivity through choosing a spec and confirming the popup, then builds
 * OrderInfoActivity from the intent it started. pickAddress() opens AddressActivity from that
 * page, picks the first row and hands the result back with receiveResult, because Robolectric does
 * not pass results between the activities it builds. setUp gives a fresh user a single address, so
 * the address list has exactly one row. The tests check prices, postage, the checks made before an
 * order is placed, and the unpaid order stored on the backend.
 */
package app.privorix.cybergo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static app.privorix.cybergo.TestSupport.text;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** M6: 立即购买: 商品详情选规格 → 确认订单 → 选收货地址, 配送方式 → 下单, 支付(未付款) */
@RunWith(RobolectricTestRunner.class)
public class OrderInfoActivityTest {

	private int user;

	@Before
	public void setUp() {
		TestSupport.startServer();
		user = TestSupport.loggedInUser("13800000004");
		// This is the only address, so it is the row pickAddress selects; its text is checked
		// after picking.
		TestSupport.post("/service!addGoodsAddress.do", "user_id", "" + user, "username", "李四", "user_tel", "13912345678",
				"postcode", "100000", "province", "11", "address", "朝阳区建国路1号");
	}

	@After
	public void settle() {
		TestSupport.settle();
	}

	/** 商品详情选第二个规格, 立即购买, 返回确认订单页 */
	static OrderInfoActivity buyNow() {
		final GoodsInfoActivity info = Robolectric.buildActivity(GoodsInfoActivity.class,
				new Intent().putExtra("id", "11").putExtra("imageUrl", "http://127.0.0.1:8099/upload/red.png")).setup().get();
		final GridView specs = (GridView) info.findViewById(R.id.goodsTypeGrid);
		// Waits until both spec cells are laid out; the click then picks the second one.
		TestSupport.idleUntil(() -> specs.getChildCount() == 2);
		specs.performItemClick(specs.getChildAt(1), 1, 1);
		info.findViewById(R.id.toPay).performClick();
		// The spec confirmation is a popup window, reached through the application shadow.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.queding).performClick();
		// The started intent is checked and then used to build the order page, standing in for the
		// real navigation.
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(OrderInfoActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(OrderInfoActivity.class, next).setup().get();
	}

	/** 点收货地址, 在地址列表里选第一条, 结果交回确认订单页 */
	static void pickAddress(final OrderInfoActivity order) {
		order.findViewById(R.id.order_address).performClick();
		Intent pick = shadowOf(order).getNextStartedActivity();
		final AddressActivity address = Robolectric.buildActivity(AddressActivity.class, pick).setup().get();
		final ListView rows = (ListView) address.findViewById(R.id.address_listview);
		TestSupport.idleUntil(() -> rows.getChildCount() == 1);
		// Choosing a row finishes the address list, and its result intent carries the chosen
		// address.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertEquals(true, address.isFinishing());
		shadowOf(order).receiveResult(pick, Activity.RESULT_OK, shadowOf(address).getResultIntent());
		// The name field filling up shows that the result has been applied.
		TestSupport.idleUntil(() -> text(order, R.id.order_username).length() > 0);
	}

	@Test
	public void buyOneGoodsNowLeavesUnpaidOrder() throws Exception {
		final OrderInfoActivity order = buyNow();
		assertEquals("资生堂 洗颜专科 洗面奶", text(order, R.id.order_name));
		assertEquals("120g×2支装", text(order, R.id.goodType));
		assertEquals("RMB85元", text(order, R.id.goods_unitprice));
		// The total is written with one decimal (85.0), unlike the unit price.
		assertEquals("合计：RMB85.0元", text(order, R.id.order_total));

		pickAddress(order);
		assertEquals("李四", text(order, R.id.order_username));
		assertEquals("收货地址：中国北京市朝阳区建国路1号", text(order, R.id.address_info));

		// 日本国内配送: 不满99元运费10元
		order.findViewById(R.id.djSongda).performClick();
		// Choosing domestic delivery fetches the postage. The test waits for 10 to show, which
		// gives 85 + 10 = 95.
		TestSupport.idleUntil(() -> text(order, R.id.youfei).contains("10"));
		assertEquals("合计：RMB95.0元", text(order, R.id.order_total));

		// Clears earlier toasts so the check below sees only the toast from placing the order.
		ShadowToast.reset();
		order.findViewById(R.id.order_sure).performClick();
		TestSupport.idleUntil(() -> order.isFinishing());
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		// After the failed payment the page opens the order list and finishes.
		assertEquals(MyOrderActiviry.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
		JSONObject placed = new JSONArray(TestSupport.post("/service!myOrder.do", "user_id", "" + user)
				.getString("message")).getJSONObject(0);
		// The order is stored unpaid, with postage included in its price.
		assertEquals("1", placed.getString("status"));
		assertEquals(95.0, placed.getDouble("order_price"), 0.001);
	}

	@Test
	public void confirmNeedsAddressThenDelivery() {
		final OrderInfoActivity order = buyNow();
		TestSupport.settle();
		// Confirming with no address chosen shows an alert that asks for one.
		order.findViewById(R.id.order_sure).performClick();
		assertEquals("请选择收货地址", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		pickAddress(order);
		// 再打开地址列表, 不选不删直接返回: 选好的地址还在
		order.findViewById(R.id.order_address).performClick();
		Intent again = shadowOf(order).getNextStartedActivity();
		AddressActivity address = Robolectric.buildActivity(AddressActivity.class, again).setup().get();
		TestSupport.settle();
		// Leaves the list with the title's back button without picking. The order page must keep
		// the address picked earlier, whatever result intent comes back.
		address.findViewById(R.id.title_left).performClick();
		shadowOf(order).receiveResult(again, Activity.RESULT_OK, shadowOf(address).getResultIntent());
		TestSupport.settle();
		assertEquals("李四", text(order, R.id.order_username));
		order.findViewById(R.id.order_sure).performClick();
		// With an address but no delivery method, the next alert asks for a delivery method.
		assertEquals("请选择配送方式", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
