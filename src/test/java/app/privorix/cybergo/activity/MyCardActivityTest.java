package app.privorix.cybergo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.privorix.cybergo.TestSupport;

import com.talrolor.go.jp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** D7: 我的会员卡 → 会员卡优惠; 我的优惠券(收藏的优惠) → 优惠券页 */
@RunWith(RobolectricTestRunner.class)
public class MyCardActivityTest {

	private int uid;

	@Before
	public void setUp() {
		TestSupport.startServer();
		uid = TestSupport.loggedInUser("13800000007");
	}

	@After
	public void settle() {
		TestSupport.settle();
	}

	static ListView list(Activity a, int id) {
		final ListView l = (ListView) a.findViewById(id);
		TestSupport.idleUntil(() -> l.getAdapter() != null);
		TestSupport.settle();
		return l;
	}

	@Test
	public void cardsAndCouponsOpenTheirScreens() {
		MyCardActivity cards = Robolectric.buildActivity(MyCardActivity.class).setup().get();
		assertEquals("我的会员卡", TestSupport.text(cards, R.id.title_center));
		ListView l = list(cards, R.id.card_listview);
		assertEquals(1, l.getAdapter().getCount());
		assertEquals(View.VISIBLE, l.getChildAt(0).findViewById(R.id.card_code).getVisibility());
		l.performItemClick(l.getChildAt(0), 0, 0);
		Intent card = PromotionCardActivityTest.next(cards, PromotionCardActivity.class);
		final PromotionCardActivity c = Robolectric.buildActivity(PromotionCardActivity.class, card).setup().get();
		TestSupport.idleUntil(() -> TestSupport.text(c, R.id.title_center).equals("银座三越 购物95折"));

		TestSupport.post("/service!addCollection.do", "user_id", uid + "", "target_type", "1", "target_id", "24");
		MyCouponActivity coupons = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
		assertEquals("我的优惠券", TestSupport.text(coupons, R.id.title_center));
		l = list(coupons, R.id.coupon_listview);
		assertEquals(1, l.getAdapter().getCount());
		assertEquals(View.GONE, l.getChildAt(0).findViewById(R.id.hava_card).getVisibility());
		l.performItemClick(l.getChildAt(0), 0, 0);
		Intent coupon = PromotionCardActivityTest.next(coupons, PromotionCouponActivity.class);
		assertEquals("24", coupon.getStringExtra("id"));
		final PromotionCouponActivity p = Robolectric.buildActivity(PromotionCouponActivity.class, coupon).setup().get();
		TestSupport.idleUntil(() -> TestSupport.text(p, R.id.title_center).equals("一兰拉面 赠送溏心蛋"));
	}

	@Test
	public void noCouponsShowsAHintThatOpensNothing() {
		MyCouponActivity coupons = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
		ListView l = list(coupons, R.id.coupon_listview);
		TextView hint = (TextView) l.getChildAt(0).findViewById(R.id.hava_card);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals("暂无优惠券", hint.getText().toString());
		l.performItemClick(l.getChildAt(0), 0, 0);
		assertEquals(null, shadowOf(coupons).getNextStartedActivity());
	}
}
