/*
 * Reuses ViewPagerAdapter's paging of prebuilt views without overriding any behavior.
 */
package app.privorix.cybergo.adapter;

import android.view.View;

import java.util.List;

/**
 * 引导页适配器，与ViewPagerAdapter相同。
 */
public class ViewPagerLogoAdapter extends ViewPagerAdapter {
	public ViewPagerLogoAdapter(List<View> views) {
		super(views);
	}
}
