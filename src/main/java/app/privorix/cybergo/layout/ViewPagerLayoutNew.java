package app.privorix.cybergo.layout;

import android.support.v4.view.ViewPager;
import android.view.View;

import app.privorix.cybergo.adapter.ViewPagerAdapter;

import java.util.List;

/**
 * 项目名称：CyberGo
 * 包名：app.privorix.cybergo.layout
 * 类描述：ViewPager封装，不自动轮播（小点由ViewPagerChangePage另外处理）
 */
public class ViewPagerLayoutNew {

	/**
	 * 把View列表设置为ViewPager的页面，第i页为第i个View
	 */
	public static void createViewPager(ViewPager viewPager, List<View> viewList) {
		viewPager.setAdapter(new ViewPagerAdapter(viewList));
	}
}
