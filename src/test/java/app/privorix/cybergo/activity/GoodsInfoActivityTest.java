/*
 * Tests for the goods detail screen (GoodsInfoActivity) and the older detail screen
 * (ShopDetailActivity), both loaded from the stub server by the "id" extra. Specs fill a GridView
 * asynchronously, so every test waits for the expected child count before it clicks a spec. Login
 * comes from TestSupport.loggedInUser; until it is called, the cart and buy actions open
 * LoginActivity. Dialogs, toasts, popups, WebView loads and started intents are read back through
 * Robolectric shadows.
 */
package app.privorix.cybergo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static app.privorix.cybergo.TestSupport.text;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import app.privorix.cybergo.TestSupport;

import com.talrolor.go.jp.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** M3: 商品详情与规格 (GoodsInfoActivity), 旧商品详情 (ShopDetailActivity) */
@RunWith(RobolectricTestRunner.class)
public class GoodsInfoActivityTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@After
	public void settle() {
		TestSupport.settle();
	}

	@Test
	public void showsGoodsAndChoosesSpec() {
		// imageUrl points at an upload path on the stub server and is passed alongside the id.
		Intent intent = new Intent().putExtra("id", "11").putExtra("imageUrl", "http://127.0.0.1:8099/upload/red.png");
		final GoodsInfoActivity info = Robolectric.buildActivity(GoodsInfoActivity.class, intent).setup().get();
		final GridView specs = (GridView) info.findViewById(R.id.goodsTypeGrid);
		// Two children mean both specs of goods 11 have been laid out, and getChildAt(1) below
		// depends on that.
		TestSupport.idleUntil(() -> specs.getAdapter() != null && specs.getChildCount() == 2);
		assertEquals("资生堂 洗颜专科 洗面奶", text(info, R.id.goodsName));
		assertEquals("RMB45元", text(info, R.id.goodsPrice));
		assertEquals("0.2kg", text(info, R.id.goodsWeight));
		assertEquals("120g×2支装", ((TextView) specs.getChildAt(1)).getText().toString());

		// Choosing the second spec replaces both the shown spec text and the price, here from
		// RMB45元 to RMB85元.
		specs.performItemClick(specs.getChildAt(1), 1, 1);
		assertEquals("120g×2支装", text(info, R.id.goodsType));
		assertEquals("RMB85元", text(info, R.id.goodsPrice));

		// 展开商品详情
		info.findViewById(R.id.goodsDetailText).performClick();
		assertEquals(View.VISIBLE, info.findViewById(R.id.goodsDetailLayout).getVisibility());

		// 客服: QQ 会话
		info.findViewById(R.id.qq_service).performClick();
		// The exact URI handed to the system is checked, so any change to its scheme or query
		// parameters fails here.
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345",
				shadowOf(info).getNextStartedActivity().getData().toString());
	}

	@Test
	public void oldDetailShowsGoodsAddsToCartAndOrders() {
		// A user is logged in first, because adding to the cart and ordering both need one.
		TestSupport.loggedInUser("13800000001");
		Intent intent = new Intent().putExtra("id", "12").putExtra("imageUrl", "http://127.0.0.1:8099/upload/orange.png");
		final ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
		TestSupport.idleUntil(() -> text(detail, R.id.shopDetailName).length() > 0);
		assertEquals("白色恋人 巧克力夹心饼干", text(detail, R.id.title_center));
		assertEquals("品牌：石屋制果", text(detail, R.id.shopBrand));
		assertEquals("趣玩价：RMB58元", text(detail, R.id.shopDetailBuyPrice));

		// 加入购物车: 数量对话框
		detail.findViewById(R.id.shopInCart).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.shop_add).performClick();
		// One tap on add gives "2", so the quantity dialog starts at 1.
		assertEquals("2", ((TextView) dialog.findViewById(R.id.shop_num)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("已成功加入购物车", ShadowToast.getTextOfLatestToast());

		// 马上下单: 确认订单页能打开
		detail.findViewById(R.id.shopDetailAddOrder).performClick();
		Intent order = shadowOf(detail).getNextStartedActivity();
		assertEquals(OrderInfoActivity.class.getName(), order.getComponent().getClassName());
		// Builds the confirm screen from the captured intent alone, which shows that its extras
		// are enough to render the name and weight.
		OrderInfoActivity confirm = Robolectric.buildActivity(OrderInfoActivity.class, order).setup().get();
		assertEquals("白色恋人 巧克力夹心饼干", text(confirm, R.id.order_name));
		assertEquals("0.3kg", text(confirm, R.id.goodsweight));

		// 底部的收藏和分享按钮
		detail.findViewById(R.id.shopDetailCollection).performClick();
		// The collect button's text changes to the cancel label only after the server reply, so
		// the test waits for it.
		TestSupport.idleUntil(() -> text(detail, R.id.shopDetailCollection).equals("取消收藏"));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// Empties the share platform list before the click, so the assertion sees only the
		// platforms that the share button sets.
		SocializeConfig.getSocializeConfig().setPlatforms();
		detail.findViewById(R.id.shopDetailShare).performClick();
		assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, SocializeConfig.getSocializeConfig().getPlatforms()[1]);
	}

	@Test
	public void cartAndBuyNeedLoginSpecAndStock() {
		// No user is logged in yet, so the first cart click must go to LoginActivity.
		final GoodsInfoActivity info = Robolectric.buildActivity(GoodsInfoActivity.class,
				new Intent().putExtra("id", "11")).setup().get();
		final GridView specs = (GridView) info.findViewById(R.id.goodsTypeGrid);
		TestSupport.idleUntil(() -> specs.getChildCount() == 2);
		// 未登录: 去登录
		info.findViewById(R.id.addCart).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		// 已登录但没选规格
		TestSupport.loggedInUser("13800000008");
		info.findViewById(R.id.toPay).performClick();
		// With a user logged in but no spec chosen, buying stops at a dialog.
		assertEquals("请选择商品规格", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// 缺货: 加入购物车和购买都不响应
		final GoodsInfoActivity soldOut = Robolectric.buildActivity(GoodsInfoActivity.class,
				new Intent().putExtra("id", "14")).setup().get();
		final GridView one = (GridView) soldOut.findViewById(R.id.goodsTypeGrid);
		TestSupport.idleUntil(() -> one.getChildCount() == 1);
		one.performItemClick(one.getChildAt(0), 0, 0);
		// Clears the remembered dialog, so the null below proves that neither click opened a new
		// one.
		ShadowAlertDialog.reset();
		soldOut.findViewById(R.id.addCart).performClick();
		soldOut.findViewById(R.id.toPay).performClick();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(null, shadowOf(soldOut).getNextStartedActivity());
	}

	@Test
	public void detailKeepsHashAndBuyNowKeepsFractionalPrice() throws Exception {
		TestSupport.loggedInUser("13800000011");
		final GoodsInfoActivity info = Robolectric.buildActivity(GoodsInfoActivity.class,
				new Intent().putExtra("id", "13")).setup().get();
		final GridView specs = (GridView) info.findViewById(R.id.goodsTypeGrid);
		TestSupport.idleUntil(() -> specs.getChildCount() == 3);
		// 详情里的 # 和 % 原样交给 WebView
		ShadowWebView.LoadData page = shadowOf((WebView) info.findViewById(R.id.goodsDetail)).getLastLoadData();
		assertEquals("base64", page.encoding);
		assertEquals("<p style=\"color:#333333\">象印 SM-SD48，一键开盖，100%不锈钢。</p>",
				new String(Base64.decode(page.data, Base64.DEFAULT), "UTF-8"));

		// 239.5元的规格立即购买: 确认订单页的单价带小数
		specs.performItemClick(specs.getChildAt(2), 2, 2);
		info.findViewById(R.id.toPay).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.queding).performClick();
		assertEquals("239.5", shadowOf(info).getNextStartedActivity().getStringExtra("goodsPrice"));
	}
}
