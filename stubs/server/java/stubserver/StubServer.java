/*
 * CyberGo 后台替身（stand-in for the app's backend, NOT the real server）。
 * Written from the app's callers and notes/server-api.md. JDK HttpServer + Gson, state in memory,
 * lists from ../seed.json, map page and placeholder images from ../files/.
 *
 * Conventions: POST form bodies and GET query strings; "/service!name.do" or ".action"; "/service.do"
 * dispatches on "type"; an optional "/CyberGOs" prefix is stripped; "" and "null" count as absent;
 * numbers are parsed as doubles. Replies: HTTP 200, {"code":200,"message":...}; object or array
 * payloads (and nested levels that callers re-parse) are JSON strings; errors have code != 200 and a
 * Chinese text (101 no such user / not logged in, 102 wrong password, 103 bad parameter, 104 user
 * name taken, 105 not found, 106 not enough 趣分/趣豆, 107 not allowed in this state).
 *
 * Calls made by the missing util.CollectionPraise and manager.UpdateManager (all POST, form encoded):
 *   E45 /service!addCollection.do     user_id, target_type (1 discount, 2 location, 3 goods, 6 discount),
 *                                     target_id (discount id "-10" = default WiFi offer)
 *                                     -> {"code":200,"message":"收藏成功"}   (idempotent)
 *   E46 /service!cancelCollection.do  user_id, target_type, target_id
 *                                     -> {"code":200,"message":"取消收藏成功"} (also when not collected)
 *   E47 /service!addShoppingCart.do   user_id, goods_id (spec id; a goods id means its first spec), goods_num
 *                                     -> {"code":200,"message":"已加入购物车"}; 107 sold out, 105 unknown goods
 *   E48 /service!delShoppingCart.do   user_id, goods_id ("1001" or "1001,1003": spec ids = cart goods_id)
 *                                     -> {"code":200,"message":"已从购物车删除"} (also when nothing matched)
 *   E49 /service!updateOrderStatus.do user_id, order_no, status ("2" paid, "4" cancel, "5" refund; "3" shipped)
 *                                     -> {"code":200,"message":"{\"order_no\":\"CG...\",\"status\":\"2\"}"}
 *                                     allowed: 1->2, 1->4, 2->3, 2->4, 3->5, same status again; else 107.
 *                                     2 awards floor(order_price) 趣分; 4 refunds the 趣豆 used (and takes back
 *                                     the 趣分 awarded); unknown order or other user's order -> 105.
 *   E50 = /service!location.do        loc_lat_google, loc_lng_google, map_type (1-5, or 8/21/22/23/24),
 *                                     search_text, classify_zone, classify; no curPage = every match.
 *   E51 /service!getVersion.do        platform ("1")
 *                                     -> {"code":200,"message":"{\"version_code\":1,\"version_name\":\"1.0\",\"apk_url\":\"/upload/CyberGo.apk\",\"desc\":\"...\"}"}
 * Run alone: java -cp <classes>:gson-2.11.0.jar -Dstubserver.dir=stubs/server stubserver.StubServer 8099
 */
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.*;

public class StubServer {
	private static StubServer running;
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final String[] STATUS = {"已完成", "待付款", "已付款", "已发货", "已取消", "退款中", "已退款"};

	private final HttpServer http;
	private final File dir;
	final Map<String, List<JsonObject>> seed = new HashMap<>();
	JsonObject config, version;
	// 运行时状态
	final List<JsonObject> users = new ArrayList<>(), addresses = new ArrayList<>(), carts = new ArrayList<>(),
			orders = new ArrayList<>(), collections = new ArrayList<>(), mifis = new ArrayList<>(),
			bookings = new ArrayList<>(), withdrawals = new ArrayList<>(), outbox = new ArrayList<>();
	private final Set<String> shares = new HashSet<>();
	private final Map<String, Integer> ids = new HashMap<>();
	private Map<String, String> q = new HashMap<>();
	/** 测试用: 某个调用(如 "getPostage")下一次的回答, HTTP 状态和原样的正文(坏的 JSON 等) */
	private final Map<String, Object[]> once = new HashMap<>();

