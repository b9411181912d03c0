/*
 * Pages a fixed list of prebuilt views: a page's view is added to the pager when the pager creates
 * that page and removed again when it destroys it. The view itself serves as the page key, so no
 * separate key objects are kept.
 */
package app.privorix.cybergo.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 轮播图适配器。Shows the given views one page each. getCount is the real size of the list,
 * because ViewPagerLayout wraps back to page 0 when it reaches the count.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private List<View> views;

	public ViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the view itself as the page key, so an identity comparison is
		// enough to match a view to its page.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position), 0);
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes by position rather than the passed object; both are the same view, since
		// instantiateItem returned views.get(position).
		container.removeView(views.get(position));
	}
}
