/*
 * Converts dp values to pixels using the display density of a Context.
 */
package app.privorix.cybergo.util;

import android.content.Context;

/**
 * 屏幕单位换算
 */
public class ScreenUtil {

	private Context context;

	public ScreenUtil(Context context) {
		this.context = context;
	}

	/**
	 * dp转px
	 */
	public int dip2px(int dp) {
		return dp2px(dp, context);
	}

	/**
	 * dp转px
	 */
	public static int dp2px(int dp, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 and then truncates, which rounds: 48dp at density 1.5 gives 72.5, returned as
		// 72.
		return (int) (dp * density + 0.5f);
	}
}
