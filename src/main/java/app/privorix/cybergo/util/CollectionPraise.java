/*
 * Sends small POST requests for collecting, the cart, order status and place search, and reports
 * each outcome as a Handler message. Every public method builds form parameters and calls request.
 * request shows a cancellable loading dialog, posts to the request_url resource plus the path
 * through HttpRequest, and hands the parsed reply to a Reply: success for code 200, fail
 * otherwise.
 */
package app.privorix.cybergo.util;

import android.content.Context;
import android.os.Handler;

import app.privorix.cybergo.net.HttpRequest;

import com.talrolor.go.jp.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 收藏、购物车、订单状态、地点搜索等小请求，结果发给调用者的handler：
 * 17 已收藏，18 未收藏，20 地点搜索结果，22 加入购物车提示，23 订单状态已修改，
 * 25 购物车已删除，6 请求失败。
 * 不发0、1、2、-1，这些是调用者自己用的。
 */
public class CollectionPraise {

	private static final int COLLECTION = 17;
	private static final int CANCEL_COLLECTION = 18;
	private static final int LOCATION = 20;
	private static final int ADD_CART = 22;
	private static final int ORDER_STATUS = 23;
	private static final int DELETE_CART = 25;
	private static final int FAILED = 6;

	private static final String NET_ERROR = "网络连接失败，请稍后再试";

	private Context context;
	private CyberGoUtil cyberGoUtil;

	public CollectionPraise(Context context) {
		this.context = context;
		cyberGoUtil = new CyberGoUtil(context);
	}

	/**
	 * 收藏：成功发17；失败发18（还是未收藏），obj是提示文字
	 */
	public void collection(String targetType, String targetId, Handler handler) {
		collect("/service!addCollection.do", targetType, targetId, COLLECTION, CANCEL_COLLECTION,
				R.string.sy_collection_success, handler);
	}

	/**
	 * 取消收藏：成功发18；失败发17（还是已收藏），obj是提示文字
	 */
	public void cancelCollection(String targetType, String targetId, Handler handler) {
		collect("/service!cancelCollection.do", targetType, targetId, CANCEL_COLLECTION, COLLECTION,
				R.string.sy_cancel_collection_success, handler);
	}

	/**
	 * 收藏或取消收藏：成功发done，obj是doneText；失败发undone（状态没变），obj是提示文字
	 */
	private void collect(String path, String targetType, String targetId, final int done,
			final int undone, final int doneText, final Handler handler) {
		Map<String, String> params = new HashMap<String, String>();
		// userId is sent as text, so a user who is not logged in is sent as "0".
		params.put("user_id", CyberGoCanst.userId + "");
		params.put("target_type", targetType);
		params.put("target_id", targetId);
		request(path, params, new Reply(handler) {
			@Override
			void success(String message) {
				handler.obtainMessage(done, context.getString(doneText)).sendToTarget();
			}

			// This overrides the default fail, so collect never shows a toast or sends FAILED; the
			// handler gets undone with the error text.
			@Override
			void fail(String error) {
				handler.obtainMessage(undone, error).sendToTarget();
			}
		});
	}

