/*
 * Builds an HTML price string with the amount in red. A null price is shown as 0.
 */
package app.privorix.cybergo.util;

/**
 * 文字工具类
 */
public class TextUtil {

	/**
	 * 价格显示：RMB + 红色的价格 + 元（Html，用Html.fromHtml显示）
	 */
	public static String getPrice(String price) {
		if (price == null) {
			price = "0";
		}
		return "RMB<font color=\"#ff0000\">" + price + "</font>元";
	}
}
