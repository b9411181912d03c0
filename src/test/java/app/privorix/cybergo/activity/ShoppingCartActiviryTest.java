/*
 * Tests the two shopping cart screens against the local test server. It covers adding a goods item
 * from its detail page, and the list cart with selection totals, edit mode and delete
 * confirmation. It also covers the grouped cart, which reads the same server cart. cart reads the
 * stored list straight from the server, so each screen action is checked against what was saved as
 * well as what is shown. The last test also builds a ShopCartAdapter by hand to check that rows
 * already selected count toward the total.
 */
package app.privorix.cybergo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.privorix.cybergo.TestSupport;
import app.privorix.cybergo.adapter.ShopCartAdapter;
import app.privorix.cybergo.bean.ShopBean;
import app.privorix.cybergo.util.CyberGoCanst;

import com.talrolor.go.jp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** M4: 从商品详情加入购物车; 购物车勾选、编辑、删除; 分组购物车 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartActiviryTest {

	private int user;

	@Before
	public void setUp() {
		TestSupport.startServer();
		user = TestSupport.loggedInUser("13800000002");
	}

	@After
	public void settle() {
		TestSupport.settle();
	}

	private String cart() throws Exception {
		// The myShoppingCart reply nests the cart as JSON text inside message, so message is
		// parsed again and list is returned as a string for contains checks.
		return new org.json.JSONObject(TestSupport.post("/service!myShoppingCart.do", "user_id", "" + user)
				.getString("message")).getString("list");
	}

	@Test
	public void addFromGoodsThenSelectEditAndDelete() throws Exception {
		final GoodsInfoActivity info = Robolectric.buildActivity(GoodsInfoActivity.class,
				new Intent().putExtra("id", "11")).setup().get();
		final GridView specs = (GridView) info.findViewById(R.id.goodsTypeGrid);
		// Two spec cells appear once the detail reply arrives; the first is picked before adding.
		TestSupport.idleUntil(() -> specs.getChildCount() == 2);
		specs.performItemClick(specs.getChildAt(0), 0, 0);
		info.findViewById(R.id.addCart).performClick();
		// Add to cart opens a sheet as a PopupWindow; the latest one recorded is taken.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View sheet = popup.getContentView();
		sheet.findViewById(R.id.shop_add).performClick();
		// One tap on plus raises the count to 2, so 2 × 45 = 90 shows here.
		assertEquals("合计：RMB90.0元", ((TextView) sheet.findViewById(R.id.goods_money)).getText().toString());
		sheet.findViewById(R.id.queding).performClick();
		TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("已成功加入购物车", ShadowToast.getTextOfLatestToast());
		// The chosen spec is stored as goods_id 1001 under goods 11.
		assertTrue(cart().contains("\"goods_id\":1001,\"goodsId\":11"));
		// A second line, goods 1003, is added straight on the server so the cart screen loads two
		// rows.
		TestSupport.post("/service!addShoppingCart.do", "user_id", "" + user, "goods_id", "1003", "goods_num", "1");

		// 购物车
		final ShoppingCartActiviry cart = Robolectric.buildActivity(ShoppingCartActiviry.class).setup().get();
		final ListView rows = (ListView) cart.findViewById(R.id.goods_listview);
		// getChildCount counts laid-out rows, so waiting for 2 also waits for layout.
		TestSupport.idleUntil(() -> rows.getAdapter() != null && rows.getChildCount() == 2);
		View first = rows.getChildAt(0);
		assertEquals("资生堂 洗颜专科 洗面奶", ((TextView) first.findViewById(R.id.goods_name)).getText().toString());
		assertEquals("+2", ((TextView) first.findViewById(R.id.goods_num)).getText().toString());
		TextView total = (TextView) cart.findViewById(R.id.all_price);
		first.findViewById(R.id.goods_check).performClick();
		// The first row alone gives 90; selecting all adds the second line, worth 148 − 90 = 58.
		assertEquals("RMB90.0元", total.getText().toString());
		cart.findViewById(R.id.select_all).performClick();
		assertEquals("RMB148.0元", total.getText().toString());

		// 编辑: 删除第二行
		cart.findViewById(R.id.edit_finish).performClick();
		assertEquals("完成", ((TextView) cart.findViewById(R.id.edit_finish)).getText().toString());
		// Idles so the rows are rebuilt with their delete buttons in edit mode before one is
		// clicked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		rows.getChildAt(1).findViewById(R.id.deleteCart).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定要删除该商品吗？", ((TextView) confirm.findViewById(R.id.deletepopuptext)).getText().toString());
		ShadowToast.reset();
		// Confirming sends the delete; the row leaves the list only when the reply arrives, which
		// the toast marks.
		confirm.findViewById(R.id.queding).performClick();
		TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows.getAdapter().getCount());
		assertFalse(cart().contains("1003"));
		assertTrue(cart().contains("1001"));

		// 分组购物车(旧)
		final ShopCartActivity groups = Robolectric.buildActivity(ShopCartActivity.class).setup().get();
		final ExpandableListView list = (ExpandableListView) groups.findViewById(R.id.cart_main_expandablelistview);
		// The grouped cart reads the same server cart, so it now holds only the remaining line.
		TestSupport.idleUntil(() -> list.getExpandableListAdapter() != null);
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
		int items = 0;
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++)
			items += list.getExpandableListAdapter().getChildrenCount(g);
		assertEquals(1, items);
		View child = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		assertEquals("资生堂 洗颜专科 洗面奶", ((TextView) child.findViewById(R.id.goods_name)).getText().toString());
	}

	@Test
	public void cartsThatFailToLoadStayUsable() {
		// 未登录: 后台回答 101, 两个购物车都没有数据
		CyberGoCanst.userId = 0;
		// Edit and delete with nothing loaded are expected to neither crash nor start another
		// screen.
		ShoppingCartActiviry cart = Robolectric.buildActivity(ShoppingCartActiviry.class).setup().get();
		TestSupport.settle();
		cart.findViewById(R.id.edit_finish).performClick();
		cart.findViewById(R.id.settlement_delete).performClick();
		assertEquals(null, shadowOf(cart).getNextStartedActivity());

		ShopCartActivity groups = Robolectric.buildActivity(ShopCartActivity.class).setup().get();
		TestSupport.settle();
		// The last dialog shown, the loading dialog, is closed even though the load failed.
		assertFalse(ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1).isShowing());
		// Select all with no groups leaves the grouped list empty.
		groups.findViewById(R.id.cart_check_all).performClick();
		assertEquals(0, ((ExpandableListView) groups.findViewById(R.id.cart_main_expandablelistview)).getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void emptyCartAndOrdersHaveNothingToSettle() {
		ShoppingCartActiviry cart = Robolectric.buildActivity(ShoppingCartActiviry.class).setup().get();
		final ListView rows = (ListView) cart.findViewById(R.id.goods_listview);
		TestSupport.idleUntil(() -> rows.getAdapter() != null);
		TestSupport.settle(); // 空的列表一开始就有, 等购物车的回复到达
		CheckBox all = (CheckBox) cart.findViewById(R.id.select_all);
		all.performClick();
		// With no rows, select all does not stay checked.
		assertFalse(all.isChecked());
		cart.findViewById(R.id.settlement_delete).performClick();
		assertEquals(null, shadowOf(cart).getNextStartedActivity());

		ShadowToast.reset();
		// My Orders for a user with no orders toasts that there are none.
		Robolectric.buildActivity(MyOrderActiviry.class).setup();
		TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("暂无订单", ShadowToast.getTextOfLatestToast());
	}

	/** 确认删除第一行后, 回复到达前又打开第二行的删除: 删掉的仍是第一行; 已勾选的商品算进合计 */
	@Test
	public void deleteRemovesTheConfirmedRowAndSelectedRowsCount() throws Exception {
		TestSupport.post("/service!addShoppingCart.do", "user_id", "" + user, "goods_id", "1001", "goods_num", "1");
		TestSupport.post("/service!addShoppingCart.do", "user_id", "" + user, "goods_id", "1003", "goods_num", "1");
		final ShoppingCartActiviry cart = Robolectric.buildActivity(ShoppingCartActiviry.class).setup().get();
		final ListView rows = (ListView) cart.findViewById(R.id.goods_listview);
		TestSupport.idleUntil(() -> rows.getAdapter() != null && rows.getChildCount() == 2);
		// The second row's id is recorded as the one that should survive.
		String kept = ((ShopBean) rows.getAdapter().getItem(1)).getShopId();
		cart.findViewById(R.id.edit_finish).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		rows.getChildAt(0).findViewById(R.id.deleteCart).performClick();
		// Confirms the first row's delete, then opens the second row's dialog before the reply
		// arrives and leaves it unanswered.
		ShadowDialog.getLatestDialog().findViewById(R.id.queding).performClick();
		rows.getChildAt(1).findViewById(R.id.deleteCart).performClick();
		TestSupport.idleUntil(() -> rows.getAdapter().getCount() == 1);
		// The surviving row is the second one, so the pending delete removed the row that was
		// confirmed, not the row whose dialog opened last.
		assertEquals(kept, ((ShopBean) rows.getAdapter().getItem(0)).getShopId());
		assertTrue(cart().contains("\"goods_id\":" + kept));

		ShopBean selected = new ShopBean();
		selected.setShopBuyPrice("12.5");
		selected.setShopNum(2);
		selected.setSelect(true);
		// A detached TextView receives the total the adapter writes.
		TextView total = new TextView(cart);
		// 已选的行一建好就计入总价和 id 列表
		ShopCartAdapter checked = new ShopCartAdapter(cart, new java.util.ArrayList<ShopBean>(java.util.Arrays.asList(selected)),
				R.layout.shoping_cart_item, total, new CheckBox(cart));
		// 12.5 × 2 = 25.0, written by the constructor alone without any click.
		assertEquals("RMB25.0元", total.getText().toString());
		// shopIdList then holds the single entry 0 for the one selected row.
		assertEquals(java.util.Arrays.asList(0), checked.shopIdList);
	}
}