	/**
	 * 加入购物车：成功失败都发22，obj是提示文字
	 */
	public void addShopCart(String goodsId, String num, final Handler handler) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", CyberGoCanst.userId + "");
		params.put("goods_id", goodsId);
		params.put("goods_num", num);
		request("/service!addShoppingCart.do", params, new Reply(handler) {
			@Override
			void success(String message) {
				handler.obtainMessage(ADD_CART, "已成功加入购物车").sendToTarget();
			}

			@Override
			void fail(String error) {
				handler.obtainMessage(ADD_CART, error).sendToTarget();
			}
		});
	}

	/**
	 * 删除购物车（一个id或者逗号分开的多个id）：成功发25，obj是提示文字；失败发6
	 */
	public void deleteCart(String goodsIds, final Handler handler) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", CyberGoCanst.userId + "");
		// goodsIds is passed as one value, so "3,7" reaches the server as goods_id=3%2C7 in the
		// form body.
		params.put("goods_id", goodsIds);
		request("/service!delShoppingCart.do", params, new Reply(handler) {
			@Override
			void success(String message) {
				handler.obtainMessage(DELETE_CART,
						context.getString(R.string.sy_delete_ok)).sendToTarget();
			}
		});
	}

	/**
	 * 修改订单状态：成功发23，obj是新的状态；失败发6
	 */
	public void changeOrderStatus(String orderNo, final String status, final Handler handler) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", CyberGoCanst.userId + "");
		params.put("order_no", orderNo);
		params.put("status", status);
		request("/service!updateOrderStatus.do", params, new Reply(handler) {
			@Override
			void success(String message) {
				// The status that was sent is echoed back, not anything from the reply, so the
				// handler sees exactly what was requested.
				handler.obtainMessage(ORDER_STATUS, status).sendToTarget();
			}
		});
	}

	/**
	 * 搜索地点：成功发20，obj是返回的message（Json对象的文字）；失败发6。
	 * type、name为空，zoneId、classifyId为0时不作为条件。
	 */
	public void getLocation(String lat, String lng, String type, String name, int zoneId,
			int classifyId, final Handler handler) {
		Map<String, String> params = new HashMap<String, String>();
		// lat and lng are always put, even when null, and a null is then sent as an empty value.
		// For example, type "", name null, zoneId 0 and classifyId 5 send only the two coordinates
		// and classify=5.
		params.put("loc_lat_google", lat);
		params.put("loc_lng_google", lng);
		if (type != null && !type.equals("")) {
			params.put("map_type", type);
		}
		if (name != null && !name.equals("")) {
			params.put("search_text", name);
		}
		if (zoneId != 0) {
			params.put("classify_zone", zoneId + "");
		}
		if (classifyId != 0) {
			params.put("classify", classifyId + "");
		}
		request("/service!location.do", params, new Reply(handler) {
			@Override
			void success(String message) {
				handler.obtainMessage(LOCATION, message).sendToTarget();
			}
		});
	}

	/**
	 * 请求结果：code为200时是success(message)，否则是fail(提示文字)；
	 * fail默认提示文字并给handler发6
	 */
	private abstract class Reply {
		private final Handler handler;

		Reply(Handler handler) {
			this.handler = handler;
		}

		abstract void success(String message);

		/**
		 * Default failure handling shows the text as a toast and sends an empty FAILED message.
		 * The overrides in collect and addShopCart send their own message without a toast.
		 */
		void fail(String error) {
			ToastUtil.show(context, error);
			handler.sendEmptyMessage(FAILED);
		}
	}

	private void request(String path, Map<String, String> params, final Reply reply) {
		// The dialog is shown before the request starts, which is why loadResult below has nothing
		// to do.
		cyberGoUtil.startProgressDialogCancel(context.getString(R.string.sy_loading));
		HttpRequest.httpPost(new HttpRequest.Result() {

			@Override
			public void successResult(String objStr) {
				cyberGoUtil.stopProgressDialog();
				// A reply that is not a JSON object parses to an empty object whose code reads as
				// 0, so it goes to fail with NET_ERROR. A code of 200 passes message on even when
				// it is empty.
				JSONObject object = JsonUtil.str2Json(objStr);
				String message = JsonUtil.json2Str(object, "message");
				if (JsonUtil.json2Int(object, "code") == 200) {
					reply.success(message);
				} else {
					reply.fail(message.equals("") ? NET_ERROR : message);
				}
			}

			@Override
			public void failResult(String objStr) {
				cyberGoUtil.stopProgressDialog();
				// The transport error text is dropped; the user always sees NET_ERROR.
				reply.fail(NET_ERROR);
			}

			@Override
			public void loadResult(String objStr) {
			}
		}, context.getString(R.string.request_url) + path, params);
	}
}
