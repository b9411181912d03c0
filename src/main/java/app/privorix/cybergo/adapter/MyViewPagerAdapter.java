/*
 * Pages through image views in an endlessly repeating ViewPager. With more than one URL the count
 * is Integer.MAX_VALUE, and each position maps to a view in a two-row table. The row index,
 * position / size % 2, alternates on each lap, and the column is position % size. For 3 URLs,
 * position 4 gives row 1, column 1. urlList must not be empty, since its size is a divisor.
 */
package app.privorix.cybergo.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MyViewPagerAdapter extends PagerAdapter
{
	private View[][] mImageViews;
	private List<String> urlList;
	public MyViewPagerAdapter(View[][] mImageViews,List<String> urlList)
	{
		this.mImageViews = mImageViews;
		this.urlList = urlList;
	}

	@Override
	public int getCount()
	{
		if (urlList.size() == 1)
		{
			return 1;
		} else
		{
			return Integer.MAX_VALUE;
		}

	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1)
	{
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		if (urlList.size() == 1)
		{
			((ViewPager) container).addView(
					mImageViews[position / urlList.size() % 2][position % urlList.size()], 0);
			// With one URL the count is 1, so position is 0 and this returns [0][0].
			return mImageViews[position / urlList.size() % 2][0];
		} else
		{
			((ViewPager) container).addView(
					mImageViews[position / urlList.size() % 2][position % urlList.size()], 0);
			return mImageViews[position / urlList.size() % 2][position % urlList.size()];
		}

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		((ViewPager) container).removeView(mImageViews[position / urlList.size() % 2][position
				% urlList.size()]);
	}
}
