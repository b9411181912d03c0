/*
 * Wraps org.json lookups so that any exception, whether from a missing key, a wrong type,
 * malformed text or a null argument, yields a fixed default: an empty object or array, "", 0 or
 * false. A caller therefore cannot tell a missing key from a stored default value.
 */
package app.privorix.cybergo.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Json工具类，出错时返回默认值，不抛异常
 */
public class JsonUtil {

	/**
	 * 字符串转JSONObject，失败时返回空对象
	 */
	public static JSONObject str2Json(String str) {
		try {
			return new JSONObject(str);
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	/**
	 * 取字符串值，没有时返回""（Json的null返回"null"）
	 */
	public static String json2Str(JSONObject object, String key) {
		try {
			return object.getString(key);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 取整数值，没有时返回0
	 */
	public static int json2Int(JSONObject object, String key) {
		try {
			// getInt also converts numbers held as text, so "200" gives 200; a non-numeric value
			// gives 0.
			return object.getInt(key);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 取布尔值，没有时返回false
	 */
	public static boolean json2Boolean(JSONObject object, String key) {
		try {
			return object.getBoolean(key);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 字符串转JSONArray，失败时返回空数组
	 */
	public static JSONArray str2JsonArray(String str) {
		try {
			return new JSONArray(str);
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	/**
	 * 取数组里的对象，失败时返回空对象
	 */
	public static JSONObject jsonArray2Obj(JSONArray array, int index) {
		try {
			return array.getJSONObject(index);
		} catch (Exception e) {
			return new JSONObject();
		}
	}
}
