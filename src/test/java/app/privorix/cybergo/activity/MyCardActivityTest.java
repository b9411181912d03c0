/*
 * Tests the member-card and coupon list screens against the TestSupport server, with
 * StubServer.answerOnce swapping in a single failing or odd reply. list() waits for an adapter and
 * then settles so that rows exist as child views; rows are clicked to check navigation through
 * PromotionCardActivityTest.next. The remaining tests cover an unreadable coupon reply, a failed
 * first load recovered by pull-to-refresh, an empty-coupon hint that opens nothing, and cards
 * without a barcode.
 */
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

import stubserver.StubServer;

/** D7: 我的会员卡 → 会员卡优惠; 我的优惠券(收藏的优惠) → 优惠券页 */
@RunWith(RobolectricTestRunner.class)
public class MyCardActivityTest {

	private int uid;

	@Before
	public void setUp() {
		TestSupport.startServer();
		// A user is logged in before each test; uid is needed to add a collection, which is what
		// fills the coupon list.
		uid = TestSupport.loggedInUser("13800000007");
	}

	@After
	public void settle() {
		TestSupport.settle();
	}

	static ListView list(Activity a, int id) {
		final ListView l = (ListView) a.findViewById(id);
		// The adapter appears with the first reply; settling then lets layout create the child
		// views that getChildAt reads.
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
		// The single card has a barcode, so its card_code view shows.
		assertEquals(View.VISIBLE, l.getChildAt(0).findViewById(R.id.card_code).getVisibility());
		l.performItemClick(l.getChildAt(0), 0, 0);
		Intent card = PromotionCardActivityTest.next(cards, PromotionCardActivity.class);
		final PromotionCardActivity c = Robolectric.buildActivity(PromotionCardActivity.class, card).setup().get();
		TestSupport.idleUntil(() -> TestSupport.text(c, R.id.title_center).equals("银座三越 购物95折"));

		// Adding a collection for id 24 gives the coupon list its one entry.
		TestSupport.post("/service!addCollection.do", "user_id", uid + "", "target_type", "1", "target_id", "24");
		MyCouponActivity coupons = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
		assertEquals("我的优惠券", TestSupport.text(coupons, R.id.title_center));
		l = list(coupons, R.id.coupon_listview);
		assertEquals(1, l.getAdapter().getCount());
		// Coupon rows hide the hava_card hint view.
		assertEquals(View.GONE, l.getChildAt(0).findViewById(R.id.hava_card).getVisibility());
		l.performItemClick(l.getChildAt(0), 0, 0);
		Intent coupon = PromotionCardActivityTest.next(coupons, PromotionCouponActivity.class);
		assertEquals("24", coupon.getStringExtra("id"));
		final PromotionCouponActivity p = Robolectric.buildActivity(PromotionCouponActivity.class, coupon).setup().get();
		TestSupport.idleUntil(() -> TestSupport.text(p, R.id.title_center).equals("一兰拉面 赠送溏心蛋"));
	}

	@Test
	public void unreadableCouponListThenRefresh() {
		// Makes the next myCollectionList reply a 200 whose message holds no list, which the
		// screen is expected to show as a network error.
		StubServer.start(8099).answerOnce("myCollectionList", 200, "{\"code\":200,\"message\":\"\"}");
		MyCouponActivity coupons = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
		TestSupport.settle();
		assertEquals(View.VISIBLE, coupons.findViewById(R.id.http_error).getVisibility());
		// 列表还在, 网络错误盖在它上面, 看得见
		assertEquals(true, coupons.findViewById(R.id.http_error).getHeight() > 0);
		// Dragging down on parentLayout refreshes; since answerOnce covered only one reply, this
		// one is the normal, empty result.
		PromotionActivityTest.drag(coupons.findViewById(R.id.parentLayout), 50, 400);
		ListView l = list(coupons, R.id.coupon_listview);
		assertEquals("暂无优惠券", ((TextView) l.getChildAt(0).findViewById(R.id.hava_card)).getText().toString());
	}

	@Test
	public void refreshAfterAFailedLoadAndAnUnreadableReply() {
		StubServer.start(8099).answerOnce("myCardList", 500, "");
		MyCardActivity cards = Robolectric.buildActivity(MyCardActivity.class).setup().get();
		final View error = cards.findViewById(R.id.http_error);
		// The 500 reply must show the error view, not an empty list.
		TestSupport.idleUntil(() -> error.getVisibility() == View.VISIBLE);
		// 首次加载失败后下拉刷新: 这时才建立列表
		View pull = cards.findViewById(R.id.parentLayout);
		NearbyActivityTest.drag(pull, 500);
		ListView l = list(cards, R.id.card_listview);
		// getCount is the ListView's own count, so it shows that the view saw the refreshed data.
		assertEquals(1, l.getCount());
		// 刷新的回复不是 JSON: 清空的列表也通知到列表控件
		StubServer.start(8099).answerOnce("myCardList", 200, "oops");
		NearbyActivityTest.drag(pull, 500);
		TestSupport.settle();
		// Both counts are checked: the adapter is empty, and the ListView's own count changes only
		// when the adapter notifies it.
		assertEquals(0, l.getAdapter().getCount());
		assertEquals(0, l.getCount());
	}

	@Test
	public void noCouponsShowsAHintThatOpensNothing() {
		MyCouponActivity coupons = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
		ListView l = list(coupons, R.id.coupon_listview);
		TextView hint = (TextView) l.getChildAt(0).findViewById(R.id.hava_card);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals("暂无优惠券", hint.getText().toString());
		// The hint sits in the list as row 0, yet tapping it must start no screen.
		l.performItemClick(l.getChildAt(0), 0, 0);
		assertEquals(null, shadowOf(coupons).getNextStartedActivity());
	}

	/** 没有条码的卡不显示条码, 也就不会留着别的卡的条码 */
	@Test
	public void cardWithoutBarcodeShowsNoBarcode() {
		// The first card has a barcode path and the second an empty one, so the two rows differ
		// only in that field.
		StubServer.start(8099).answerOnce("myCardList", 200, "{\"code\":200,\"message\":\"[{\\\"id\\\":22,\\\"card_img_barcode\\\":\\\"/upload/gray.png\\\"},{\\\"id\\\":23,\\\"card_img_barcode\\\":\\\"\\\"}]\"}");
		MyCardActivity cards = Robolectric.buildActivity(MyCardActivity.class).setup().get();
		ListView l = list(cards, R.id.card_listview);
		assertEquals(View.VISIBLE, l.getChildAt(0).findViewById(R.id.card_code).getVisibility());
		assertEquals(View.GONE, l.getChildAt(1).findViewById(R.id.card_code).getVisibility());
	}
}
