/*
 * Holds app-wide mutable state in public static fields that any class reads and writes directly,
 * with no locking. CollectionPraise, for example, sends userId with every request, and 0 goes out
 * as "0".
 */
package app.privorix.cybergo.util;

import android.content.Context;
import android.location.LocationManager;

import com.talrolor.go.jp.R;

/**
 * 全局常量与全局状态
 */
public class CyberGoCanst {

	// 用户id，0表示未登录
	public static int userId = 0;
	// 用户账号
	public static String account = "";
	// 刚注册，首页提示填写邮箱
	public static boolean isRegister = false;
	// 是否有新版本（由UpdateManager设置）
	public static boolean isUpdate = false;
	// 服务器地址（启动时设置，末尾没有"/"）
	public static String REQUEST_URL = "";

	// 屏幕宽高
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	// 当前选中的标签
	public static int mCurTabId = 0;
	// 引导页当前页
	public static int indexPage = 0;
	// 定位服务
	public static LocationManager locationManager = null;
	// 下一个界面的标题
	public static String recommend = "";
	// 图片列表（JSON数组字符串）
	public static String imageList = "";
	// 地图目标经纬度
	public static String LOCLNG = "";
	public static String LOCLAT = "";
	// 地图上显示的地点（JSON数组字符串）
	public static String loc_info = "";
	// 地图搜索类型与名称
	public static String map_search_type = "";
	public static String map_search_name = "";

	/**
	 * 获取服务器地址
	 */
	public static String getUrl(Context context) {
		// Reads the request_url string resource on each call, independent of the REQUEST_URL
		// field.
		return context.getString(R.string.request_url);
	}
}
