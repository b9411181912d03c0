package app.privorix.cybergo.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import app.privorix.cybergo.TestSupport;
import app.privorix.cybergo.activity.PromotionCardActivity;
import app.privorix.cybergo.activity.PromotionCouponActivity;

import com.talrolor.go.jp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** D7: 卡券碎片(会员卡+优惠券, 会员卡, 优惠券)放在 FragmentActivity 里: 列表和点击 */
@RunWith(RobolectricTestRunner.class)
public class MyCardFragmentTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
		int uid = TestSupport.loggedInUser("13800000008");
		TestSupport.post("/service!addCollection.do", "user_id", uid + "", "target_type", "1", "target_id", "24");
	}

	@After
	public void settle() {
		TestSupport.settle();
	}

	/** 把碎片放进一个 FragmentActivity, 等列表出来 */
	static ListView host(Fragment f, FragmentActivity a, int listId) {
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		final ListView l = (ListView) f.getView().findViewById(listId);
		TestSupport.idleUntil(() -> l.getAdapter() != null);
		TestSupport.settle();
		return l;
	}

	static Intent click(FragmentActivity a, ListView l, int i, Class<?> expected) {
		l.performItemClick(l.getChildAt(i), i, i);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	static String text(ListView l, int i, int id) {
		return ((TextView) l.getChildAt(i).findViewById(id)).getText().toString();
	}

	@Test
	public void cardFragmentsListAndOpen() {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ListView both = host(new MyCardFragment(), a, R.id.card_listview);
		assertEquals(2, both.getAdapter().getCount());
		assertEquals("趣玩会员卡", text(both, 0, R.id.cardCouponName));
		assertEquals("在合作商户出示可享折扣", text(both, 0, R.id.cardCouponInfo));
		assertEquals("一兰拉面 赠送溏心蛋", text(both, 1, R.id.cardCouponName));
		assertEquals("22", click(a, both, 0, PromotionCardActivity.class).getStringExtra("id"));
		assertEquals("24", click(a, both, 1, PromotionCouponActivity.class).getStringExtra("id"));

		FragmentActivity b = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ListView cards = host(new CopyOfMyCardFragment(), b, R.id.card_listview);
		assertEquals(1, cards.getAdapter().getCount());
		assertEquals("22", click(b, cards, 0, PromotionCardActivity.class).getStringExtra("id"));

		FragmentActivity c = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ListView coupons = host(new MycouponFragment(), c, R.id.coupon_listview);
		assertEquals(1, coupons.getAdapter().getCount());
		assertEquals("24", click(c, coupons, 0, PromotionCouponActivity.class).getStringExtra("id"));
	}
}
