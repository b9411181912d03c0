/*
 * Tests the promotion card screen for coupon 22 against the local server: the three accordion
 * sections, more info, the related shop, the service call and applying. next() pops the next
 * launched intent, checks its target class and returns it, so launches must be checked in the
 * order they happen. Applying first sends a logged-out user to login. Once TestSupport logs a user
 * in, the same button opens the apply form with the card's id, price and image URL.
 */
package app.privorix.cybergo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static app.privorix.cybergo.TestSupport.text;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import app.privorix.cybergo.TestSupport;

import com.talrolor.go.jp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** D2: 优惠详情: 说明/使用方法/相关商店展开, 更多信息, 商店详情, 拨打客服, 申请(需登录) */
@RunWith(RobolectricTestRunner.class)
public class PromotionCardActivityTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@After
	public void settle() {
		TestSupport.settle();
	}

	static Intent next(Activity a, Class<?> expected) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void showCardOpenShopsCallAndApply() {
		final PromotionCardActivity a = Robolectric.buildActivity(PromotionCardActivity.class,
				new Intent().putExtra("id", "22")).setup().get();
		// The title appears only after the card data arrives.
		TestSupport.idleUntil(() -> text(a, R.id.title_center).equals("银座三越 购物95折"));
		assertEquals("立即领取", text(a, R.id.promotionwifiApply));

		// 三个栏目像手风琴一样, 只展开一个
		View info = a.findViewById(R.id.promotionWifiInfo), method = a.findViewById(R.id.promotionWifiMethod);
		a.findViewById(R.id.promotionWifiInfoText).performClick();
		assertEquals(View.VISIBLE, info.getVisibility());
		assertEquals("凭趣玩会员卡结账时享受95折。", text(a, R.id.promotionWifiInfo));
		a.findViewById(R.id.more_info).performClick();
		// The more_info extra carries the same text as the info section.
		Intent more = next(a, MoreInfoActivity.class);
		assertEquals("凭趣玩会员卡结账时享受95折。", more.getStringExtra("more_info"));
		a.findViewById(R.id.promotionWifiMethodText).performClick();
		assertEquals(View.GONE, info.getVisibility());
		assertEquals("结账前向店员出示本页面。", text(a, R.id.promotionWifiMethod));
		assertEquals(View.VISIBLE, method.getVisibility());

		// 相关商店: 银座三越是购物地点, 打开商店详情
		a.findViewById(R.id.aboutShopText).performClick();
		GridView shops = (GridView) a.findViewById(R.id.aboutShop);
		assertEquals(View.VISIBLE, shops.getVisibility());
		assertEquals(View.GONE, method.getVisibility());
		assertEquals(1, shops.getAdapter().getCount());
		// The only related shop is place 2, a shopping place, so ShopInfoActivity opens.
		shops.performItemClick(null, 0, 0);
		assertEquals("2", next(a, ShopInfoActivity.class).getStringExtra("id"));

		a.findViewById(R.id.to_customer_service).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		// ACTION_DIAL opens the dialer with the card's number filled in, rather than placing a
		// call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0335621111", dial.getDataString());

		// 未登录去登录, 登录后进入申请页
		View apply = a.findViewById(R.id.promotionwifiApply);
		apply.performClick();
		next(a, LoginActivity.class);
		// Logging in does not rebuild the page, so the same apply view is clicked again.
		TestSupport.loggedInUser("13800000002");
		apply.performClick();
		Intent form = next(a, PromotionWifiApplyActivity.class);
		assertEquals("22", form.getStringExtra("id"));
		assertEquals("0", form.getStringExtra("wifiPrice"));
		// The image URL is the request_url resource followed by the card's image path.
		assertEquals(a.getString(R.string.request_url) + "/upload/orange.png", form.getStringExtra("wifiImgUrl"));
	}
}
