/*
 * Covers starring items on the coupon and goods screens, then listing, opening and deleting them
 * in MyCollectionActivity, with each change checked on the server through saved(). star() and
 * tap() click a button and wait for the expected toast; collections() opens a fresh list and waits
 * until its rows are laid out. A separate test checks that a delete removes the row that was
 * confirmed, even when another row's delete is tapped before the reply arrives.
 */
package app.privorix.cybergo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.privorix.cybergo.TestSupport;
import app.privorix.cybergo.bean.MyCollection;

import com.talrolor.go.jp.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** D6: 在优惠和商品上收藏/取消收藏, 我的收藏: 打开, 编辑删除 */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest {

	private int uid;

	@Before
	public void setUp() {
		TestSupport.startServer();
		// uid ties the direct posts and the saved() count to the same logged-in user.
		uid = TestSupport.loggedInUser("13800000006");
	}

	@After
	public void settle() {
		TestSupport.settle();
	}

	/** 打开页面, 等按钮接好, 点收藏(星), 等提示 */
	static Activity star(Class<? extends Activity> screen, String id, int button, String toast) {
		Activity a = Robolectric.buildActivity(screen, new Intent().putExtra("id", id)).setup().get();
		final View share = a.findViewById(R.id.title_share);
		// The share button gets its listener only once the screen has loaded, so it serves as the
		// signal that the star button is wired too.
		TestSupport.idleUntil(() -> shadowOf(share).getOnClickListener() != null);
		tap(a.findViewById(button), toast);
		return a;
	}

	static void tap(View v, String toast) {
		// Resetting first stops an older toast with the same text from ending the wait at once.
		ShadowToast.reset();
		v.performClick();
		TestSupport.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	static ListView collections() {
		MyCollectionActivity m = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		final ListView list = (ListView) m.findViewById(R.id.service_list);
		TestSupport.idleUntil(() -> list.getAdapter() != null);
		TestSupport.settle();
		return list;
	}

	static String row(ListView list, int i, int id) {
		return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
	}

	int saved() throws Exception {
		// Counts the JSON array inside the reply's message field: 2 after both stars, 1 after one
		// delete, 0 after unstarring.
		return new JSONArray(TestSupport.post("/service.do", "type", "usercollection", "user_id", uid + "").getString("message")).length();
	}

	@Test
	public void collectOpenAndDelete() throws Exception {
		Activity card = star(PromotionCardActivity.class, "22", R.id.title_coll, "收藏成功");
		star(GoodsInfoActivity.class, "11", R.id.collection, "收藏成功");

		ListView list = collections();
		Activity m = (Activity) list.getContext();
		assertEquals("我的收藏", TestSupport.text(m, R.id.title_center));
		// The goods item starred second is row 0 and the card is row 1; row 1 opens
		// PromotionCardActivity with id 22, and row 0 opens GoodsInfoActivity with id 11.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("资生堂 洗颜专科 洗面奶", row(list, 0, R.id.collection_name));
		assertEquals("银座三越 购物95折", row(list, 1, R.id.collection_name));
		assertEquals("出示会员卡享95折", row(list, 1, R.id.collection_info));
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("22", PromotionCardActivityTest.next(m, PromotionCardActivity.class).getStringExtra("id"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("11", PromotionCardActivityTest.next(m, GoodsInfoActivity.class).getStringExtra("id"));

		// 编辑: 每行出现删除按钮, 确认后删除
		m.findViewById(R.id.title_right).performClick();
		TestSupport.settle();
		View delete = list.getChildAt(0).findViewById(R.id.colleDeleteImage);
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.colleDeletelayout).getVisibility());
		delete.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// queding confirms; the row disappears only after the server replies, hence the wait on
		// the adapter count.
		confirm.findViewById(R.id.queding).performClick();
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, saved());
		// 编辑按钮还在, 再点一次退出编辑
		assertEquals(View.VISIBLE, m.findViewById(R.id.title_right).getVisibility());
		m.findViewById(R.id.title_right).performClick();
		TestSupport.settle();
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.colleDeletelayout).getVisibility());

		// 在优惠页再点一次星: 取消收藏, 我的收藏变空
		tap(card.findViewById(R.id.title_coll), "已取消收藏");
		// The star on the still-open card screen now toggles off, leaving the server with no
		// collections.
		assertEquals(0, saved());
		// A fresh list then holds only the empty-hint row.
		assertEquals("暂无收藏", row(collections(), 0, R.id.have_collection));
	}

	@Test
	public void collectNeedsLogin() {
		// Both taps below are expected to open LoginActivity, so this second startServer call must
		// leave no one logged in.
		TestSupport.startServer();
		PromotionCardActivity a = Robolectric.buildActivity(PromotionCardActivity.class,
				new Intent().putExtra("id", "22")).setup().get();
		final View coll = a.findViewById(R.id.title_coll);
		TestSupport.idleUntil(() -> shadowOf(coll).getOnClickListener() != null);
		coll.performClick();
		PromotionCardActivityTest.next(a, LoginActivity.class);
		a.findViewById(R.id.title_share).performClick();
		PromotionCardActivityTest.next(a, LoginActivity.class);
	}

	/** 确认删除第一行后, 回复到达前又点了第二行的删除: 删掉的仍是第一行 */
	@Test
	public void deleteRemovesTheConfirmedRow() throws Exception {
		TestSupport.post("/service!addCollection.do", "user_id", uid + "", "target_type", "1", "target_id", "22");
		// Target types 1 and 3 are posted directly, seeding the list without opening either detail
		// screen.
		TestSupport.post("/service!addCollection.do", "user_id", uid + "", "target_type", "3", "target_id", "11");
		ListView list = collections();
		// The name in row 1 is remembered, since that row must survive.
		String kept = row(list, 1, R.id.collection_name);
		((Activity) list.getContext()).findViewById(R.id.title_right).performClick();
		TestSupport.settle();
		list.getChildAt(0).findViewById(R.id.colleDeleteImage).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.queding).performClick();
		// Tapped before the first delete's reply arrives; its dialog is never confirmed.
		list.getChildAt(1).findViewById(R.id.colleDeleteImage).performClick();
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
		// The one remaining item must be the kept row, showing that the confirmed row 0 was the
		// one removed.
		assertEquals(kept, ((MyCollection) list.getAdapter().getItem(0)).getName());
		assertEquals(1, saved());
	}
}
