/*
 * CyberGo 后台替身（stand-in for the app's backend, NOT the real server）：订单。
 * addOrder (E21, order_type 1 goods / 2 WiFi rental / 3 booking), myOrder (E22), delOrder (E23) and
 * updateOrderStatus (E49). Status: 0 完成, 1 待付款, 2 已付款, 3 已发货, 4 已取消, 5 退款中, 6 已退款.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static stubserver.StubServer.*;

final class Orders {
	private Orders() {
	}

	static double round2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static Object create(StubServer S) {
		JsonObject u = S.user(), link;
		int type = S.i("order_type", 1), qs = Math.max(0, S.i("user_q_score", 0)), ref;
		if (qs > i(u, "user_q_score"))
			throw new Fail(106, "趣豆余额不足");
		double total = 0;
		JsonArray det = new JsonArray();
		String addr;
		if (type == 1) {
			// 商品：goods_id、goods_num 是逗号分隔的规格编号和数量
			String[] gs = S.need("goods_id", "请选择商品").split(","), ns = S.p("goods_num", "1").split(",");
			link = byId(S.addresses, S.i("address_id", 0));
			if (link == null || i(link, "user_id") != id(u))
				throw new Fail(105, "请选择收货地址");
			for (int k = 0; k < gs.length; k++) {
				Item it = S.item((int) num(gs[k], 0));
				if (it == null)
					throw new Fail(105, "商品不存在：" + gs[k]);
				JsonObject g = it.goods();
				if (i(g, "goods_stock_status") != 1)
					throw new Fail(107, s(g, "goods_name") + " 暂时缺货");
				int n = k < ns.length ? (int) Math.round(num(ns[k], 1)) : 1;
				if (n < 1)
					throw new Fail(103, "购买数量至少为1");
				double price = n(it.spec(), "price");
				total += price * n;
				det.add(o("goods", str(o("id", id(g), "goods_img", s(g, "goods_img"), "goods_name", s(g, "goods_name"), "goods_summary", s(g, "goods_summary"))),
						"goods_id", id(it.spec()), "price_title", s(it.spec(), "price_title"), "goods_price", price, "goods_num", n));
			}
			addr = S.addrText(link);
			ref = 0;
		} else if (type == 2) {
			// WiFi 租赁：goods_id 是优惠编号（-10 = 默认），address_id 是 applyMifi 返回的 mifiid
			JsonObject d = S.discount(S.p("goods_id", "-10"));
			if (d == null)
				throw new Fail(105, "优惠不存在");
			link = byId(S.mifis, S.i("address_id", 0));
			if (link == null || i(link, "user_id") != id(u))
				throw new Fail(105, "WiFi租赁申请不存在");
			if (!s(link, "order_no").isEmpty())
				throw new Fail(107, "该租赁申请已经下过单");
			// mifi_days 是 WifiPayActivity 算好的台数×天数
			int num = i(link, "num"), days = Math.max(0, S.i("mifi_days", i(link, "days") * num));
			total = i(d, "wifi_price") * days + 500 * num; // 押金每台500元，与 PromotionWifiApplyActivity 一致
			det.add(o("discount_id", id(d), "discount_name", s(d, "discount_name"), "thumbnail_img", s(d, "thumbnail_img"), "mifi_days", days, "num", num));
			addr = (s(link, "method").equals("2") ? "邮寄：" + s(link, "address") : "机场自取：" + s(link, "airport_terminal")) + " " + s(link, "name") + " " + s(link, "telephone");
			ref = id(d);
		} else if (type == 3) {
			// 餐厅预订：address_id 是 locationBook 返回的预订编号，goods_num 不用
			link = byId(S.bookings, S.i("address_id", 0));
			if (link == null || i(link, "user_id") != id(u))
				throw new Fail(105, "预订不存在");
			if (!s(link, "order_no").isEmpty())
				throw new Fail(107, "该预订已经下过单");
			JsonObject l = byId(S.seed.get("locations"), i(link, "location_id"));
			total = n(link, "total");
			det.add(o("location_id", id(l), "loc_name_cn", s(l, "loc_name_cn"), "loc_img", s(l, "loc_img"), "pak_name", s(link, "pak_names"),
					"count", i(link, "count"), "book_date", s(link, "book_date")));
			addr = s(l, "loc_name_cn") + " " + s(link, "book_date") + " " + s(link, "book_name") + " " + s(link, "book_phone");
			ref = id(l);
		} else
			throw new Fail(103, "订单类型不正确");
		double price = round2(Math.max(0, S.d("order_sumprice", total - qs)));
		int id = S.next("order");
		String no = "CG" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", id);
		JsonObject ord = o("id", id, "order_no", no, "user_id", id(u), "order_type", String.valueOf(type), "status", "1", "goods_total", round2(total),
				"postage", round2(Math.max(0, price + qs - total)), "q_score_used", qs, "order_price", price, "address", addr,
				"address_id", id(link), "ref_id", ref, "details", det, "score_awarded", 0, "createdate", now(), "paydate", "");
		add(u, "user_q_score", -qs);
		S.orders.add(ord);
		if (type != 1)
			link.addProperty("order_no", no);
		return o("order_no", no, "order_price", price, "id", id, "status", 1);
	}

	static Object list(StubServer S) {
		JsonObject u = S.user();
		List<JsonObject> l = new ArrayList<>();
		for (int k = S.orders.size() - 1; k >= 0; k--)
			if (i(S.orders.get(k), "user_id") == id(u))
				l.add(S.orders.get(k));
		return arr(S.page(l), x -> put(copy(x, "details", "score_awarded"), "orderDetailList", str(x.get("details"))));
	}

	static void setStatus(StubServer S, JsonObject ord, int to) {
		int from = i(ord, "status");
		if (from == to)
			return;
		if (!(from == 1 && (to == 2 || to == 4) || from == 2 && (to == 3 || to == 4) || from == 3 && to == 5))
			throw new Fail(107, "订单" + STATUS[from] + "，不能改为" + (to >= 0 && to < STATUS.length ? STATUS[to] : "状态" + to));
		JsonObject u = byId(S.users, i(ord, "user_id"));
		if (to == 2) {
			// 付款后按实付金额奖励趣分
			int sc = (int) n(ord, "order_price");
			ord.addProperty("paydate", now());
			ord.addProperty("score_awarded", sc);
			add(u, "user_score", sc);
			add(u, "score_total", sc);
		} else if (to == 4) {
			// 取消：退回用掉的趣豆，收回付款时给的趣分
			int sc = i(ord, "score_awarded");
			add(u, "user_q_score", i(ord, "q_score_used"));
			add(u, "user_score", -Math.min(sc, i(u, "user_score")));
			add(u, "score_total", -Math.min(sc, i(u, "score_total")));
			ord.addProperty("score_awarded", 0);
		}
		ord.addProperty("status", String.valueOf(to));
	}

	static Object update(StubServer S) {
		JsonObject u = S.user(), ord = null;
		String no = S.need("order_no", "缺少订单号");
		for (JsonObject x : S.orders)
			if (s(x, "order_no").equals(no) && i(x, "user_id") == id(u))
				ord = x;
		if (ord == null)
			throw new Fail(105, "订单不存在");
		int to = S.i("status", -1);
		if (to < 0 || to >= STATUS.length)
			throw new Fail(103, "订单状态不正确");
		setStatus(S, ord, to);
		return o("order_no", no, "status", String.valueOf(to));
	}

	static Object del(StubServer S) {
		JsonObject ord = byId(S.orders, S.i("order_id", 0));
		if (ord == null)
			throw new Fail(105, "订单不存在");
		setStatus(S, ord, 4);
		return "订单已取消";
	}
}