	/** A reply that is an HTML page, or a whole envelope written as it is. */
	record Html(String body) {}
	record Raw(JsonObject body) {}
	/** An application error: HTTP 200 with this code and text. */
	static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;
		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}
	/** A goods spec (what cart and orders call goods_id) with its goods. */
	record Item(JsonObject goods, JsonObject spec) {}

	public static synchronized StubServer start(int port) {
		if (running == null) {
			try {
				running = new StubServer(port);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return running;
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
		start(port);
		System.out.println("CyberGo stub server: http://127.0.0.1:" + port);
	}

	private StubServer(int port) throws IOException {
		dir = new File(System.getProperty("stubserver.dir", "stubs/server"));
		reset();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Reloads the seed and forgets every user, address, cart row, order... */
	public synchronized void reset() {
		JsonObject s;
		try (Reader r = new InputStreamReader(new FileInputStream(new File(dir, "seed.json")), StandardCharsets.UTF_8)) {
			s = JsonParser.parseReader(r).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		seed.clear();
		for (Map.Entry<String, JsonElement> e : s.entrySet()) {
			if (e.getValue().isJsonArray()) {
				List<JsonObject> l = new ArrayList<>();
				e.getValue().getAsJsonArray().forEach(x -> l.add(x.getAsJsonObject()));
				seed.put(e.getKey(), l);
			}
		}
		config = s.getAsJsonObject("config");
		version = s.getAsJsonObject("version");
		// Users, addresses, carts, orders and every other runtime record exist only in these
		// in-memory lists, so a reset or a fresh process starts with no accounts at all. The app's
		// real backend keeps its accounts between runs.
		for (List<JsonObject> l : List.of(users, addresses, carts, orders, collections, mifis, bookings, withdrawals, outbox))
			l.clear();
		shares.clear();
		ids.clear();
		once.clear();
	}

	/** 让调用 name 下一次回答 HTTP status 和原样的 body(测试用, reset 时忘掉) */
	public synchronized void answerOnce(String name, int status, String body) {
		once.put(name, new Object[] {status, body});
	}

	/** 每页条数(测试翻页用, reset 时恢复 seed 的值) */
	public synchronized void pageSize(int n) {
		config.addProperty("page_size", n);
	}

	public void stop() {
		http.stop(0);
		synchronized (StubServer.class) {
			running = null;
		}
	}

	// ---------------------------------------------------------------- HTTP

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/CyberGOs/"))
				path = path.substring(9);
			q = params(ex);
			String name = path.substring(1).replaceFirst("\\.(do|action)$", "");
			Object[] odd = once.remove(name.startsWith("service!") ? name.substring(8) : name);
			if (odd != null)
				send(ex, (Integer) odd[0], "text/plain;charset=UTF-8", ((String) odd[1]).getBytes(StandardCharsets.UTF_8));
			else if (name.equals("service") || name.startsWith("service!")) {
				Object r;
				try {
					r = call(name.equals("service") ? need("type") : name.substring(8));
				} catch (Fail f) {
					r = new Raw(o("code", f.code, "message", f.getMessage()));
				} catch (RuntimeException e) {
					e.printStackTrace();
					r = new Raw(o("code", 500, "message", "服务器内部错误：" + e));
				}
				if (r instanceof Html h)
					send(ex, 200, "text/html;charset=UTF-8", h.body().getBytes(StandardCharsets.UTF_8));
				else {
					JsonObject env = r instanceof Raw raw ? raw.body() : o("code", 200, "message", r instanceof JsonElement e && !e.isJsonPrimitive() ? str(e) : r);
					send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
				}
			} else
				file(ex, path);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=UTF-8", e.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> m = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String part : (ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery() + "&").concat(body).split("&")) {
			int eq = part.indexOf('=');
			if (part.isEmpty())
				continue;
			String k = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
			m.put(k, eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	private void file(HttpExchange ex, String path) throws IOException {
		File root = new File(dir, "files").getCanonicalFile(), f = new File(root, path).getCanonicalFile();
		if (!f.getPath().startsWith(root.getPath() + File.separator) || !f.isFile()) {
			send(ex, 404, "text/plain;charset=UTF-8", ("404 " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String n = f.getName(), type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg"
				: n.endsWith(".html") ? "text/html;charset=UTF-8" : n.endsWith(".js") ? "application/javascript;charset=UTF-8"
				: "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length);
		ex.getResponseBody().write(b);
	}

	private Object call(String m) {
		return switch (m) {
			case "regist" -> regist();
			case "login" -> login();
			case "loginThird" -> loginThird();
			case "modifyuser" -> modifyUser();
			case "userview" -> userJson(user());
			case "usercollection" -> userCollection();
			case "articleList" -> articleList();
			case "getBackPassword" -> getBackPassword();
			case "reduceqf" -> reduceQf();
			case "withdrawals" -> withdrawals();
			case "goodsAddress" -> goodsAddress();
			case "addGoodsAddress" -> saveAddress(false);
			case "updateGoodsAddress" -> saveAddress(true);
			case "delGoodsAddress" -> delAddress();
			case "getProvince" -> arr(list("provinces", x -> s(x, "country").equals(p("type", "1"))), x -> o("id", id(x), "name", s(x, "name")));
			case "mallIndex" -> o("bannerList", str(banners("2")), "classifyList", str(arr(list("goodsClassify", null), c -> o("id", id(c), "classify_name", s(c, "classify_name"), "classify_icon", s(c, "classify_icon")))),
					"goodsList", str(arr(list("goods", g -> b(g, "is_mall_index")), this::goodsItem)));
			case "goodsList" -> goodsList();
			case "goodsDetail" -> goodsDetail();
			case "myShoppingCart" -> myCart();
			case "getPostage" -> postage();
			case "addOrder" -> Orders.create(this);
			case "myOrder" -> Orders.list(this);
			case "delOrder" -> Orders.del(this);
			case "updateOrderStatus" -> Orders.update(this);
			case "sharescore" -> shareScore();
			case "shareIn" -> shareIn();
			case "discountList" -> discountList();
			case "discount" -> discountDetail();
			case "applyMifi" -> applyMifi();
			case "couponinfo" -> couponInfo();
			case "myCollectionList" -> arr(collected(user(), true), d -> o("id", id(d), "discount_name", s(d, "discount_name"), "list_img", s(d, "list_img"), "discount_title", s(d, "discount_title")));
			case "myCardList" -> myCards(false);
			case "cardAndDiscountList" -> myCards(true);
			case "location" -> Places.search(this);
			case "locationDetail" -> Places.detail(this);
			case "locationPackageList" -> Places.packages(this);
			case "locationBook" -> Places.book(this);
			case "bannerList" -> banners(p("type", "1"));
			case "getArticleContent" -> article();
			case "letterList" -> arr(sorted(list("letters", null), Comparator.comparing((JsonObject l) -> s(l, "createdate")).reversed()),
					l -> put(l.deepCopy(), "createdate", str(o("time", dayMs(s(l, "createdate"))))));
			case "service" -> arr(list("services", null), c -> c);
			case "getAppList" -> arr(page(list("apps", a -> s(a, "platform").equals(p("platform", "1")))), a -> a);
			case "index" -> o("server", "CyberGo stub server (stand-in for the backend)", "users", users.size(), "orders", orders.size(),
					"goods", seed.get("goods").size(), "locations", seed.get("locations").size());
			case "addCollection" -> collect(true);
			case "cancelCollection" -> collect(false);
			case "addShoppingCart" -> addCart();
			case "delShoppingCart" -> delCart();
			case "getVersion" -> version.deepCopy();
			case "outbox" -> arr(outbox, x -> x);
			default -> throw new Fail(404, "没有这个接口：" + m);
		};
	}

	// ---------------------------------------------------------------- helpers

	/** The request parameter, or null when it is missing, "" or "null". */
	String p(String k) {
		String v = q.get(k);
		return v == null || v.trim().isEmpty() || v.trim().equals("null") ? null : v.trim();
	}

	/** The request parameter as sent, "" included, or null when it is missing. */
	String sent(String k) {
		return q.containsKey(k) ? q.get(k).trim() : null;
	}

	String p(String k, String def) {
		String v = p(k);
		return v == null ? def : v;
	}

	String need(String k) {
		return need(k, "缺少参数：" + k);
	}

	String need(String k, String msg) {
		String v = p(k);
		if (v == null)
			throw new Fail(103, msg);
		return v;
	}

	double d(String k, double def) {
		return num(p(k), def);
	}

	int i(String k, int def) {
		return (int) Math.round(d(k, def));
	}

	static double num(String v, double def) {
		try {
			return v == null ? def : Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Builds an object from key, value pairs; numbers that are whole become ints, null becomes "". */
	static JsonObject o(Object... kv) {
		return put(new JsonObject(), kv);
	}

	/** Sets key, value pairs on o and returns it. */
	static JsonObject put(JsonObject o, Object... kv) {
		for (int n = 0; n < kv.length; n += 2)
			o.add((String) kv[n], j(kv[n + 1]));
		return o;
	}

	/** A copy of a seed record without the given keys. */
	static JsonObject copy(JsonObject o, String... drop) {
		JsonObject r = o.deepCopy();
		for (String k : drop)
			r.remove(k);
		return r;
	}

	static JsonElement j(Object v) {
		if (v instanceof JsonElement e)
			return e.isJsonNull() ? new JsonPrimitive("") : e;
		if (v instanceof Number x) {
			double d = x.doubleValue();
			return d == Math.rint(d) && Math.abs(d) < 1e15 ? new JsonPrimitive((long) d) : new JsonPrimitive(d);
		}
		if (v instanceof Boolean b)
			return new JsonPrimitive(b);
		return new JsonPrimitive(v == null ? "" : v.toString());
	}

	/** A nested level sent as a JSON string ([S] in the notes). */
	static JsonPrimitive str(JsonElement e) {
		return new JsonPrimitive(GSON.toJson(e));
	}

	static <T> JsonArray arr(Collection<T> l, java.util.function.Function<T, JsonElement> f) {
		JsonArray a = new JsonArray();
		for (T t : l)
			a.add(f.apply(t));
		return a;
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static double n(JsonObject o, String k) {
		return num(s(o, k), 0);
	}

	static int i(JsonObject o, String k) {
		return (int) Math.round(n(o, k));
	}

	static int id(JsonObject o) {
		return i(o, "id");
	}

	static boolean b(JsonObject o, String k) {
		return s(o, k).equals("true");
	}

	static void add(JsonObject o, String k, double v) {
		o.add(k, j(n(o, k) + v));
	}

	List<JsonObject> list(String name, java.util.function.Predicate<JsonObject> f) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject x : seed.getOrDefault(name, List.of()))
			if (f == null || f.test(x))
				l.add(x);
		return l;
	}

	static JsonObject byId(List<JsonObject> l, int id) {
		for (JsonObject x : l)
			if (id(x) == id)
				return x;
		return null;
	}

	JsonObject seedById(String name, String id) {
		return id == null ? null : byId(seed.get(name), (int) num(id, -1));
	}

	static List<JsonObject> sorted(List<JsonObject> l, Comparator<JsonObject> c) {
		l.sort(c);
		return l;
	}

	static List<JsonObject> ints(JsonObject o, String k, List<JsonObject> from) {
		List<JsonObject> l = new ArrayList<>();
		if (o.has(k))
			for (JsonElement e : o.getAsJsonArray(k)) {
				JsonObject x = byId(from, e.getAsInt());
				if (x != null)
					l.add(x);
			}
		return l;
	}

	/** One page of 10 (curPage is 1-based); without curPage the whole list. */
	<T> List<T> page(List<T> l) {
		if (p("curPage") == null)
			return l;
		int size = i(config, "page_size"), from = Math.max(0, i("curPage", 1) - 1) * size;
		return from >= l.size() ? List.of() : l.subList(from, Math.min(l.size(), from + size));
	}

	int next(String kind) {
		return ids.merge(kind, 1, Integer::sum);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A pure date as 12:00 UTC, so that it shows as the same day in any zone within ±11h. */
	static long dayMs(String day) {
		try {
			return LocalDate.parse(day.length() > 10 ? day.substring(0, 10) : day).atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli();
		} catch (RuntimeException e) {
			throw new Fail(103, "日期格式不正确：" + day);
		}
	}

	static LocalDate day(String v, String msg) {
		try {
			return LocalDate.parse(v.length() > 10 ? v.substring(0, 10) : v);
		} catch (RuntimeException e) {
			throw new Fail(103, msg);
		}
	}

	static String esc(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static Html html(String title, String body) {
		return new Html("<!DOCTYPE html>\n<!-- 趣玩后台替身（stub server）生成的页面，不是真正的服务器 -->\n<html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title) + "</title>"
				+ "<style>body{font-family:sans-serif;margin:12px;color:#333}img{max-width:100%}h1{font-size:20px}.price{color:#e8534a;font-size:18px}</style>"
				+ "</head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>");
	}

	// ---------------------------------------------------------------- users

	JsonObject userOf(String id) {
		if (id == null || num(id, 0) <= 0)
			throw new Fail(101, "请先登录");
		JsonObject u = byId(users, (int) num(id, 0));
		if (u == null)
			throw new Fail(101, "用户不存在");
		return u;
	}

	JsonObject user() {
		return userOf(p("user_id"));
	}

	/** The user of user_id when it is given and known, else null (optional identity). */
	JsonObject optUser() {
		return p("user_id") == null ? null : byId(users, i("user_id", 0));
	}

	JsonObject byName(String name) {
		for (JsonObject u : users)
			if (s(u, "username").equals(name))
				return u;
		return null;
	}

	JsonObject newUser(String username, String password, String nickname) {
		JsonObject u = o("id", next("user"), "username", username, "password", password, "name", "", "nickname", nickname,
				"tel", "", "email", "", "sex", "1", "birthday", dayMs("1990-01-01"), "user_score", 0, "user_q_score", 0,
				"score_total", 0, "level_id", "1", "platform", "", "platform_id", "", "createdate", now());
		users.add(u);
		return u;
	}

	JsonObject userJson(JsonObject u) {
		JsonObject r = u.deepCopy();
		r.add("birthday", str(o("time", u.get("birthday").getAsLong())));
		r.addProperty("lev_mark", String.valueOf(Math.min(7, 1 + i(u, "score_total") / 200)));
		return r;
	}

	Object regist() {
		String un = need("username", "请输入手机号"), pw = need("password", "请输入密码");
		if (!un.matches("1\\d{10}"))
			throw new Fail(103, "请输入正确的手机号码");
		if (!pw.matches("[A-Za-z0-9]{6,20}"))
			throw new Fail(103, "密码为6-20位字母或数字");
		if (byName(un) != null)
			throw new Fail(104, "该手机号已注册");
		JsonObject u = newUser(un, pw, un);
		u.addProperty("tel", un);
		return userJson(u);
	}

	Object login() {
		JsonObject u = byName(need("username", "请输入用户名"));
		if (u == null)
			throw new Fail(101, "用户不存在");
		if (!s(u, "password").equals(need("password", "请输入密码")))
			throw new Fail(102, "密码错误");
		return userJson(u);
	}

	Object loginThird() {
		String pf = need("platform", "缺少登录平台"), pid = need("platform_id", "缺少第三方账号");
		for (JsonObject u : users)
			if (s(u, "platform").equals(pf) && s(u, "platform_id").equals(pid))
				return userJson(u);
		String[] pre = switch (pf) {
			case "1" -> new String[] {"qq_", "QQ用户"};
			case "2" -> new String[] {"wx_", "微信用户"};
			case "3" -> new String[] {"wb_", "微博用户"};
			default -> new String[] {"u" + pf + "_", "趣玩用户"};
		};
		JsonObject u = newUser(pre[0] + pid, "", pre[1]);
		u.addProperty("platform", pf);
		u.addProperty("platform_id", pid);
		return userJson(u);
	}

	Object modifyUser() {
		JsonObject u = user();
		// 名字、昵称、邮箱、电话一经发送就保存，空值也保存（清空）；密码和生日空值不改
		String pw = p("password"), name = q.containsKey("name") ? sent("name") : sent("names"), bd = p("birthday");
		if (pw != null && !pw.matches("[A-Za-z0-9]{6,20}"))
			throw new Fail(103, "密码为6-20位字母或数字");
		long bdMs = bd == null ? 0 : dayMs(bd);
		if (pw != null)
			u.addProperty("password", pw);
		if (name != null)
			u.addProperty("name", name);
		if (bd != null)
			u.addProperty("birthday", bdMs);
		for (String k : new String[] {"nickname", "email", "tel", "sex"})
			if (sent(k) != null)
				u.addProperty(k, sent(k));
		return pw != null && name == null ? "密码修改成功" : "修改成功";
	}

	Object getBackPassword() {
		JsonObject u = byName(need("username", "请输入手机号"));
		if (u == null)
			throw new Fail(101, "该手机号未注册");
		String type = p("type", "2"), code = need("code", "缺少验证码");
		if (type.equals("1") && s(u, "email").isEmpty())
			return o("message", "您还没有绑定邮箱，请用短信找回", "type", 3, "userid", id(u));
		String to = type.equals("1") ? s(u, "email") : s(u, "tel").isEmpty() ? s(u, "username") : s(u, "tel");
		// Nothing is delivered by mail or SMS here: the verification code is only appended to the
		// in-memory outbox, which the "outbox" call lists. The reply text still says the code was
		// sent.
		outbox.add(o("id", next("outbox"), "user_id", id(u), "channel", type, "destination", to, "code", code, "createdate", now()));
		return o("message", (type.equals("1") ? "验证码已发送到邮箱 " : "验证码已发送到手机 ") + to, "type", type.equals("1") ? 1 : 2, "userid", id(u));
	}

	Object reduceQf() {
		JsonObject u = user();
		int n = i(u, "user_score") / 100;
		if (n == 0)
			throw new Fail(106, "趣分不足100，不能兑换");
		add(u, "user_score", -100 * n);
		add(u, "user_q_score", n);
		return "兑换成功：" + 100 * n + "趣分兑换了" + n + "趣豆";
	}

	Object withdrawals() {
		JsonObject u = user();
		String ali = need("alipay", "请输入支付宝账号"), name = need("username", "请输入真实姓名");
		int money = i("money", 0);
		if (money < 1)
			throw new Fail(103, "请输入提现金额");
		if (money > i(u, "user_q_score"))
			throw new Fail(106, "趣豆余额不足");
		add(u, "user_q_score", -money);
		withdrawals.add(o("id", next("withdrawal"), "user_id", id(u), "alipay", ali, "real_name", name, "money", money, "status", "pending", "createdate", now()));
		return "提现申请已提交，" + money + "元将转入支付宝 " + ali;
	}

	Object shareScore() {
		JsonObject u = user();
		String tt = p("target_type", "2"), tid = need("target_id", "缺少分享对象");
		if (num(tid, 0) <= 0 && discount(tid) != null)
			tid = s(discount(tid), "id");
		if (!shares.add(id(u) + "/" + tt + "/" + tid + "/" + LocalDate.now()))
			return "分享成功（今天已分享过，不再加趣分）";
		int pts = i(config, "share_points");
		add(u, "user_score", pts);
		add(u, "score_total", pts);
		return "分享成功，获得" + pts + "趣分";
	}

	// ---------------------------------------------------------------- collections and cards

	/** The row shown in the favourites list, or null when the target is gone. */
	JsonObject target(int tt, int tid) {
		if (tt == 3) {
			JsonObject g = byId(seed.get("goods"), tid);
			return g == null ? null : o("target_img", s(g, "goods_thumbnail"), "name", s(g, "goods_name"), "info", s(g, "goods_summary"), "discount_type", "");
		}
		if (tt == 2) {
			JsonObject l = byId(seed.get("locations"), tid);
			return l == null ? null : o("target_img", s(l, "loc_img"), "name", s(l, "loc_name_cn"), "info", s(l, "loc_address_cn"), "discount_type", "");
		}
		JsonObject d = tt == 1 || tt == 6 ? byId(seed.get("discounts"), tid) : null;
		return d == null ? null : o("target_img", s(d, "list_img"), "name", s(d, "discount_name"), "info", s(d, "discount_title"), "discount_type", s(d, "discount_type"));
	}

	boolean isCollected(JsonObject u, int tid, int... types) {
		for (JsonObject c : collections)
			for (int t : types)
				if (u != null && i(c, "user_id") == id(u) && i(c, "target_type") == t && i(c, "target_id") == tid)
					return true;
		return false;
	}

	Object userCollection() {
		JsonObject u = user();
		JsonArray a = new JsonArray();
		for (int n = collections.size() - 1; n >= 0; n--) {
			JsonObject c = collections.get(n), t = target(i(c, "target_type"), i(c, "target_id"));
			if (i(c, "user_id") == id(u) && t != null)
				a.add(put(t, "id", id(c), "target_id", i(c, "target_id"), "target_type", i(c, "target_type")));
		}
		return a;
	}

	/** The discounts the user has collected, newest first. */
	List<JsonObject> collected(JsonObject u, boolean discounts) {
		List<JsonObject> l = new ArrayList<>();
		for (int n = collections.size() - 1; n >= 0; n--) {
			JsonObject c = collections.get(n);
			if (i(c, "user_id") == id(u) && (i(c, "target_type") == 1 || i(c, "target_type") == 6)) {
				JsonObject d = byId(seed.get("discounts"), i(c, "target_id"));
				if (d != null)
					l.add(d);
			}
		}
		return l;
	}

	Object collect(boolean add) {
		JsonObject u = user();
		int tt = i("target_type", 0);
		String raw = need("target_id", "缺少收藏对象");
		int tid = (int) num(raw, 0);
		if ((tt == 1 || tt == 6) && discount(raw) != null)
			tid = id(discount(raw));
		if (tt != 1 && tt != 2 && tt != 3 && tt != 6)
			throw new Fail(103, "收藏类型不正确");
		final int t = tid;
		if (!add) {
			collections.removeIf(c -> i(c, "user_id") == id(u) && i(c, "target_type") == tt && i(c, "target_id") == t);
			return "取消收藏成功";
		}
		if (target(tt, tid) == null)
			throw new Fail(105, "收藏的内容不存在");
		if (!isCollected(u, tid, tt))
			collections.add(o("id", next("collection"), "user_id", id(u), "target_type", tt, "target_id", tid, "createdate", now()));
		return "收藏成功";
	}

	Object myCards(boolean withDiscounts) {
		JsonObject u = user();
		JsonArray a = arr(list("cards", null), c -> withDiscounts
				? o("type", 1, "cardId", id(c), "card_name", s(c, "card_name"), "card_img_activate", s(c, "card_img_activate"), "card_func", s(c, "card_func"))
				: o("id", id(c), "card_name", s(c, "card_name"), "card_img_back", s(c, "card_img_back"), "card_img_barcode", s(c, "card_img_barcode")));
		if (withDiscounts)
			for (JsonObject d : collected(u, true))
				a.add(o("type", 2, "discountId", id(d), "discount_name", s(d, "discount_name"), "detail_img", s(d, "detail_img"), "discount_title", s(d, "discount_title")));
		return a;
	}

	// ---------------------------------------------------------------- addresses

	JsonObject addrJson(JsonObject a) {
		JsonObject pr = byId(seed.get("provinces"), i(a, "province")), owner = byId(users, i(a, "user_id"));
		return o("id", id(a), "username", s(a, "username"), "user_tel", s(a, "user_tel"), "postcode", s(a, "postcode"),
				"province", String.valueOf(i(a, "province")), "provinceName", s(pr, "name"), "city", "", "cityName", "",
				"address", s(a, "address"), "country", pr == null ? "1" : s(pr, "country"), "isdefault", i(a, "isdefault"),
				"createdate", s(a, "createdate"), "user_id", i(a, "user_id"), "user_name", s(owner, "username"));
	}

	String addrText(JsonObject a) {
		JsonObject j = addrJson(a);
		return s(j, "provinceName") + s(j, "address") + " " + s(j, "username") + " " + s(j, "user_tel");
	}

	List<JsonObject> userAddresses(JsonObject u) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject a : addresses)
			if (i(a, "user_id") == id(u))
				l.add(a);
		return l;
	}

	Object goodsAddress() {
		List<JsonObject> l = userAddresses(user());
		l.sort(Comparator.comparingInt((JsonObject a) -> -i(a, "isdefault")).thenComparingInt(StubServer::id));
		return arr(l, this::addrJson);
	}

	Object saveAddress(boolean update) {
		JsonObject u = user(), a = update ? byId(addresses, i("id", 0)) : null;
		if (update && (a == null || i(a, "user_id") != id(u)))
			throw new Fail(105, "地址不存在");
		String name = need("username", "请填写收货人"), tel = need("user_tel", "请填写联系电话"), text = need("address", "请填写详细地址");
		int prov = i("province", 0);
		if (prov <= 0)
			throw new Fail(103, "请选择省份");
		if (byId(seed.get("provinces"), prov) == null)
			throw new Fail(103, "省份不存在");
		if (a == null) {
			a = o("id", next("address"), "user_id", id(u), "isdefault", userAddresses(u).isEmpty() ? 1 : 0, "createdate", now());
			addresses.add(a);
		}
		a.add("username", j(name));
		a.add("user_tel", j(tel));
		a.add("address", j(text));
		a.add("postcode", j(p("postcode", "")));
		a.add("province", j(prov));
		return addrJson(a);
	}

	Object delAddress() {
		JsonObject a = byId(addresses, i("address_id", 0));
		if (a == null)
			throw new Fail(105, "地址不存在");
		addresses.remove(a);
		List<JsonObject> rest = userAddresses(byId(users, i(a, "user_id")));
		if (i(a, "isdefault") == 1 && !rest.isEmpty())
			rest.stream().min(Comparator.comparingInt(StubServer::id)).get().addProperty("isdefault", 1);
		return "删除成功";
	}

	// ---------------------------------------------------------------- goods and cart

	/** A spec id, or a goods id (its first spec). */
	Item item(int id) {
		for (JsonObject g : seed.get("goods"))
			for (JsonElement sp : g.getAsJsonArray("specs"))
				if (id(sp.getAsJsonObject()) == id)
					return new Item(g, sp.getAsJsonObject());
		JsonObject g = byId(seed.get("goods"), id);
		return g == null ? null : new Item(g, g.getAsJsonArray("specs").get(0).getAsJsonObject());
	}

	JsonObject goodsItem(JsonObject g) {
		return o("id", id(g), "goods_img", s(g, "goods_img"), "goods_thumbnail", s(g, "goods_thumbnail"), "goods_name", s(g, "goods_name"),
				"goods_short_name", s(g, "goods_short_name"), "goods_summary", s(g, "goods_summary"), "goods_price", n(g, "goods_price"));
	}

	Object goodsList() {
		String type = p("goods_type"), text = p("goods_name");
		List<JsonObject> l = list("goods", g -> (type == null || num(type, 0) <= 0 || i(g, "classify_id") == (int) num(type, 0))
				&& (text == null || (s(g, "goods_name") + " " + s(g, "goods_short_name")).toLowerCase().contains(text.toLowerCase())));
		return arr(page(l), this::goodsItem);
	}

	Object goodsDetail() {
		Item it = item(i("goods_id", 0));
		if (it == null)
			throw new Fail(105, "商品不存在");
		JsonObject g = it.goods(), u = optUser();
		JsonArray imgs = new JsonArray(), specs = new JsonArray();
		g.getAsJsonArray("images").forEach(x -> imgs.add(o("img_url", x.getAsString())));
		g.getAsJsonArray("specs").forEach(x -> specs.add(o("id", id(x.getAsJsonObject()), "goods_id", id(g), "price", n(x.getAsJsonObject(), "price"), "price_title", s(x.getAsJsonObject(), "price_title"))));
		return put(copy(g, "images", "specs"), "isCollections", isCollected(u, id(g), 3), "service_qq", s(config, "service_qq"),
				"user_qd", u == null ? "0" : String.valueOf(i(u, "user_q_score")), "goodsImgList", str(imgs), "goodsPriceList", str(specs));
	}

	Object myCart() {
		JsonObject u = user();
		List<JsonObject> rows = new ArrayList<>();
		if (p("ids") != null) {
			for (String id : p("ids").split(",")) {
				JsonObject c = byId(carts, (int) num(id, 0));
				if (c != null && i(c, "user_id") == id(u) && !rows.contains(c))
					rows.add(c);
			}
		} else
			for (JsonObject c : carts)
				if (i(c, "user_id") == id(u))
					rows.add(c);
		JsonArray a = new JsonArray();
		for (JsonObject c : rows) {
			Item it = item(i(c, "goods_id"));
			a.add(o("id", id(c), "goods_id", i(c, "goods_id"), "goodsId", id(it.goods()), "goodsName", s(it.goods(), "goods_name"),
					"goodsPrice", n(it.spec(), "price"), "goods_num", i(c, "goods_num"), "goodsThumbnail", s(it.goods(), "goods_thumbnail"),
					"goodsWeight", s(it.goods(), "goods_weight").isEmpty() ? "0" : s(it.goods(), "goods_weight"),
					"priceTitle", s(it.spec(), "price_title"), "user_id", id(u), "userName", s(u, "username")));
		}
		return o("user_q_score", String.valueOf(i(u, "user_q_score")), "list", str(a));
	}

	Object addCart() {
		JsonObject u = user();
		Item it = item(i("goods_id", 0));
		if (it == null)
			throw new Fail(105, "商品不存在");
		if (i(it.goods(), "goods_stock_status") != 1)
			throw new Fail(107, "该商品暂时缺货");
		int n = i("goods_num", 1);
		if (n < 1)
			throw new Fail(103, "购买数量至少为1");
		for (JsonObject c : carts)
			if (i(c, "user_id") == id(u) && i(c, "goods_id") == id(it.spec())) {
				add(c, "goods_num", n);
				return "已加入购物车";
			}
		carts.add(o("id", next("cart"), "user_id", id(u), "goods_id", id(it.spec()), "goods_num", n, "createdate", now()));
		return "已加入购物车";
	}

	Object delCart() {
		JsonObject u = user();
		Set<Integer> specs = new HashSet<>();
		for (String id : need("goods_id", "请选择要删除的商品").split(","))
			specs.add((int) num(id, 0));
		carts.removeIf(c -> i(c, "user_id") == id(u) && specs.contains(i(c, "goods_id")));
		return "已从购物车删除";
	}

	Object postage() {
		String type = p("type", "1");
		double par = d("parameter", 0);
		int fee = 0;
		for (JsonObject r : list("postage", r -> s(r, "type").equals(type)))
			if (par >= n(r, "min") && (!r.has("max") || par < n(r, "max")))
				fee = i(r, "fee");
		JsonObject m = o("postage_fee", String.valueOf(fee));
		return new Raw(o("code", 200, "message", str(m), "postage_fee", str(m)));
	}

	// ---------------------------------------------------------------- discounts

	/** A discount by id; an id of 0 or less (the app's "-10") is the default WiFi-rental offer. */
	JsonObject discount(String id) {
		if (id == null)
			return null;
		if (num(id, 0) > 0)
			return seedById("discounts", id);
		JsonObject d = byId(seed.get("discounts"), i(config, "default_wifi_discount_id"));
		return d != null ? d : list("discounts", x -> i(x, "discount_type") == 2).stream().findFirst().orElse(null);
	}

	Object discountList() {
		int seller = i("classifyDisSeller", 0), goods = i("classifyDisGoods", 0);
		String text = p("discount_name");
		List<JsonObject> l = list("discounts", d -> (seller <= 0 || i(d, "classify_seller_id") == seller) && (goods <= 0 || i(d, "classify_goods_id") == goods)
				&& (text == null || (s(d, "discount_name") + s(d, "discount_title")).toLowerCase().contains(text.toLowerCase())));
		java.util.function.Function<JsonObject, JsonElement> idName = c -> o("id", id(c), "name", s(c, "name"));
		return o("discountList", str(arr(page(l), d -> o("id", id(d), "list_img", s(d, "list_img"), "discount_name", s(d, "discount_name"),
						"discount_type", i(d, "discount_type"), "discount_title", s(d, "discount_title")))),
				"classifyDisGoodsList", str(arr(list("discountClassifyGoods", null), idName)),
				"classifyDisSellerList", str(arr(list("discountClassifySeller", null), idName)));
	}

	Object discountDetail() {
		JsonObject d = discount(need("discount_id", "缺少优惠编号"));
		if (d == null)
			throw new Fail(105, "优惠不存在");
		return put(copy(d, "partner_ids", "location_ids"), "isCollections", isCollected(optUser(), id(d), 1, 6),
				"partnerList", str(arr(ints(d, "partner_ids", seed.get("partners")), x -> o("id", id(x), "pat_logo", s(x, "pat_logo"), "pat_name", s(x, "pat_name")))),
				"localList", str(arr(ints(d, "location_ids", seed.get("locations")), x -> o("id", id(x), "loc_img", s(x, "loc_img"), "loc_name_cn", s(x, "loc_name_cn"), "loc_type", i(x, "loc_type")))));
	}

	Object shareIn() {
		String id = p("id");
		if (p("type", "3").equals("3")) {
			Item it = id == null ? null : item((int) num(id, 0));
			if (it == null)
				return html("内容不存在", "<p>该商品不存在或已下架。</p>");
			JsonObject g = it.goods();
			return html(s(g, "goods_name"), "<img src=\"" + esc(s(g, "goods_img")) + "\"><p>" + esc(s(g, "goods_summary")) + "</p><p class=\"price\">¥"
					+ esc(s(g, "goods_price")) + "</p><p>下载趣玩App购买</p>");
		}
		JsonObject d = discount(id);
		if (d == null)
			return html("内容不存在", "<p>该优惠不存在或已结束。</p>");
		return html(s(d, "discount_name"), "<img src=\"" + esc(s(d, "list_img")) + "\"><p>" + esc(s(d, "discount_title")) + "</p><p>" + esc(s(d, "privilege"))
				+ "</p>" + (i(d, "wifi_price") > 0 ? "<p class=\"price\">¥" + i(d, "wifi_price") + "/天</p>" : "") + "<p>下载趣玩App领取优惠</p>");
	}

	Object applyMifi() {
		JsonObject u = userOf(p("userid"));
		LocalDate dep = day(need("departure_date", "请选择出发日期"), "出发日期格式不正确"), ret = day(need("return_date", "请选择回国日期"), "回国日期格式不正确");
		if (ret.isBefore(dep))
			throw new Fail(103, "回国日期不能早于出发日期");
		int num = i("num", 1);
		if (num < 1 || num > 3)
			throw new Fail(103, "租赁数量为1-3台");
		String method = p("method", "1"), name = need("name", "请填写联系人"), tel = need("telephone", "请填写联系电话");
		if (method.equals("2") && p("address") == null)
			throw new Fail(103, "请填写邮寄地址");
		int days = (int) ChronoUnit.DAYS.between(dep, ret) + 1;
		JsonObject m = o("id", next("mifi"), "user_id", id(u), "departure_date", dep.toString(), "return_date", ret.toString(), "days", days,
				"airport_terminal", p("airport_terminal", ""), "return_airport", p("return_airport", ""), "destination", p("destination", ""),
				"telephone", tel, "method", method, "address", p("address", ""), "name", name, "num", num, "status", "applied", "createdate", now());
		mifis.add(m);
		return o("mifiid", id(m), "currentQd", String.valueOf(i(u, "user_q_score")), "days", days);
	}

	Object couponInfo() {
		String type = p("coupon_type", "1"), sn = need("sequence_no", "请输入优惠码");
		for (JsonObject c : list("coupons", null))
			if (s(c, "coupon_type").equals(type) && s(c, "sequence_no").equalsIgnoreCase(sn) && i(c, "status") == 0
					&& (s(c, "expire").isEmpty() || !LocalDate.parse(s(c, "expire")).isBefore(LocalDate.now())))
				return o("sn_value", i(c, "sn_value"), "sequence_no", s(c, "sequence_no"));
		throw new Fail(105, "优惠码无效或已过期");
	}

	// ---------------------------------------------------------------- banners and articles

	JsonArray banners(String position) {
		return arr(list("banners", b -> s(b, "position").equals(position)), b -> {
			int tt = i(b, "target_type"), tid = i(b, "target_id");
			JsonObject d = tt == 1 ? byId(seed.get("discounts"), tid) : null, l = tt == 5 ? byId(seed.get("locations"), tid) : null;
			return o("id", s(b, "id"), "img", s(b, "img"), "target_type", String.valueOf(tt), "target_id", String.valueOf(tid),
					"target_title", s(b, "target_title"), "discount_type", d != null && i(d, "discount_type") == 2 ? "2" : "1",
					"loc_type", l == null ? "1" : s(l, "loc_type"));
		});
	}

	Object articleList() {
		boolean index = "true".equals(p("isindex"));
		int classify = i("classify", 0);
		List<JsonObject> l = list("articles", a -> (!index || b(a, "isindex")) && (classify <= 0 || i(a, "classify") == classify));
		return arr(page(l), a -> copy(a, "content"));
	}

	Object article() {
		String id = p("article_id");
		JsonObject a = null, b = "1".equals(p("type")) ? seedById("banners", id) : null;
		if (b != null && (i(b, "target_type") == 3 || i(b, "target_type") == 4))
			a = byId(seed.get("articles"), i(b, "target_id"));
		if (a == null)
			a = seedById("articles", id);
		if (a == null)
			return html("内容不存在", "<p>文章不存在或已删除。</p>");
		return html(s(a, "title"), "<p style=\"color:#999\">" + esc(s(a, "createdate")) + "</p>" + s(a, "content"));
	}
}
