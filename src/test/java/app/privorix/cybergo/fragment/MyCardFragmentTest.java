/*
 * Robolectric tests host three card fragments in bare FragmentActivities against the stub server:
 * the combined card and coupon list, the card-only list and the coupon-only list. setUp logs in a
 * user and collects item 24. host and add commit the fragment synchronously and wait for its
 * reply, and click reads the intent the item click started. pull drags down to trigger a refresh,
 * and error and shown inspect the http_error view. StubServer.answerOnce spoils one request path,
 * either with a 500 or with a body that is not JSON. This checks that the error is shown, that a
 * refresh recovers, and that a bad refresh empties the list with one change notice.
 */
package app.privorix.cybergo.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.privorix.cybergo.TestSupport;
import app.privorix.cybergo.activity.PromotionCardActivity;
import app.privorix.cybergo.activity.PromotionCouponActivity;
import app.privorix.cybergo.util.CyberGoCanst;

import com.talrolor.go.jp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;

/** D7: 卡券碎片(会员卡+优惠券, 会员卡, 优惠券)放在 FragmentActivity 里: 列表和点击 */
@RunWith(RobolectricTestRunner.class)
public class MyCardFragmentTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
		int uid = TestSupport.loggedInUser("13800000008");
		// Collecting target 24 for the logged-in user is what puts coupon 24 into the combined and
		// coupon lists asserted below.
		TestSupport.post("/service!addCollection.do", "user_id", uid + "", "target_type", "1", "target_id", "24");
	}

	@After
	public void settle() {
		TestSupport.settle();
	}

	/** 把碎片放进一个 FragmentActivity, 等列表出来 */
	static ListView host(Fragment f, FragmentActivity a, int listId) {
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// Running the transaction now creates the fragment's view; without it getView below would
		// still be null.
		a.getSupportFragmentManager().executePendingTransactions();
		final ListView l = (ListView) f.getView().findViewById(listId);
		TestSupport.idleUntil(() -> l.getAdapter() != null);
		// Rows read later through getChildAt must exist, so pending work is also settled after the
		// adapter appears.
		TestSupport.settle();
		return l;
	}

	static Intent click(FragmentActivity a, ListView l, int i, Class<?> expected) {
		l.performItemClick(l.getChildAt(i), i, i);
		// getNextStartedActivity removes the intent it returns, so each click is checked against
		// its own intent.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	static String text(ListView l, int i, int id) {
		// getChildAt counts only rows currently created in the ListView, so index i must be a
		// laid-out row.
		return ((TextView) l.getChildAt(i).findViewById(id)).getText().toString();
	}

	@Test
	public void cardFragmentsListAndOpen() {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ListView both = host(new MyCardFragment(), a, R.id.card_listview);
		// The combined list holds card 22 first and coupon 24 second; each row opens its own
		// detail screen with that id.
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
		Intent coupon = click(c, coupons, 0, PromotionCouponActivity.class);
		assertEquals("24", coupon.getStringExtra("id"));
		// The image extra is REQUEST_URL followed by the path the server gave, here
		// "/upload/green.png".
		assertEquals(CyberGoCanst.REQUEST_URL + "/upload/green.png", coupon.getStringExtra("imageUrl"));
	}

	/** 放进碎片, 等回复处理完(不管成败) */
	static View add(Fragment f) {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		// Unlike host, this does not wait for an adapter, because after a failed reply the
		// fragment may never set one.
		TestSupport.settle();
		return f.getView();
	}

	/** 在列表上下拉, 等刷新的回复处理完 */
	static void pull(View v) {
		View p = v.findViewById(R.id.parentLayout);
		long t = SystemClock.uptimeMillis();
		float x = p.getWidth() / 2f;
		// The drag goes down at y=100, makes ten moves of 50 px at 20 ms steps, and lifts at y=600
		// at 220 ms, a 500 px pull.
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
		for (int i = 1; i <= 10; i++) {
			p.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, 100 + 50 * i, 0));
		}
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, 600, 0));
		// Advancing the main looper clock one second lets work that the release posts with a delay
		// run before waiting on the reply.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		TestSupport.settle();
	}

	static int error(View v) {
		return v.findViewById(R.id.http_error).getVisibility();
	}

	/** 网络错误真的显示出来: 可见, 并且有高度(没有被列表挤出去) */
	static boolean shown(View v) {
		View e = v.findViewById(R.id.http_error);
		// isShown needs the view and all its ancestors visible in an attached window; the height
		// check also catches a view that got no space in the layout.
		return e.isShown() && e.getHeight() > 0;
	}

	/** 第一次请求失败: 显示网络错误, 关掉加载框; 坏的回复也显示网络错误; 之后刷新成功就隐藏它 */
	@Test
	public void failedLoadShowsErrorAndRefreshRecovers() {
		String[] paths = { "cardAndDiscountList", "myCardList" };
		Fragment[] fragments = { new MyCardFragment(), new CopyOfMyCardFragment() };
		for (int i = 0; i < 2; i++) {
			// answerOnce spoils only the next request to this path, so the initial load fails with
			// a 500 while the pull refresh gets the normal data.
			StubServer.start(8099).answerOnce(paths[i], 500, "");
			View v = add(fragments[i]);
			assertEquals(true, shown(v));
			// The loading dialog must be closed even when the first request fails.
			assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
			pull(v);
			assertEquals(View.GONE, error(v));
			assertEquals(true, ((ListView) v.findViewById(R.id.card_listview)).getCount() > 0);
		}

		// A 200 reply with an "<html>" body cannot be parsed, and it must show the same error as a
		// failed request.
		StubServer.start(8099).answerOnce("myCollectionList", 200, "<html>");
		View coupons = add(new MycouponFragment());
		assertEquals(true, shown(coupons));
	}

	/** 列表已显示, 刷新得到坏的回复: 列表清空并通知 ListView */
	@Test
	public void badRefreshReplyEmptiesListWithNotice() {
		String[] paths = { "cardAndDiscountList", "myCardList", "myCollectionList" };
		Fragment[] fragments = { new MyCardFragment(), new CopyOfMyCardFragment(), new MycouponFragment() };
		int[] lists = { R.id.card_listview, R.id.card_listview, R.id.coupon_listview };
		for (int i = 0; i < 3; i++) {
			View v = add(fragments[i]);
			ListView l = (ListView) v.findViewById(lists[i]);
			assertEquals(true, l.getCount() > 0);
			// The count sits in an array so the anonymous observer can change it.
			final int[] notices = { 0 };
			l.getAdapter().registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notices[0]++;
				}
			});
			// The bad reply is set only after the list has loaded, so only the refresh triggered
			// by pull receives it.
			StubServer.start(8099).answerOnce(paths[i], 200, "<html>");
			pull(v);
			assertEquals(0, l.getAdapter().getCount());
			// Exactly one onChanged: the adapter is emptied and ListView is notified once, not
			// zero or several times.
			assertEquals(1, notices[0]);
		}
	}
}
