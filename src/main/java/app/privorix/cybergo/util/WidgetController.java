/*
 * Moves a view by rewriting its left and top margins.
 */
package app.privorix.cybergo.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * 控件位置工具类
 */
public class WidgetController {

	/**
	 * 把控件放到父布局中(x, y)的位置，宽高不变
	 */
	public static void setLayout(View view, int x, int y) {
		// The view must already have MarginLayoutParams. Any other parameter type fails this cast.
		ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		margin.leftMargin = x;
		margin.topMargin = y;
		view.setLayoutParams(margin);
	}
}
