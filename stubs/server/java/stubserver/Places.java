/*
 * CyberGo 后台替身（stand-in for the app's backend, NOT the real server）：地点。
 * location (E33/E50), locationDetail (E34), locationPackageList (E35), locationBook (E36).
 * loc_type: 1 购物, 2 景点, 3 美食, 4 兑换, 5 酒店.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.*;

final class Places {
	/** Words that find each loc_type in search_text (the map's category buttons send labels like these). */
	static final String[] TYPE_WORDS = {"", "购物 商场 百货 商店 shopping", "景点 娱乐 游玩 观光 名胜", "美食 餐厅 餐饮 饮食 料理 food",
			"兑换 外币 换钱 货币 银行 atm", "酒店 住宿 宾馆 旅馆 hotel"};

	private Places() {
	}

	/** map_type: 1-5 as they are; GetLocation's codes 8 food, 21 shopping, 22 exchange, 23 hotel, 24 scenic. */
	static int mapType(String t) {
		return switch (t) {
			case "8" -> 3;
			case "21" -> 1;
			case "22" -> 4;
			case "23" -> 5;
			case "24" -> 2;
			case "1", "2", "3", "4", "5" -> Integer.parseInt(t);
			default -> 0;
		};
	}

	static String words(JsonObject l) {
		int t = i(l, "loc_type");
		return t > 0 && t < TYPE_WORDS.length ? TYPE_WORDS[t] : "";
	}

	static boolean matches(StubServer S, JsonObject l, String text) {
		String t = text.toLowerCase(), zone = s(byId(S.seed.get("zones"), i(l, "zone_id")), "name");
		if ((s(l, "loc_name_cn") + " " + s(l, "loc_address_cn") + " " + s(l, "loc_desc") + " " + zone + " " + words(l)).toLowerCase().contains(t))
			return true;
		for (String w : words(l).split(" "))
			if (!w.isEmpty() && t.contains(w))
				return true;
		return false;
	}

	static double meters(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.PI / 180, a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2)
				+ Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lng2 - lng1) * r / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	static Object search(StubServer S) {
		double lat = S.d("loc_lat_google", 0), lng = S.d("loc_lng_google", 0);
		boolean fix = lat != 0 || lng != 0;
		int type = S.i("loc_type", 0), zone = S.i("classify_zone", 0) > 0 ? S.i("classify_zone", 0) : S.i("classify_seller", 0);
		if (S.p("map_type") != null)
			type = mapType(S.p("map_type"));
		if (S.i("classify", 0) > 0)
			type = S.i("classify", 0);
		String text = S.p("search_text"), sortBy = S.p("sortBy"), sort = S.p("sort");
		final int ft = type;
		List<JsonObject> l = S.list("locations", x -> (ft <= 0 || i(x, "loc_type") == ft) && (zone <= 0 || i(x, "zone_id") == zone)
				&& (text == null || matches(S, x, text)));
		// sortBy (FoodRecommend): 0 推荐 1 距离 2 人气 3 可预订; sort (Nearby, search): 0/1 推荐 2 距离 3 人气
		String mode = sortBy != null ? (sortBy.startsWith("1") ? "dist" : sortBy.startsWith("2") ? "pop" : sortBy.startsWith("3") ? "book" : "")
				: sort != null ? (sort.startsWith("2") ? "dist" : sort.startsWith("3") ? "pop" : "") : "";
		Comparator<JsonObject> rec = Comparator.comparingInt((JsonObject x) -> i(x, "sort")).thenComparingInt(StubServer::id);
		Comparator<JsonObject> c = switch (mode) {
			case "dist" -> fix ? Comparator.comparingDouble((JsonObject x) -> meters(lat, lng, n(x, "loc_lat_google"), n(x, "loc_lng_google"))) : rec;
			case "pop" -> Comparator.comparingInt((JsonObject x) -> -i(x, "popularity"));
			case "book" -> Comparator.comparingInt((JsonObject x) -> x.getAsJsonArray("packages").size() > 0 ? 0 : 1);
			default -> rec;
		};
		l.sort(c.thenComparing(rec));
		JsonArray a = arr(S.page(l), x -> {
			JsonObject r = put(copy(x, "images", "menus", "packages", "loc_desc_detail", "loc_recommend"), "discount_type", x.getAsJsonArray("packages").size() > 0 ? "3" : "0");
			if (fix) {
				double m = meters(lat, lng, n(x, "loc_lat_google"), n(x, "loc_lng_google"));
				r.addProperty("distance", m < 1000 ? Math.round(m) + "米" : String.format("%.1f公里", m / 1000));
			}
			return r;
		});
		JsonArray zones = arr(S.list("zones", null), z -> o("id", id(z), "name", s(z, "name")));
		return o("locationList", str(a), "classifyZoneList", str(zones), "classifySellerList", str(zones),
				"classifyList", str(arr(S.list("locClassify", null), z -> o("id", id(z), "name", s(z, "name")))));
	}

	static JsonArray imgs(JsonObject l, String k) {
		return arr(l.getAsJsonArray(k).asList(), x -> o("img_url", x.getAsString()));
	}

	static Object detail(StubServer S) {
		JsonObject l = S.seedById("locations", S.need("id", "缺少地点编号"));
		if (l == null)
			throw new Fail(105, "地点不存在");
		JsonObject m = copy(l, "images", "menus", "packages");
		List<JsonObject> ds = S.list("discounts", d -> ints(d, "location_ids", List.of(l)).size() > 0);
		return o("lModel", str(m), "discountModelList", str(arr(ds, d -> o("id", id(d), "thumbnail_img", s(d, "thumbnail_img"), "discount_name", s(d, "discount_name"),
						"detail_info", s(d, "detail_info"), "discount_type", s(d, "discount_type")))),
				"imgModelList", str(imgs(l, "images")), "imgModelList2", str(imgs(l, "menus")));
	}

	static Object packages(StubServer S) {
		JsonObject l = S.seedById("locations", S.need("location_id", "缺少店铺信息")), u = S.optUser();
		if (l == null)
			throw new Fail(105, "店铺不存在");
		JsonArray a = arr(l.getAsJsonArray("packages").asList(), (JsonElement e) -> {
			JsonObject k = e.getAsJsonObject();
			return o("id", id(k), "sort", i(k, "sort"), "pak_name", s(k, "pak_name"), "pak_fee", n(k, "pak_fee"), "pak_type", s(k, "pak_type"),
					"loc_name_cn", s(l, "loc_name_cn"), "location_id", id(l));
		});
		return o("list", str(a), "user_q_score", u == null ? "0" : String.valueOf(i(u, "user_q_score")));
	}

	static Object book(StubServer S) {
		JsonObject u = S.user(), loc = null;
		LocalDate date = day(S.need("book_date", "请选择用餐日期"), "用餐日期格式不正确");
		if (date.isBefore(LocalDate.now()))
			throw new Fail(103, "用餐日期不能早于今天");
		String name = S.need("book_name", "请填写预订人"), phone = S.need("book_phone", "请填写联系电话");
		String[] pks = S.need("book_packages", "请选择套餐").split(","), mans = S.p("book_mans", "").split(",");
		JsonArray items = new JsonArray();
		StringBuilder names = new StringBuilder();
		double total = 0;
		int count = 0;
		for (int k = 0; k < pks.length; k++) {
			JsonObject pk = null, pl = null;
			for (JsonObject x : S.seed.get("locations"))
				for (JsonElement e : x.getAsJsonArray("packages"))
					if (id(e.getAsJsonObject()) == (int) num(pks[k], 0)) {
						pk = e.getAsJsonObject();
						pl = x;
					}
			if (pk == null)
				throw new Fail(105, "套餐不存在：" + pks[k]);
			if (loc != null && loc != pl)
				throw new Fail(103, "所选套餐不属于同一家店");
			loc = pl;
			int c = k < mans.length ? (int) Math.round(num(mans[k], 1)) : 1;
			if (c < 1)
				throw new Fail(103, "套餐份数至少为1");
			total += n(pk, "pak_fee") * c;
			count += c;
			items.add(o("package_id", id(pk), "pak_name", s(pk, "pak_name"), "count", c, "fee", n(pk, "pak_fee")));
			names.append(names.length() > 0 ? "、" : "").append(s(pk, "pak_name")).append("×").append(c);
		}
		JsonObject b = o("id", S.next("booking"), "user_id", id(u), "location_id", id(loc), "book_date", date.toString(), "book_name", name,
				"book_phone", phone, "items", items, "pak_names", names.toString(), "count", count, "total", total, "status", "booked", "createdate", now());
		S.bookings.add(b);
		return String.valueOf(id(b));
	}
}
