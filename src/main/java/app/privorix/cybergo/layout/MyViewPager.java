/*
 * An auto-rotating image banner built from the tab layout's ViewPager and a row of indicator dots.
 * setUrl stores the URLs and click callback; for a non-empty list it builds one dot per URL and
 * image pages loaded with FinalBitmap. It then starts a handler message that advances one page
 * every three seconds and re-posts itself. Page selection maps the pager position modulo the URL
 * count to a dot and highlights it. Detaching the view removes the pending message, which ends the
 * rotation.
 */
package app.privorix.cybergo.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.privorix.cybergo.adapter.MyViewPagerAdapter;
import app.privorix.cybergo.util.ScreenUtil;

import com.talrolor.go.jp.R;

import java.math.BigDecimal;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

// 自定义輪播
public class MyViewPager extends LinearLayout {
	/**
	 * Interval between automatic page turns, in milliseconds.
	 */
	private final long delay = 3 * 1000;
	/**
	 * Message code for the rotation step; it is also used to cancel pending steps.
	 */
	private final int AUTO = 0;
	private Context context = null;
	private LayoutInflater layoutInflater = null;
	private ViewPager viewPager = null;
	private LinearLayout layoutDots;
	/** 每个小点的ImageView对象 */
	private ImageView[] mDots;
	private List<String> pageList;
	private PageClick pageClick;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		layoutInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = layoutInflater.inflate(R.layout.tab, null);
		viewPager = (ViewPager) v.findViewById(R.id.viewPager);
		layoutDots = (LinearLayout) v.findViewById(R.id.dotLayout);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		this.addView(v);
	}

	/**
	 * An empty list stores the callback but builds no dots or pages and starts no rotation.
	 */
	public void setUrl(List<String> urlList, PageClick pageClick) {
		this.pageClick = pageClick;
		this.pageList = urlList;
		if (pageList.size() > 0) {
			initDots();
			layoutDots.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.BOTTOM);
			// 初始化轮播图
			initViewPager(viewPager, pageList, context, delay, AUTO, mHandler);
		}

	}

	public class PageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * 用于改变小点的位置
		 */
		@Override
		public void onPageSelected(final int pos) {
			// Only reached after a non-empty setUrl. For example, with 3 URLs, position 151
			// selects dot 1.
			int selectIndex = pos % pageList.size();
			setCurrentDot(selectIndex);
		}

	}

	public interface PageClick {
		public void onClick(final int pos);

	}

	/**
	 * 计算控件的放大比例
	 * 
	 * @param x
	 *            ：屏幕尺寸
	 * @param y
	 *            控件的原始尺寸
	 * @return
	 */
	public double divideWidth(int x, int y, int n) {
		// Going through Double.toString gives exact decimal operands; the quotient is rounded
		// half-up to n places. For example, 720 / 1080 at 6 places gives 0.666667.
		BigDecimal xBig = new BigDecimal(Double.toString(x));
		BigDecimal yBig = new BigDecimal(Double.toString(y));
		BigDecimal m = xBig.divide(yBig, n, BigDecimal.ROUND_HALF_UP);
		return m.doubleValue();
	}

	private void initDots() {
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;

		int bannerCount = pageList.size();
		double widthProportion = (divideWidth(screenWidth, 1080, 20));
		int dotLayouty = (int) (20 * widthProportion);

		// Dot margins scale from 9 px at a 1080-pixel width. For example, a 720-pixel screen gives
		// (int)(9 × 0.666667) = 6 px.
		widthProportion = (divideWidth(screenWidth, 1080, 6));
		int layoutMarings = (int) (9 * widthProportion);

		mDots = new ImageView[bannerCount];
		ImageView iv;
		// 生成多个小点
		for (int i = 0; i < bannerCount; i++) {
			iv = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ScreenUtil.dp2px(12, context),
					ScreenUtil.dp2px(10, context));

			lp.leftMargin = layoutMarings;
			lp.rightMargin = layoutMarings;
			lp.topMargin = layoutMarings;
			lp.bottomMargin = layoutMarings;
			iv.setLayoutParams(lp);
			// dot_normal
			iv.setImageResource(R.drawable.white_point);
			layoutDots.addView(iv);
			mDots[i] = iv;
		}
		// The start position, size × 50, is a multiple of the URL count, so dot 0 matches the
		// first page shown.
		mDots[0].setImageResource(R.drawable.red_point);
	}

	/**
	 * 切换ImageView中的图片
	 * 
	 * @param currentPosition
	 *            ：当前viewPager的index
	 */
	private void setCurrentDot(int currentPosition) {
		for (int i = 0; i < mDots.length; i++) {
			if (i == currentPosition) {
				mDots[i].setImageResource(R.drawable.red_point);
			} else {
				mDots[i].setImageResource(R.drawable.white_point);
			}
		}

	}

	/**
	 * 用于初始化轮播图
	 * 
	 * @param viewPager
	 * @param pageList
	 * @param context
	 * @param delay
	 *            ：间隔时间
	 * @param AUTO
	 *            ：轮播的标识
	 * @param mHandler
	 */

	public void initViewPager(ViewPager viewPager, List<String> pageList,
			Context context, long delay, int AUTO, Handler mHandler) {
		FinalBitmap fb = FinalBitmap.create(context);
		// Each URL is loaded into two ImageViews, one per row. Both report the URL's index j on
		// click, so callbacks always get 0 to size − 1.
		ImageView[][] mImageViews = new ImageView[][] {
				new ImageView[pageList.size()], new ImageView[pageList.size()] };
		for (int i = 0; i < mImageViews.length; i++) {
			for (int j = 0; j < mImageViews[i].length; j++) {
				ImageView imageView = new ImageView(context);
				String url = pageList.get(j);
				fb.display(imageView, url);
				imageView.setOnClickListener(new ImageClisk(j));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				mImageViews[i][j] = imageView;
			}
		}
		MyViewPagerAdapter mViewPagerAdp = new MyViewPagerAdapter(mImageViews,
				pageList);
		viewPager.setAdapter(mViewPagerAdp);
		// For example, with 3 URLs the pager starts at 150, leaving positions on both sides for
		// swiping.
		viewPager.setCurrentItem(pageList.size() * 50);
		// 先停掉上一次的轮播，只留一个
		mHandler.removeMessages(AUTO);
		mHandler.sendEmptyMessageDelayed(AUTO, delay);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// 页面关闭后不再轮播
		mHandler.removeMessages(AUTO);
	}

	public class ImageClisk implements OnClickListener {
		int index = 0;

		public ImageClisk(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View view) {
			if (pageClick != null) {
				pageClick.onClick(index);
			}
		}
	}

	/**
	 * Created as a field, so it exists before the constructor body. Overriding dispatchMessage
	 * means every message goes straight to this switch.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			// Advances one page and reposts itself, so the rotation repeats every delay until the
			// view is detached.
			case AUTO:
				int index = viewPager.getCurrentItem();
				viewPager.setCurrentItem(index + 1);
				mHandler.sendEmptyMessageDelayed(AUTO, delay);
				break;
			}
		}
	};
}
