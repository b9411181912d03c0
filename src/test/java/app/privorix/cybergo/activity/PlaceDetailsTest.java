/*
 * Tests the place detail screens (food, shop and hotel, sight, exchange counter) against the local
 * server. open() builds a detail activity with an "id" extra plus key/value extras, as a list page
 * would, then waits until the place name is shown. Tests then click sections, photos, coupons,
 * more info and the address, and read the launched intents. Several checks read the static
 * CyberGoCanst.LOCLAT and loc_info, which the pages set for the map, so those values reflect only
 * the last page that wrote them. Two tests reuse one activity through onNewIntent and check that
 * the map location and getIntent follow the new place.
 */
package app.privorix.cybergo.activity;

import static app.privorix.cybergo.activity.IndexActivityTest.clickItem;
import static app.privorix.cybergo.activity.IndexActivityTest.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static app.privorix.cybergo.TestSupport.text;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import app.privorix.cybergo.TestSupport;
import app.privorix.cybergo.adapter.FoodInfoAdapter;
import app.privorix.cybergo.bean.PublicBean;
import app.privorix.cybergo.util.CyberGoCanst;

import com.talrolor.go.jp.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** H5 地点详情: 美食, 购物/酒店, 景点, 兑换点; 图片浏览, 更多信息 */
@RunWith(RobolectricTestRunner.class)
public class PlaceDetailsTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@After
	public void settle() {
		TestSupport.settle();
	}

	/** 以列表页写的 extras 打开详情页, 等数据显示 */
	static <T extends Activity> T open(Class<T> screen, String id, String... extras) {
		// Extras are consumed in pairs: extras[i] is a key and extras[i + 1] its value. An odd
		// count throws ArrayIndexOutOfBoundsException at the last key. With ("shopId", "1"), the
		// intent carries id=1 and shopId=1.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		final TextView name = (TextView) activity.findViewById(R.id.info_name);
		// info_name stays empty until the detail reply is shown, so returning earlier would leave
		// callers asserting against blank views.
		TestSupport.idleUntil(() -> name.getText().length() > 0);
		return activity;
	}

	/** 图片浏览页显示的图片数 */
	private static int photos(Activity from) {
		// Builds the image browser from the intent the detail page just launched, consuming that
		// intent. Each image is one child of the scroll view's first child, so the count equals
		// the photos shown.
		PullDownActivity pull = Robolectric.buildActivity(PullDownActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
		return ((ViewGroup) ((ViewGroup) pull.findViewById(R.id.pullDownScrollView)).getChildAt(0)).getChildCount();
	}

	@Test
	public void foodDetailWithMenuCouponsPhotosMoreInfoAndMap() {
		FoodInfoActivity food = open(FoodInfoActivity.class, "1", "shopId", "1");
		assertEquals("寿司大 新宿店", text(food, R.id.title_center));
		assertEquals("东京都新宿区西新宿1-1-3", text(food, R.id.info_address));
		assertEquals("03-1111-2222", text(food, R.id.info_phone));
		assertEquals(5f, ((RatingBar) food.findViewById(R.id.info_score)).getRating(), 0);
		// The page reports 2 images, and the menu image below opens a browser with 2 photos.
		assertEquals("2", text(food, R.id.infoImageNum));

		// 详情与菜单: 一次只展开一个; 菜单图片 → 图片浏览
		food.findViewById(R.id.food_info_text).performClick();
		assertEquals(View.VISIBLE, food.findViewById(R.id.food_info_layout).getVisibility());
		food.findViewById(R.id.food_image).performClick();
		assertEquals(View.GONE, food.findViewById(R.id.food_info_layout).getVisibility());
		assertEquals(View.VISIBLE, food.findViewById(R.id.imgLayout).getVisibility());
		clickItem((AdapterView<?>) food.findViewById(R.id.foodImageGrid), 0);
		assertEquals(2, photos(food));

		// 优惠: 套餐预订券, 显示预订按钮, 点击打开优惠卡
		ListView cards = (ListView) food.findViewById(R.id.card_list);
		assertEquals(View.GONE, food.findViewById(R.id.blod_line).getVisibility());
		// Builds row 0 directly from the adapter, so its views can be checked without the ListView
		// laying them out.
		View card = cards.getAdapter().getView(0, null, cards);
		assertEquals("寿司大 套餐预订", ((TextView) card.findViewById(R.id.card_name)).getText().toString());
		assertEquals(View.VISIBLE, card.findViewById(R.id.food_to_pay).getVisibility());
		clickItem(cards, 0);
		// The expected value names the screen that was opened and coupon id 23.
		assertEquals("PromotionCardActivity:23", target(shadowOf(food).getNextStartedActivity()));

		food.findViewById(R.id.more_info).performClick();
		MoreInfoActivity more = Robolectric.buildActivity(MoreInfoActivity.class, shadowOf(food).getNextStartedActivity()).setup().get();
		assertEquals("寿司大 新宿店", text(more, R.id.title_center));
		// MoreInfoActivity renders the more_info text into its WebView as data, so the check
		// searches the last loaded data.
		assertTrue(shadowOf((WebView) more.findViewById(R.id.more_info)).getLastLoadData().data.contains("金枪鱼大腹"));

		// 地址 → 地图, 标出这家店
		food.findViewById(R.id.info_address).performClick();
		Intent map = shadowOf(food).getNextStartedActivity();
		assertEquals("寿司大 新宿店", map.getStringExtra("title"));
		// The address click stores the shop's latitude in the static LOCLAT and its location list
		// in loc_info for the map; both stay set after the test ends.
		assertEquals("35.6909", CyberGoCanst.LOCLAT);
		assertTrue(CyberGoCanst.loc_info.contains("\"id\":1,"));
	}

	/** 同一个美食详情页换一家店(onNewIntent): 地图读的位置只有新的店 */
	@Test
	public void foodDetailReusedForAnotherShop() throws Exception {
		Intent first = new Intent(RuntimeEnvironment.getApplication(), FoodInfoActivity.class).putExtra("id", "1");
		ActivityController<FoodInfoActivity> c = Robolectric.buildActivity(FoodInfoActivity.class, first).setup();
		final FoodInfoActivity food = c.get();
		TestSupport.idleUntil(() -> text(food, R.id.info_name).length() > 0);
		// newIntent delivers id 6 to the same activity instance. The wait below looks for the new
		// shop name, because the old name is already showing.
		c.newIntent(new Intent(first).putExtra("id", "6"));
		TestSupport.idleUntil(() -> text(food, R.id.info_name).equals("一兰拉面 涩谷店"));
		JSONArray loc = new JSONArray(CyberGoCanst.loc_info);
		// loc_info is rebuilt from the new shop only, so entry 0 has id 6, not 1.
		assertEquals(6, loc.getJSONObject(0).getInt("id"));
		// getIntent must return the new intent, so any later read of the id sees 6.
		assertEquals("6", food.getIntent().getStringExtra("id"));
	}

	@Test
	public void shopHotelSightAndExchangeDetails() {
		ShopInfoActivity shop = open(ShopInfoActivity.class, "2");
		shop.findViewById(R.id.info_shop_text).performClick();
		assertEquals("银座地标百货，化妆品与名牌齐全，可办理退税。", text(shop, R.id.info_shop));
		shop.findViewById(R.id.info_floor_text).performClick();
		// Opening the floor section collapses the shop description.
		assertEquals(View.GONE, shop.findViewById(R.id.shop_info_layout).getVisibility());
		assertTrue(text(shop, R.id.info_floor).contains("7F 退税柜台"));
		clickItem((ListView) shop.findViewById(R.id.card_list), 0);
		assertEquals("PromotionCardActivity:22", target(shadowOf(shop).getNextStartedActivity()));
		shop.findViewById(R.id.info_image).performClick();
		assertEquals(1, photos(shop));

		// With type 5, the same ShopInfoActivity serves as a hotel page: its description label
		// uses hotel_text and the floor section is hidden.
		ShopInfoActivity hotel = open(ShopInfoActivity.class, "5", "type", "5", "shopId", "5");
		assertEquals(hotel.getString(R.string.hotel_text), text(hotel, R.id.info_shop_text));
		assertEquals(View.GONE, hotel.findViewById(R.id.info_floor_text).getVisibility());

		SceenInfoActivity sight = open(SceenInfoActivity.class, "3");
		TextView summary = (TextView) sight.findViewById(R.id.info_info);
		summary.performClick();
		// Clicking the summary raises its line limit to 100.
		assertEquals(100, summary.getMaxLines());
		sight.findViewById(R.id.info_shop_text).performClick();
		assertEquals(View.VISIBLE, sight.findViewById(R.id.info_layout).getVisibility());
		sight.findViewById(R.id.more_info).performClick();
		assertTrue(shadowOf(sight).getNextStartedActivity().getStringExtra("more_info").contains("五重塔"));

		ATMInfoActivity atm = open(ATMInfoActivity.class, "4");
		assertEquals("新宿外币兑换所", text(atm, R.id.title_center));
		// The exchange counter has no phone row.
		assertEquals(View.GONE, atm.findViewById(R.id.info_phone).getVisibility());
		atm.findViewById(R.id.info_address).performClick();
		// Its address opens MapActivity with no id extra, and LOCLAT now holds this place's
		// latitude, replacing any value an earlier page left.
		assertEquals("MapActivity:null", target(shadowOf(atm).getNextStartedActivity()));
		assertEquals("35.6896", CyberGoCanst.LOCLAT);
	}

	/** 景点、购物详情页换一个地点(onNewIntent): 地图读的位置只有新的地点 */
	@Test
	public void sightAndShopDetailReusedForAnotherPlace() throws Exception {
		// The raw Class array is an unchecked assignment. Both screens start at place 3 and then
		// switch to place 2.
		for (Class<? extends Activity> screen : new Class[] { SceenInfoActivity.class, ShopInfoActivity.class }) {
			Intent first = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", "3");
			ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, first).setup();
			final Activity place = c.get();
			TestSupport.idleUntil(() -> text(place, R.id.info_name).length() > 0);
			c.newIntent(new Intent(first).putExtra("id", "2"));
			TestSupport.idleUntil(() -> text(place, R.id.info_name).equals("银座三越"));
			assertEquals(2, new JSONArray(CyberGoCanst.loc_info).getJSONObject(0).getInt("id"));
			assertEquals("2", place.getIntent().getStringExtra("id"));
		}
	}

	@Test
	public void unknownPlaceShowsRequestFailed() {
		for (Class<? extends Activity> screen : new Class[] { FoodInfoActivity.class, ATMInfoActivity.class }) {
			// Reset for each screen, so the toast read below comes from this activity and not from
			// the previous iteration.
			ShadowToast.reset();
			Activity activity = Robolectric.buildActivity(screen,
					new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", "99")).setup().get();
			// Id 99 is unknown to the server, so the page shows request_faild instead of data and
			// leaves info_name empty.
			TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
			assertEquals(activity.getString(R.string.sy_login_activity_request_faild), ShadowToast.getTextOfLatestToast());
			assertEquals("", text(activity, R.id.info_name));
		}
	}

	/** 餐厅图片格子复用时, 没有名称、价格的一项不留上一项的文字 */
	@Test
	public void reusedFoodCellKeepsNoOldText() {
		PublicBean priced = new PublicBean();
		priced.setName("套餐");
		priced.setPrice("45");
		FoodInfoAdapter adapter = new FoodInfoAdapter(RuntimeEnvironment.getApplication(), R.layout.food_item,
				java.util.Arrays.asList(priced, new PublicBean()));
		// The cell made for position 0 is passed back as convertView for position 1, whose bean
		// has no name or price. The adapter must set both texts to empty rather than keep 套餐 and
		// 45.
		View cell = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals("", ((TextView) cell.findViewById(R.id.itemName)).getText().toString());
		assertEquals("", ((TextView) cell.findViewById(R.id.itemMoney)).getText().toString());
	}
}
