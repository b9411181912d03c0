/*
 * Hosts the app's five bottom tabs in a TabHost, each tab an intent that launches its own
 * activity, and swaps tab icons and label colours to mark the selected one. The selected tab id
 * lives in the static CyberGoCanst.mCurTabId, which onClick writes and TabImage reads, so the
 * choice lasts as long as the process and is reapplied on every onResume. GPS is started through
 * GPSUtil with a LocationManager kept in CyberGoCanst. The instance and its TabHost are exposed
 * statically so other code can switch tabs, and a translucent help overlay stays up until tapped.
 */
package app.privorix.cybergo.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.GPSUtil;

import com.talrolor.go.jp.R;

public class MainActivity extends TabActivity implements View.OnClickListener {

	private ImageView shopMapImage, promotionImage, dayShopImage, indexImage,
			main_my_image, imgTag;
	private Drawable drawableCenter;
	/**
	 * Points at the most recently created instance.
	 */
	public static MainActivity mainActivity;
	private TextView index_text, map_text, promotion_text, day_shop_text,
			main_my_text;
	/**
	 * Static so setCurrentTabByTag works without an instance; it is usable only after onCreate has
	 * run setupIntent.
	 */
	public static TabHost mTabHost;
	/**
	 * As wired in setupIntent, TAB_TAG_HOME is the nearby tab, TAB_TAG_SEARCH the promotion tab,
	 * TAB_TAG_ACCOUNT the To24 tab and TAB_TAB_MORE the personal centre.
	 */
	public static String TAB_TAG_HOME = "shopMap",
			TAB_TAG_ACCOUNT = "promotion", TAB_TAG_SEARCH = "dayShop",
			TAB_TAB_MORE = "more", TAB_TAG_INDEX = "index";
	private Intent shopMap, out_source, strategy, me, home;
	private RelativeLayout layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this;
		setContentView(R.layout.activity_main);
		// Stored globally before GPS starts because TabImage restarts GPS with it whenever the
		// nearby tab is selected.
		CyberGoCanst.locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		GPSUtil.initGPS(CyberGoCanst.locationManager, null);
		// prepareIntent must precede setupIntent, which passes these intents as tab contents, and
		// initView must run before onResume's TabImage touches the image and text views.
		prepareIntent();
		setupIntent();
		initView();
		layout = (RelativeLayout) findViewById(R.id.layout);
		// #b0000000 is black with alpha 0xb0 (176 of 255), dimming the tabs behind the help
		// images.
		layout.setBackgroundColor(Color.parseColor("#b0000000"));
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		ImageView imageViewTips = (ImageView) findViewById(R.id.imageview_tips);
		imageView.setImageDrawable(getResources().getDrawable(
				R.drawable.home_help_card));
		imageViewTips.setImageDrawable(getResources().getDrawable(
				R.drawable.home_help_info));

