/*
 * Tests sharing from the card promotion, WiFi promotion and goods pages: share opens a page, waits
 * until its share button has a listener, clicks it and waits for the toast.
 * UMSocialService.setShareAnswer picks the share result: 200 makes shares succeed, and 0, restored
 * in tearDown, makes them fail. score reads the user's points straight from the server.
 */
package app.privorix.cybergo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.privorix.cybergo.TestSupport;

import com.talrolor.go.jp.R;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** D5: 商品、优惠、随身WiFi 分享到微信, 分享成功得趣分; 分享没成功时提示失败 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private int uid;

	@Before
	public void setUp() {
		TestSupport.startServer();
		uid = TestSupport.loggedInUser("13800000005");
	}

	@After
	public void tearDown() {
		TestSupport.settle();
		UMSocialService.setShareAnswer(0);
	}

	/** 打开页面, 等详情加载好(分享按钮有了监听), 点分享, 等提示 */
	static void share(Class<? extends Activity> screen, String id, String toast) {
		ShadowToast.reset();
		Activity a = Robolectric.buildActivity(screen, new Intent().putExtra("id", id)).setup().get();
		final View share = a.findViewById(R.id.title_share);
		// The listener is set only once the detail has loaded, so an earlier click would do
		// nothing.
		TestSupport.idleUntil(() -> shadowOf(share).getOnClickListener() != null);
		share.performClick();
		TestSupport.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	int score() throws Exception {
		JSONObject u = new JSONObject(TestSupport.post("/service.do", "type", "userview", "user_id", uid + "").getString("message"));
		return u.getInt("user_score");
	}

	@Test
	public void shareEarnsPoints() throws Exception {
		UMSocialService.setShareAnswer(200);
		share(PromotionCardActivity.class, "22", "分享成功");
		share(PromotionWifiActivity.class, "-10", "分享成功");
		share(GoodsInfoActivity.class, "11", "分享成功");
		// Three successful shares add up to 30 points, 10 each.
		assertEquals(30, score());
	}

	@Test
	public void shareNotDoneSaysSoAndEarnsNothing() throws Exception {
		share(PromotionCardActivity.class, "22", "分享失败");
		share(PromotionWifiActivity.class, "-10", "分享失败");
		// settle lets any late points request finish before the score is read as 0.
		TestSupport.settle();
		assertEquals(0, score());
	}
}
