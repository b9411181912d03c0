/*
 * Forwards ViewPager page-selection events to a one-method callback and ignores scroll events.
 */
package app.privorix.cybergo.util;

import android.support.v4.view.ViewPager;

/**
 * ViewPager翻页监听
 */
public class ViewPagerChangePage {

	/**
	 * 页面选中时回调
	 */
	public interface PageSelect {
		void pageSelect(int position);
	}

	public static void pageChange(ViewPager viewPager, final PageSelect pageSelect) {
		// setOnPageChangeListener keeps a single listener, so calling this again on the same pager
		// replaces the earlier callback.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				pageSelect.pageSelect(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
}