		Log.e("String.valueOf(CyberGoCanst.userId)",
				String.valueOf(CyberGoCanst.userId));
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tapping the overlay stores helps=1 in helps.db, committed synchronously, then
				// hides the overlay.
				SharedPreferences sharedPreferences = getSharedPreferences(
						"helps.db", Context.MODE_PRIVATE);
				SharedPreferences.Editor mEditor = sharedPreferences.edit();
				mEditor.putInt("helps", 1);
				mEditor.commit();
				layout.setVisibility(View.GONE);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Selection is applied here rather than in onCreate, so returning to this activity, for
		// example after LoginActivity, re-syncs icons and the current tab with mCurTabId.
		TabImage();
	}

	private void initView() {
		drawableCenter = getResources().getDrawable(R.drawable.logo);
		drawableCenter.setBounds(0, 0, drawableCenter.getMinimumWidth(),
				drawableCenter.getMinimumHeight());
		shopMapImage = (ImageView) findViewById(R.id.shopMapImage);
		promotionImage = (ImageView) findViewById(R.id.promotionImage);
		dayShopImage = (ImageView) findViewById(R.id.dayShopImage);
		indexImage = (ImageView) findViewById(R.id.indexImage);
		main_my_image = (ImageView) findViewById(R.id.main_my_image);
		index_text = (TextView) findViewById(R.id.index_text);
		map_text = (TextView) findViewById(R.id.map_text);
		promotion_text = (TextView) findViewById(R.id.promotion_text);
		day_shop_text = (TextView) findViewById(R.id.day_shop_text);
		main_my_text = (TextView) findViewById(R.id.main_my_text);
		shopMapImage.setOnClickListener(this);
		promotionImage.setOnClickListener(this);
		dayShopImage.setOnClickListener(this);
		indexImage.setOnClickListener(this);
		main_my_image.setOnClickListener(this);
	}

	private void prepareIntent() {
		home = new Intent(this, IndexActivity.class);
		shopMap = new Intent(this, NearbyActivity.class);
		out_source = new Intent(this, PromotionActivity.class);
		strategy = new Intent(this, To24Activity.class);
		me = new Intent(this, PersionCenterActivity.class);

	}

	/**
	 * The first back press, not its auto-repeats, becomes a click on the nearby tab image, so back
	 * never finishes this activity; if that tab is already current, onClick ignores the click.
	 * Other keys get default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			shopMapImage.performClick();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void setupIntent() {
		this.mTabHost = getTabHost();
		// Tab order is index, nearby, promotion, To24, personal centre; the first two share the
		// shopMap label.
		mTabHost.addTab(buildTabSpec(TAB_TAG_INDEX, R.string.shopMap,
				R.drawable.unselecte, home));
		mTabHost.addTab(buildTabSpec(TAB_TAG_HOME, R.string.shopMap,
				R.drawable.unselecte, shopMap));
		mTabHost.addTab(buildTabSpec(TAB_TAG_SEARCH, R.string.seasonPromotion,
				R.drawable.unselecte, out_source));
		mTabHost.addTab(buildTabSpec(TAB_TAG_ACCOUNT, R.string.dayShop,
				R.drawable.unselecte, strategy));
		mTabHost.addTab(buildTabSpec(TAB_TAB_MORE, R.string.more,
				R.drawable.unselecte, me));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		// Each tab's content is an intent, so the TabHost starts that activity when the tab is
		// shown.
		return this.mTabHost.newTabSpec(tag)
				.setIndicator(getString(resLabel), getResources().getDrawable(resIcon))
				.setContent(content);
	}

	public static void setCurrentTabByTag(String tab) {
		mTabHost.setCurrentTabByTag(tab);
	}

	private void RightImgClick() {
		// userId 0 is treated as signed out.
		if (CyberGoCanst.userId == 0) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, PersionCenterActivity.class);
			startActivity(intent);
		}
	}

	private void TabImage() {
		indexImage.setImageDrawable(getResources().getDrawable(
				R.drawable.tabbar_quwan_select));
		shopMapImage.setImageDrawable(getResources().getDrawable(
				R.drawable.tabbar_zhoubian));
		promotionImage.setImageDrawable(getResources().getDrawable(
				R.drawable.tabbar_youhui));
		dayShopImage.setImageDrawable(getResources().getDrawable(
				R.drawable.tabbar_qugou));
		main_my_image.setImageDrawable(getResources().getDrawable(
				R.drawable.tabbar_wode));
		map_text.setBackgroundColor(Color.GRAY);
		index_text.setBackgroundColor(Color.GRAY);
		promotion_text.setBackgroundColor(Color.GRAY);
		day_shop_text.setBackgroundColor(Color.GRAY);
		main_my_text.setBackgroundColor(Color.GRAY);
		// Every tab is first reset to its unselected icon and grey label, then the case for
		// mCurTabId marks one label red and switches the TabHost; an id matching no case leaves
		// all labels grey and the current tab unchanged.
		switch (CyberGoCanst.mCurTabId) {
		case R.id.indexImage:
			imgTag = indexImage;
			index_text.setBackgroundColor(Color.RED);
			mTabHost.setCurrentTabByTag(TAB_TAG_INDEX);
			indexImage.setImageDrawable(getResources().getDrawable(
					R.drawable.tabbar_quwan_select));
			break;
		case R.id.shopMapImage:
			imgTag = shopMapImage;
			// GPS is stopped and started again each time the nearby tab is selected.
			GPSUtil.stopGPS();
			GPSUtil.initGPS(CyberGoCanst.locationManager, null);
			map_text.setBackgroundColor(Color.RED);
			mTabHost.setCurrentTabByTag(TAB_TAG_HOME);
			shopMapImage.setImageDrawable(getResources().getDrawable(
					R.drawable.tabbar_zhoubian_select));
			break;
		case R.id.promotionImage:
			imgTag = promotionImage;
			promotion_text.setBackgroundColor(Color.RED);
			mTabHost.setCurrentTabByTag(TAB_TAG_SEARCH);
			promotionImage.setImageDrawable(getResources().getDrawable(
					R.drawable.tabbar_youhui_select));
			break;
		case R.id.dayShopImage:
			imgTag = dayShopImage;
			day_shop_text.setBackgroundColor(Color.RED);
			mTabHost.setCurrentTabByTag(TAB_TAG_ACCOUNT);
			dayShopImage.setImageDrawable(getResources().getDrawable(
					R.drawable.tabbar_qugou_select));
			break;
		case R.id.main_my_image:
			if (CyberGoCanst.userId == 0) {
				// Signed-out users go to LoginActivity, then clicking the previously selected
				// image sends them back to it: that image's id differs from mCurTabId, so onClick
				// stores it and TabImage runs again.
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				imgTag.performClick();
			} else {
				imgTag = main_my_image;
				main_my_text.setBackgroundColor(Color.RED);
				mTabHost.setCurrentTabByTag(TAB_TAB_MORE);
				main_my_image.setImageDrawable(getResources().getDrawable(
						R.drawable.tabbar_wode_select));
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks on the already-selected tab are ignored. Only the title_left and title_right
		// cases use the switch; the five tab images go straight to storing the id and redrawing.
		if (CyberGoCanst.mCurTabId != v.getId()) {
			switch (v.getId()) {
			case R.id.title_left:
				mTabHost.setCurrentTabByTag(TAB_TAG_INDEX);
				break;
			case R.id.title_right:
				RightImgClick();
				break;
			}
			// title_right opens another screen and leaves the stored selection unchanged.
			if (v.getId() != R.id.title_right) {
				CyberGoCanst.mCurTabId = v.getId();
			}
			TabImage();
		}
	}

}
