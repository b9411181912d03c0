/*
 * Wraps a ViewPager so it shows banner images from PublicBean URLs, or views supplied by the
 * caller, and advances one page every three seconds. After the last page it returns to the first.
 * Each create call cancels the previous rotation, installs a new adapter and posts a Runnable that
 * re-posts itself. Detaching the pager stops the rotation. The Handler is static, so all instances
 * share the most recently created one.
 */
package app.privorix.cybergo.layout;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import app.privorix.cybergo.adapter.ViewPagerAdapter;
import app.privorix.cybergo.bean.PublicBean;
import app.privorix.cybergo.util.CyberGoCanst;

import com.talrolor.go.jp.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 项目名称：CyberGo
 * 包名：app.privorix.cybergo.layout
 * 类描述：ViewPager封装
 */
public class ViewPagerLayout {
	private Context context;
	private List<PublicBean> list;
	private ViewPager viewpager;
	private Runnable viewpagerRunnable;
	/**
	 * Interval between page turns, in milliseconds.
	 */
	private static final int TIME = 3000;
	/**
	 * Static, so every instance shares it; each create replaces it, and stop only clears callbacks
	 * on the current one.
	 */
	private static Handler handlers;
	private FinalBitmap fb;
	
	public ViewPagerLayout(ViewPager viewpager, TextView pageNum, Context context, List<PublicBean> list) {
		this.viewpager = viewpager;
		this.context = context;
		this.list = list;
		fb = FinalBitmap.create(context);
	}

	/**
	 * This constructor leaves context, list and fb null, so only create(List<View>) can be used
	 * with it.
	 */
	public ViewPagerLayout(ViewPager viewpager, TextView pageNum) {
		this.viewpager = viewpager;
	}
	
	/**
	 * 將輪播圖加入佈局中
	 * @param listener: 輪播圖圖片元素的點擊事件
	 * @param type: 為0且當前標籤為主頁時重置主頁輪播索引
	 */
	public void create(OnCLick listener, int type) {
		final OnCLick onCLick = listener;//點擊監聽器
		// Stopping before the Handler is replaced is needed, because afterwards the old Handler
		// could no longer be reached to remove the pending Runnable.
		stop();
		handlers = new Handler();
		LayoutInflater inflater = LayoutInflater.from(context);
		List<View> lists = new ArrayList<View>();
		for (int i = 0; i < list.size(); i++) {
			View v = inflater.inflate(R.layout.imageview_layout, null);
			ImageView imageview = (ImageView) v.findViewById(R.id.imageview);
			imageview.setScaleType(ScaleType.FIT_XY);
			imageview.setOnClickListener(new Image(onCLick));
			// Images are loaded from each bean's URL by FinalBitmap.
			fb.display(imageview, list.get(i).getImgUrl());
			lists.add(v);
		}
		// 若當前標籤為主页，并且主页有轮播
		if(lists.size() > 0 && type == 0 && CyberGoCanst.mCurTabId == R.id.indexImage){
			CyberGoCanst.indexPage = 0;
		}
		
		viewpager.setAdapter(new ViewPagerAdapter(lists));
		initRunnable();
	}
	
	public void create(List<View > viewList) {
		stop();
		handlers = new Handler();
		viewpager.setAdapter(new ViewPagerAdapter(viewList));
		initRunnable();
	}
	
	public class Image implements OnClickListener {
		private OnCLick onCLick = null;

		public Image(OnCLick onCLick) {
			this.onCLick = onCLick;
		}

		@Override
		public void onClick(View view) {
			// The callback gets no index, so every image in the banner triggers the same action.
			onCLick.click();
		}

	}

	protected void initRunnable() {
		// 页面关闭（轮播图离开窗口）时停止轮播；只在第一次create时加
		if (viewpagerRunnable == null) {
			viewpager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					stop();
				}
			});
		}
		viewpagerRunnable = new Runnable() {
			@Override
			public void run() {
				int nowIndex = viewpager.getCurrentItem();
				int count = viewpager.getAdapter().getCount();
				// For example, with 3 pages, index 2 gives 3 >= 3, so the pager returns to page 0.
				if (nowIndex + 1 >= count) {
					viewpager.setCurrentItem(0, true);
				} else {
					viewpager.setCurrentItem(nowIndex + 1, true);
				}
				handlers.postDelayed(viewpagerRunnable, TIME);

			}
		};
		// Starts the rotation; each run reposts itself every TIME milliseconds until stop.
		handlers.postDelayed(viewpagerRunnable, TIME);
	}

	/**
	 * 停止上一次create开始的轮播
	 */
	private void stop() {
		// The Handler is null until the first create, so stop does nothing then.
		if (handlers != null) {
			handlers.removeCallbacks(viewpagerRunnable);
		}
	}

	/**
	 * 轮播图片元素的点击事件，且监听器要自己写
	 */
	public interface OnCLick {
		public void click();
	}
	
}
