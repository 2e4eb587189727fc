// Stands in for the app's backend: an in-memory HTTP server answering the app's form POSTs to index.php?m=Api&a=index.
package com.example.apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class ApiServer {
	private static final String[] COMPANY_KEYS = {"id", "name", "logo", "company_type", "renjunxiaofei", "level", "is_new", "is_fuKuan",
			"is_waimai", "is_peiChang", "shop_starttime", "shop_endtime", "waimai_qisong_price", "waimai_peisong_price", "content", "address",
			"tel", "refundNotice", "notice"};
	private static final String STATE_UNUSED = "2", STATE_REFUNDED = "3", STATE_DELIVERED = "4", STATE_EXPIRED = "5";

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final HttpServer server;
	private final JsonObject data;
	private final JsonArray users, merchants, comments;
	private final List<JsonObject> orders = new ArrayList<JsonObject>();
	private final List<JsonObject> feedbacks = new ArrayList<JsonObject>();
	private final Map<String, Set<Integer>> favs = new HashMap<String, Set<Integer>>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Random random = new Random();
	private int orderSeq;

	private ApiServer(int port) throws IOException {
		InputStream in = ApiServer.class.getResourceAsStream("/apistub-data.json");
		if (in == null) throw new IOException("apistub-data.json not on the class path");
		try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(r).getAsJsonObject();
		}
		users = data.getAsJsonArray("users");
		for (JsonElement e : users) e.getAsJsonObject().addProperty("password", md5(str(e.getAsJsonObject(), "password")));
		merchants = data.getAsJsonArray("merchants");
		comments = data.getAsJsonArray("comments");
		for (JsonElement e : comments) {
			JsonObject c = e.getAsJsonObject();
			c.addProperty("geohash", geohash(c.get("lat").getAsDouble(), c.get("lng").getAsDouble()));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	/** Starts a server on port (0 picks a free one); getPort() tells which. */
	public static ApiServer start(int port) throws IOException {
		ApiServer s = new ApiServer(port);
		s.server.start();
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("ApiServer listening on http://127.0.0.1:" + s.getPort() + "/index.php?m=Api&a=index");
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			Map<String, String> p = new HashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			JsonObject ans;
			try {
				ans = answer(p.getOrDefault("action", ""), p);
			} catch (RuntimeException e) {
				e.printStackTrace();
				ans = fail("10003", "参数错误");
			}
			byte[] out = gson.toJson(ans).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} finally {
			ex.close();
		}
	}

	private static void parseForm(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
			p.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private JsonObject answer(String action, Map<String, String> p) {
		switch (action) {
		case "login": return login(p);
		case "reg_sendsms": return regSendSms(p);
		case "reg_checksms": return regCheckSms(p);
		case "smslogin_setup1": return smsLogin1(p);
		case "smslogin_setup2": return smsLogin2(p);
		case "forgetpwd_setup1": return forget1(p);
		case "forgetpwd_setup2": return forget2(p);
		case "modmobile_setup1": return modMobile1(p);
		case "modmobile_setup2": return modMobile2(p);
		case "modify_password": return modifyPassword(p);
		case "modify_username": return modifyUsername(p);
		case "appinit": return appInit(p);
		case "appindex": return appIndex(p);
		case "descnum_tocompany": return deskToCompany(p);
		case "companyinfo": return companyInfo(p);
		case "companylist": return companyList(p);
		case "shopsearch": return shopSearch(p);
		case "diskroomlist": return itemList(p, "rooms");
		case "waiterlist": return itemList(p, "waiters");
		case "dishlist": return itemList(p, "dishes");
		case "fav": return fav(p);
		case "favList": return favList(p);
		case "createorder": return createOrder(p);
		case "orderlist": return orderList(p);
		case "orderdetail": return orderDetail(p);
		case "refund": return refund(p);
		case "arrived": return arrived(p);
		case "pubfeedback": return pubFeedback(p);
		case "getspitslot": return getSpitslot(p);
		case "pubspitslot": return pubSpitslot(p);
		default: return fail("10002", "未知的接口");
		}
	}

	// ---- users and SMS codes ----

	private JsonObject login(Map<String, String> p) {
		JsonObject u = userByMobile(arg(p, "mobile"));
		if (u == null || !str(u, "password").equalsIgnoreCase(arg(p, "userpass"))) return fail("10101", "用户名或密码错误");
		if ("0".equals(str(u, "status"))) return fail("10102", "账号已被禁用");
		return withUser(ok("登录成功"), u);
	}

	private JsonObject regSendSms(Map<String, String> p) {
		String mobile = arg(p, "mobile");
		if (!isMobile(mobile)) return fail("10204", "手机号码错误");
		if (userByMobile(mobile) != null) return fail("10201", "手机号码已被注册");
		return sms("reg", mobile);
	}

	private JsonObject regCheckSms(Map<String, String> p) {
		String mobile = arg(p, "mobile"), password = arg(p, "password");
		if (!isMobile(mobile) || !password.matches("[0-9a-fA-F]{32}")) return fail("10206", "注册失败");
		if (userByMobile(mobile) != null) return fail("10205", "手机号已被注册");
		if (!checkSms("reg", mobile, arg(p, "smscode"))) return fail("10207", "验证码错误");
		JsonObject u = new JsonObject();
		u.addProperty("userid", String.valueOf(users.size() + 1));
		u.addProperty("mobile", mobile);
		u.addProperty("password", password.toLowerCase(Locale.ROOT));
		u.addProperty("username", "用户" + mobile.substring(7));
		u.addProperty("status", "1");
		users.add(u);
		return withUser(ok("注册成功"), u);
	}

	private JsonObject smsLogin1(Map<String, String> p) {
		String mobile = arg(p, "mobile");
		if (!isMobile(mobile)) return fail("10204", "手机号码错误");
		JsonObject u = userByMobile(mobile);
		if (u == null) return fail("10203", "该手机号码未注册");
		if ("0".equals(str(u, "status"))) return fail("10102", "账号已被禁用");
		return sms("smslogin", mobile);
	}

	private JsonObject smsLogin2(Map<String, String> p) {
		String mobile = arg(p, "mobile");
		JsonObject u = userByMobile(mobile);
		if (u == null) return fail("10203", "该手机号码未注册");
		if (!checkSms("smslogin", mobile, arg(p, "smscode"))) return fail("10207", "验证码错误");
		if ("0".equals(str(u, "status"))) return fail("10102", "账号已被禁用");
		return withUser(ok("登录成功"), u);
	}

	private JsonObject forget1(Map<String, String> p) {
		String mobile = arg(p, "mobile");
		if (!isMobile(mobile) || userByMobile(mobile) == null) return fail("10204", "手机号码错误或未注册");
		return sms("forgetpwd", mobile);
	}

	private JsonObject forget2(Map<String, String> p) {
		String mobile = arg(p, "mobile"), password = arg(p, "newPassword");
		JsonObject u = userByMobile(mobile);
		if (u == null) return fail("10204", "手机号码错误或未注册");
		if (!password.matches("[0-9a-fA-F]{32}")) return fail("10206", "新密码无效");
		if (!checkSms("forgetpwd", mobile, arg(p, "smscode"))) return fail("10207", "验证码错误");
		u.addProperty("password", password.toLowerCase(Locale.ROOT));
		return withUser(ok("密码修改成功"), u);
	}

	private JsonObject modMobile1(Map<String, String> p) {
		JsonObject u = userById(arg(p, "userId"));
		String newMobile = arg(p, "newMobile");
		if (u == null) return fail("10103", "用户不存在");
		if (!str(u, "mobile").equals(arg(p, "oldMobile"))) return fail("10204", "原手机号码错误");
		if (!isMobile(newMobile)) return fail("10204", "新手机号码错误");
		if (userByMobile(newMobile) != null) return fail("10201", "手机号码已被注册");
		return sms("modmobile" + str(u, "userid"), newMobile);
	}

	private JsonObject modMobile2(Map<String, String> p) {
		JsonObject u = userById(arg(p, "userId"));
		String mobile = arg(p, "mobile");
		if (u == null) return fail("10103", "用户不存在");
		if (userByMobile(mobile) != null) return fail("10201", "手机号码已被注册");
		if (!checkSms("modmobile" + str(u, "userid"), mobile, arg(p, "smscode"))) return fail("10207", "验证码错误");
		u.addProperty("mobile", mobile);
		return withUser(ok("手机号绑定成功"), u);
	}

	private JsonObject modifyPassword(Map<String, String> p) {
		JsonObject u = userById(arg(p, "userId"));
		String password = arg(p, "newPassword");
		if (u == null) return fail("10103", "用户不存在");
		if (!str(u, "password").equalsIgnoreCase(arg(p, "oldPassword"))) return fail("10101", "原密码错误");
		if (!password.matches("[0-9a-fA-F]{32}")) return fail("10206", "新密码无效");
		u.addProperty("password", password.toLowerCase(Locale.ROOT));
		return withUser(ok("密码修改成功"), u);
	}

	private JsonObject modifyUsername(Map<String, String> p) {
		JsonObject u = userById(arg(p, "userId"));
		String name = arg(p, "userName");
		if (u == null) return fail("10103", "用户不存在");
		if (name.isEmpty()) return fail("10104", "用户名不能为空");
		u.addProperty("username", name);
		return withUser(ok("用户名修改成功"), u);
	}

	private JsonObject sms(String purpose, String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(purpose + ":" + mobile, code);
		System.out.println("[SMS] to " + mobile + ": 验证码 " + code + " (" + purpose + ")");
		JsonObject a = ok("验证码已发送");
		a.addProperty("smscode", code);
		return a;
	}

	private boolean checkSms(String purpose, String mobile, String code) {
		String key = purpose + ":" + mobile;
		if (code.isEmpty() || !code.equals(smsCodes.get(key))) return false;
		smsCodes.remove(key);
		return true;
	}

	private JsonObject withUser(JsonObject a, JsonObject u) {
		JsonObject info = new JsonObject();
		info.addProperty("userid", str(u, "userid"));
		info.addProperty("mobile", str(u, "mobile"));
		info.addProperty("username", str(u, "username"));
		a.add("userinfo", info);
		return a;
	}

	// ---- home, cities and merchants ----

	private JsonObject appInit(Map<String, String> p) {
		JsonObject a = ok("成功");
		a.addProperty("isnewversion", num(arg(p, "client_version")) < data.get("version").getAsInt() ? "1" : "0");
		a.add("dishTypeNames", data.get("cuisines"));
		JsonArray areas = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("provinces")) {
			JsonObject prov = new JsonObject();
			JsonArray child = new JsonArray();
			prov.addProperty("name", str(e.getAsJsonObject(), "name"));
			for (JsonElement c : e.getAsJsonObject().getAsJsonArray("child")) {
				JsonObject city = new JsonObject();
				city.addProperty("name", str(c.getAsJsonObject(), "name"));
				child.add(city);
			}
			prov.add("child", child);
			areas.add(prov);
		}
		a.add("usearea", areas);
		return a;
	}

	private JsonObject appIndex(Map<String, String> p) {
		JsonObject a = ok("成功");
		String city = arg(p, "city");
		boolean served = isServed(city);
		a.addProperty("isOpen", served ? "1" : "0");
		a.addProperty("isnewversion", "0");
		a.add("ad_top", data.get("ads"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		if (served) {
			for (JsonObject m : merchantsIn(city)) list.add(company(m, p, null));
			list.sort(Comparator.comparingDouble((JsonObject c) -> -num(str(c, "level"))));
		}
		String page = arg(p, "page").isEmpty() ? ("1".equals(arg(p, "isLoad")) ? "2" : "1") : arg(p, "page");
		return paged(a, "re_company", list, page, "10");
	}

	private JsonObject deskToCompany(Map<String, String> p) {
		String desk = arg(p, "desknum");
		for (JsonElement e : merchants) {
			for (JsonElement d : e.getAsJsonObject().getAsJsonArray("desks")) {
				if (d.getAsString().equals(desk)) {
					JsonObject a = ok("成功");
					a.add("data", company(e.getAsJsonObject(), null, null));
					return a;
				}
			}
		}
		return fail("10001", "桌号不存在");
	}

	private JsonObject companyInfo(Map<String, String> p) {
		JsonObject m = merchant(arg(p, "company_id"));
		if (m == null) return fail("10401", "商家不存在");
		JsonObject a = ok("成功");
		a.add("company_info", company(m, null, arg(p, "userId")));
		JsonArray menu = new JsonArray();
		Set<String> types = new LinkedHashSet<String>();
		for (JsonElement d : m.getAsJsonArray("dishes")) types.add(str(d.getAsJsonObject(), "type"));
		for (String t : types) {
			JsonObject o = new JsonObject();
			o.addProperty("name", t);
			menu.add(o);
		}
		a.add("company_menu", menu);
		a.addProperty("noticy", str(m, "notice"));
		return a;
	}

	private JsonObject companyList(Map<String, String> p) {
		double maxKm = num(arg(p, "juli"));
		String caixi = arg(p, "caixi"), paixu = arg(p, "paixu");
		boolean takeout = "2".equals(arg(p, "companyListType"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject m : merchantsIn(arg(p, "city"))) {
			JsonObject c = company(m, p, null);
			if (takeout && m.get("is_waimai").getAsInt() != 1) continue;
			if (maxKm > 0 && num(str(c, "juli")) > maxKm) continue;
			if (!caixi.isEmpty() && !"全部菜系".equals(caixi) && !caixi.equals(str(m, "company_type"))) continue;
			list.add(c);
		}
		if ("1".equals(paixu)) list.sort(Comparator.comparingDouble((JsonObject c) -> num(str(c, "juli"))));
		else if ("2".equals(paixu)) list.sort(Comparator.comparingDouble((JsonObject c) -> -num(str(c, "level"))));
		else if ("3".equals(paixu)) list.sort(Comparator.comparingDouble((JsonObject c) -> num(str(c, "renjunxiaofei"))));
		return paged(ok("成功"), "data", list, arg(p, "page"), arg(p, "showcount"));
	}

	private JsonObject shopSearch(Map<String, String> p) {
		String kw = arg(p, "keyword").toLowerCase(Locale.ROOT);
		if (kw.isEmpty()) return fail("10601", "请输入搜索条件");
		boolean inCity = isServed(arg(p, "city"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : merchants) {
			JsonObject m = e.getAsJsonObject();
			if (inCity && !sameCity(str(m, "city"), arg(p, "city"))) continue;
			StringBuilder text = new StringBuilder(str(m, "name") + " " + str(m, "company_type") + " " + str(m, "address"));
			for (JsonElement d : m.getAsJsonArray("dishes")) text.append(' ').append(str(d.getAsJsonObject(), "name"));
			if (text.toString().toLowerCase(Locale.ROOT).contains(kw)) list.add(company(m, p, null));
		}
		if (list.isEmpty()) return fail("10602", "未搜索到数据");
		list.sort(Comparator.comparingDouble((JsonObject c) -> num(str(c, "juli"))));
		JsonObject a = ok("成功");
		a.add("data", gson.toJsonTree(list));
		return a;
	}

	/** Rooms, waiters or dishes of a merchant, paged; a page of 0 or 1 is the first. */
	private JsonObject itemList(Map<String, String> p, String kind) {
		JsonObject m = merchant(arg(p, "company_id"));
		if (m == null) return fail("10401", "商家不存在");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : m.getAsJsonArray(kind)) {
			JsonObject o = e.getAsJsonObject().deepCopy();
			if ("dishes".equals(kind)) {
				o.remove("type");
				o.addProperty("thumb", "http://api.dining.example/img/d" + str(o, "id") + ".jpg");
			}
			list.add(o);
		}
		return paged(ok("成功"), "data", list, arg(p, "page"), arg(p, "pagesize"));
	}

	private JsonObject fav(Map<String, String> p) {
		JsonObject u = userById(arg(p, "userId"));
		JsonObject m = merchant(arg(p, "companyId"));
		if (u == null) return fail("10103", "用户不存在");
		if (m == null) return fail("10401", "商家不存在");
		Set<Integer> set = favs.computeIfAbsent(str(u, "userid"), k -> new LinkedHashSet<Integer>());
		Integer id = m.get("id").getAsInt();
		if (set.remove(id)) return ok("取消收藏");
		set.add(id);
		return ok("收藏成功");
	}

	private JsonObject favList(Map<String, String> p) {
		JsonObject u = userById(arg(p, "userId"));
		if (u == null) return fail("10103", "用户不存在");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Integer id : favs.getOrDefault(str(u, "userid"), new LinkedHashSet<Integer>())) list.add(company(merchant(id + ""), p, str(u, "userid")));
		return paged(ok("成功"), "data", list, arg(p, "page"), arg(p, "pageSize"));
	}

	// ---- orders ----

	private JsonObject createOrder(Map<String, String> p) {
		JsonObject u = userById(arg(p, "userId"));
		JsonObject m = merchant(arg(p, "companyId"));
		String type = arg(p, "order_type");
		if (u == null) return fail("10103", "用户不存在");
		if (m == null) return fail("10401", "商家不存在");
		if (!type.matches("[123]")) return fail("10303", "点餐方式错误");
		if (arg(p, "userName").isEmpty() || arg(p, "userPhoneNumber").isEmpty()) return fail("10303", "请填写联系人和电话");
		JsonObject o = new JsonObject();
		BigDecimal[] total = {BigDecimal.ZERO};
		String err = lines(p.get("roomlist"), m, "rooms", "roomid", "room_name", o, total);
		if (err == null) err = lines(p.get("waiterlist"), m, "waiters", "waiter_id", "waiter_name", o, total);
		if (err == null) err = lines(p.get("dishlist"), m, "dishes", "dish_id", "dish_name", o, total);
		if (err != null) return fail("10303", err);
		if (o.getAsJsonArray("dishlist").size() == 0) return fail("10303", "请选择餐品");
		long useTime = 0;
		if ("1".equals(type)) {
			JsonObject desk = deskToCompany(p);
			if (!desk.has("data") || desk.getAsJsonObject("data").get("id").getAsInt() != m.get("id").getAsInt())
				return fail("10001", "桌号不存在");
		} else if ("2".equals(type)) {
			useTime = (long) num(arg(p, "useTime"));
			if (useTime * 1000 <= System.currentTimeMillis()) return fail("10303", "请选择有效的到店时间");
			if ("3".equals(arg(p, "payment"))) return fail("10303", "预定点餐只支持在线支付");
		} else {
			if (m.get("is_waimai").getAsInt() != 1) return fail("10303", "该店不提供外卖");
			if (arg(p, "address").isEmpty()) return fail("10303", "请填写配送地址");
			double qisong = m.get("waimai_qisong_price").getAsDouble();
			if (total[0].doubleValue() < qisong) return fail("10303", "起送价为" + money(BigDecimal.valueOf(qisong)) + "元");
			BigDecimal fee = m.get("waimai_peisong_price").getAsBigDecimal();
			if (fee.signum() > 0) {
				JsonObject line = new JsonObject();
				line.addProperty("dish_id", "0");
				line.addProperty("dish_name", "配送费");
				line.addProperty("buycount", "1");
				line.addProperty("singprice", money(fee));
				o.getAsJsonArray("dishlist").add(line);
				total[0] = total[0].add(fee);
			}
		}
		Date now = new Date();
		o.addProperty("orderId", new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(now) + String.format("%03d", ++orderSeq % 1000));
		o.addProperty("userId", str(u, "userid"));
		o.addProperty("companyId", m.get("id").getAsInt());
		o.addProperty("orderType", type);
		o.addProperty("orderState", STATE_UNUSED);
		o.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(now));
		o.addProperty("total_fee", money(total[0]));
		o.addProperty("taste", arg(p, "taste"));
		o.addProperty("userName", arg(p, "userName"));
		o.addProperty("phoneNumber", arg(p, "userPhoneNumber"));
		o.addProperty("address", arg(p, "address"));
		o.addProperty("useTime", useTime);
		o.addProperty("toTime", useTime == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(useTime * 1000)));
		o.addProperty("desknum", arg(p, "desknum"));
		o.addProperty("payment", arg(p, "payment"));
		o.addProperty("body", arg(p, "body"));
		orders.add(o);
		JsonObject a = ok("下单成功");
		a.addProperty("orderId", str(o, "orderId"));
		a.addProperty("total_fee", str(o, "total_fee"));
		return a;
	}

	/** Prices the sent lines ([{id,count,...}]) from the merchant's own data into order[key]; returns an error or null. */
	private String lines(String json, JsonObject m, String kind, String idKey, String nameKey, JsonObject order, BigDecimal[] total) {
		String key = kind.equals("rooms") ? "roomlist" : kind.equals("waiters") ? "waiterlist" : "dishlist";
		JsonArray out = new JsonArray();
		order.add(key, out);
		if (json == null || json.trim().isEmpty()) return null;
		JsonArray sent;
		try {
			sent = JsonParser.parseString(json).getAsJsonArray();
		} catch (RuntimeException e) {
			return "订单数据错误";
		}
		for (JsonElement e : sent) {
			JsonObject line = e.getAsJsonObject();
			String id = str(line, "id");
			if ("dishes".equals(kind) && "0".equals(id)) continue; // delivery fee: priced by the server below
			JsonObject item = null;
			for (JsonElement i : m.getAsJsonArray(kind)) if (str(i.getAsJsonObject(), "id").equals(id)) item = i.getAsJsonObject();
			int count = (int) num(str(line, "count"));
			if (item == null || count <= 0) return "所选项目不存在";
			if ("rooms".equals(kind) && !"0".equals(str(item, "isbook"))) return "该包间不可预订";
			BigDecimal price = new BigDecimal(str(item, "price"));
			JsonObject o = new JsonObject();
			o.addProperty(idKey, id);
			o.addProperty(nameKey, str(item, "name"));
			o.addProperty("buycount", String.valueOf(count));
			o.addProperty("singprice", money(price));
			out.add(o);
			total[0] = total[0].add(price.multiply(BigDecimal.valueOf(count)));
		}
		return null;
	}

	private JsonObject orderList(Map<String, String> p) {
		JsonObject u = userById(arg(p, "userId"));
		if (u == null) return fail("10103", "用户不存在");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			JsonObject o = orders.get(i);
			if (!str(o, "userId").equals(str(u, "userid"))) continue;
			JsonObject m = merchant(str(o, "companyId"));
			JsonObject t = new JsonObject();
			t.addProperty("orderId", str(o, "orderId"));
			t.addProperty("companyName", str(m, "name"));
			t.addProperty("logo", str(m, "logo"));
			t.addProperty("orderState", state(o));
			t.addProperty("createTime", str(o, "createTime"));
			t.addProperty("total_fee", str(o, "total_fee"));
			list.add(t);
		}
		return paged(ok("成功"), "data", list, arg(p, "page"), arg(p, "pageSize"));
	}

	private JsonObject orderDetail(Map<String, String> p) {
		JsonObject o = order(arg(p, "orderId"));
		if (o == null) return fail("10301", "订单不存在");
		JsonObject a = ok("成功");
		for (String k : new String[] {"orderType", "taste", "payment", "userName", "phoneNumber", "address", "toTime"}) a.addProperty(k, str(o, k));
		a.addProperty("tel", str(merchant(str(o, "companyId")), "tel"));
		for (String k : new String[] {"roomlist", "waiterlist", "dishlist"}) a.add(k, o.get(k));
		return a;
	}

	private JsonObject refund(Map<String, String> p) {
		JsonObject o = order(arg(p, "orderId"));
		if (o == null) return fail("10301", "订单不存在");
		String state = state(o);
		if (STATE_EXPIRED.equals(state)) return fail("10302", "订单已过期，请联系餐厅退款");
		if (!STATE_UNUSED.equals(state) || !"2".equals(str(o, "orderType")) || "3".equals(str(o, "payment")))
			return fail("10302", "该订单不能在线退款");
		o.addProperty("orderState", STATE_REFUNDED);
		return ok("退款成功");
	}

	private JsonObject arrived(Map<String, String> p) {
		JsonObject o = order(arg(p, "orderId"));
		if (o == null) return fail("10301", "订单不存在");
		if (!"3".equals(str(o, "orderType")) || !STATE_UNUSED.equals(state(o))) return fail("10302", "该订单不能确认送达");
		o.addProperty("orderState", STATE_DELIVERED);
		return ok("已送达");
	}

	/** A reservation not used by its arrival time counts as expired. */
	private String state(JsonObject o) {
		String s = str(o, "orderState");
		if (STATE_UNUSED.equals(s) && "2".equals(str(o, "orderType")) && o.get("useTime").getAsLong() * 1000 < System.currentTimeMillis())
			return STATE_EXPIRED;
		return s;
	}

	// ---- feedback and comments ----

	private JsonObject pubFeedback(Map<String, String> p) {
		if (userById(arg(p, "user_id")) == null) return fail("10103", "用户不存在");
		if (arg(p, "content").isEmpty() || arg(p, "linkstyle").isEmpty()) return fail("10701", "请填写内容和联系方式");
		JsonObject f = new JsonObject();
		f.addProperty("user_id", arg(p, "user_id"));
		f.addProperty("content", arg(p, "content"));
		f.addProperty("linkstyle", arg(p, "linkstyle"));
		f.addProperty("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
		feedbacks.add(f);
		return ok("反馈成功");
	}

	/** type 1: nearest first from map_lat/map_lng; type 2 (hot): newest first. */
	private JsonObject getSpitslot(Map<String, String> p) {
		double lat = num(arg(p, "map_lat")), lng = num(arg(p, "map_lng"));
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (int i = comments.size() - 1; i >= 0; i--) all.add(comments.get(i).getAsJsonObject());
		if ("1".equals(arg(p, "type")))
			all.sort(Comparator.comparingDouble((JsonObject c) -> km(lat, lng, c.get("lat").getAsDouble(), c.get("lng").getAsDouble())));
		else
			all.sort((a, b) -> str(b, "addtime").compareTo(str(a, "addtime")));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : all) {
			JsonObject o = new JsonObject();
			for (String k : new String[] {"geohash", "content", "addtime", "pic"}) o.add(k, c.get(k));
			list.add(o);
		}
		return paged(ok("成功"), "data", list, arg(p, "page"), arg(p, "pagesize"));
	}

	private JsonObject pubSpitslot(Map<String, String> p) {
		if (userById(arg(p, "user_id")) == null) return fail("10103", "用户不存在");
		if (arg(p, "content").isEmpty()) return fail("10501", "请输入吐槽内容");
		double lat = num(arg(p, "map_lat")), lng = num(arg(p, "map_lng"));
		JsonObject c = new JsonObject();
		c.addProperty("user_id", arg(p, "user_id"));
		c.addProperty("content", arg(p, "content"));
		c.addProperty("lat", lat);
		c.addProperty("lng", lng);
		c.addProperty("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date()));
		c.add("pic", new JsonArray());
		c.addProperty("geohash", geohash(lat, lng));
		comments.add(c);
		return ok("发布成功");
	}

	// ---- helpers ----

	private JsonObject ok(String msg) {
		return fail("10000", msg);
	}

	private static JsonObject fail(String code, String msg) {
		JsonObject a = new JsonObject();
		a.addProperty("return_code", code);
		a.addProperty("error_msg", msg);
		return a;
	}

	/** Puts page (0 or 1 = first) of list under key, with isendpage "1" on the last page. */
	private JsonObject paged(JsonObject a, String key, List<JsonObject> list, String page, String size) {
		int n = Math.max(1, (int) num(page)), s = (int) num(size) > 0 ? (int) num(size) : 10;
		int from = Math.min(list.size(), (n - 1) * s), to = Math.min(list.size(), n * s);
		a.add(key, gson.toJsonTree(list.subList(from, to)));
		a.addProperty("isendpage", to >= list.size() ? "1" : "0");
		return a;
	}

	/** The merchant as CompanyInfo; juli (km) when p carries map_lat/map_lng, isFav for userId. */
	private JsonObject company(JsonObject m, Map<String, String> p, String userId) {
		JsonObject c = new JsonObject();
		for (String k : COMPANY_KEYS) c.add(k, m.get(k));
		if (p != null) {
			double d = km(num(arg(p, "map_lat")), num(arg(p, "map_lng")), m.get("lat").getAsDouble(), m.get("lng").getAsDouble());
			c.addProperty("juli", String.format(Locale.ROOT, "%.2f", d));
		}
		boolean fav = userId != null && favs.getOrDefault(userId, new LinkedHashSet<Integer>()).contains(m.get("id").getAsInt());
		c.addProperty("isFav", fav ? "1" : "0");
		return c;
	}

	private List<JsonObject> merchantsIn(String city) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : merchants) if (sameCity(str(e.getAsJsonObject(), "city"), city)) list.add(e.getAsJsonObject());
		return list;
	}

	private boolean isServed(String city) {
		for (JsonElement prov : data.getAsJsonArray("provinces"))
			for (JsonElement c : prov.getAsJsonObject().getAsJsonArray("child"))
				if (sameCity(str(c.getAsJsonObject(), "name"), city)) return true;
		return false;
	}

	private static boolean sameCity(String a, String b) {
		return !b.isEmpty() && a.replaceAll("市$", "").equals(b.replaceAll("市$", ""));
	}

	private JsonObject merchant(String id) {
		for (JsonElement e : merchants) if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
		return null;
	}

	private JsonObject order(String id) {
		for (JsonObject o : orders) if (str(o, "orderId").equals(id)) return o;
		return null;
	}

	private JsonObject userByMobile(String mobile) {
		for (JsonElement e : users) if (str(e.getAsJsonObject(), "mobile").equals(mobile)) return e.getAsJsonObject();
		return null;
	}

	private JsonObject userById(String id) {
		for (JsonElement e : users) if (str(e.getAsJsonObject(), "userid").equals(id)) return e.getAsJsonObject();
		return null;
	}

	private static boolean isMobile(String s) {
		return s.matches("1[34578][0-9]{9}");
	}

	private static String arg(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String money(BigDecimal v) {
		return v.signum() == 0 ? "0" : v.stripTrailingZeros().toPlainString();
	}

	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371.0 * Math.asin(Math.sqrt(h));
	}

	private static String geohash(double lat, double lng) {
		String base32 = "0123456789bcdefghjkmnpqrstuvwxyz";
		double[] la = {-90, 90}, lo = {-180, 180};
		StringBuilder sb = new StringBuilder();
		boolean even = true;
		int bit = 0, ch = 0;
		while (sb.length() < 8) {
			double[] r = even ? lo : la;
			double v = even ? lng : lat, mid = (r[0] + r[1]) / 2;
			ch = (ch << 1) | (v >= mid ? 1 : 0);
			if (v >= mid) r[0] = mid; else r[1] = mid;
			even = !even;
			if (++bit == 5) {
				sb.append(base32.charAt(ch));
				bit = 0;
				ch = 0;
			}
		}
		return sb.toString();
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
