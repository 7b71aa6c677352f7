/*
 * A stand-in for the app's backend server (Constants.BASE_URL), which cannot be had.
 *
 * It answers every call the app makes, in the shapes the app's code reads, and keeps its state in
 * memory: accounts, SMS codes, tokens, wish cars, inquiries (orders), special-car stock and orders,
 * refund requests and feedback. The catalog (cities, merchants, brands, models, designs, special
 * cars, adverts, notices) is read from catalog.txt beside this file. Pictures are one small generated
 * PNG. Two extra routes stand for the merchant side, which no screen of the app has:
 *   GET /laoyugouche/merchant/order/{orderId}/state?state=...   sets an order's state
 *   GET /laoyugouche/merchant/special/{orderId}/state?state=... sets a special order's state
 *
 * JDK only. Run from the repo root: java stubs/server/FlycarServer.java [port]
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class FlycarServer {

	static final String CONTEXT = "/laoyugouche";
	/** Query appended to mini pictures: 19 characters, which several screens cut off again. */
	static final String MINI = "?imageView2/2/w/120";
	/** The zone of the machine the server runs on, where the app runs too. */
	static final ZoneId ZONE = ZoneId.systemDefault();
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final String DEPOSIT = "2000";

	static final List<String> ORDER_STATES = List.of("等待报价", "等待支付购车订金", "等待购车凭证",
			"完成购车凭证", "等待退款", "完成退款", "已签约", "成功购车", "报价单失效", "购车凭证失效",
			"取消订单", "订单已失效");
	static final List<String> STATES_WITHOUT_OFFER = List.of("等待报价", "等待购车凭证", "取消订单", "订单已失效");
	static final List<String> STATES_WITH_DEADLINE = List.of("等待报价", "等待支付购车订金", "报价单失效", "购车凭证失效");
	static final List<String> SPECIAL_STATES = List.of("等待支付购车订金", "报价单失效", "完成购车凭证");

	static final Map<String, List<String>> FIELDS = Map.of(
			"city", List.of("id", "name"),
			"merchant", List.of("id", "merchantName", "shopName", "shopAddress", "shopTel", "shopSales"),
			"brand", List.of("id", "brandName", "initial"),
			"model", List.of("id", "brandId", "modelName"),
			"design", List.of("id", "modelId", "year", "group", "designName", "remark", "gearbox",
					"guidePrice", "color"),
			"special", List.of("id", "designId", "merchantId", "specialPrice", "stock", "color",
					"startDays", "endDays"),
			"advert", List.of("id", "title", "content"),
			"notice", List.of("id", "type", "createTime", "topic", "subTopic", "content"));

	static final byte[] PNG = png(16, 16, 0xd8, 0xd8, 0xd8);
	private static final Map<Integer, FlycarServer> RUNNING = new HashMap<>();

	private final int port;
	private final SecureRandom random = new SecureRandom();
	private long lastId = 100000;
	private String base;

	/** Catalog: kind -> id -> record, in file order. */
	private final Map<String, Map<String, Map<String, String>>> catalog = new HashMap<>();
	private final Map<String, Integer> stock = new HashMap<>();

	private final Map<String, Map<String, Object>> accounts = new LinkedHashMap<>();
	private final Map<String, String> accountByPhone = new HashMap<>();
	private final Map<String, String> accountByToken = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, Map<String, Object>> wishes = new LinkedHashMap<>();
	private final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
	private final Map<String, Map<String, Object>> specialOrders = new LinkedHashMap<>();
	private final List<Map<String, Object>> refunds = new ArrayList<>();
	private final List<Map<String, Object>> feedback = new ArrayList<>();

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		System.out.println("Flycar stand-in backend serving " + start(port));
	}

	/** Starts the server on 127.0.0.1:port (once) and returns its base URL. */
	public static synchronized String start(int port) {
		String url = "http://127.0.0.1:" + port + CONTEXT;
		if (RUNNING.containsKey(port)) {
			return url;
		}
		FlycarServer server = new FlycarServer(port,
				Path.of(System.getProperty("flycar.catalog", "stubs/server/catalog.txt")));
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			http.createContext("/", server::handle);
			http.setExecutor(Executors.newCachedThreadPool(task -> {
				Thread thread = new Thread(task, "flycar-server");
				thread.setDaemon(true);
				return thread;
			}));
			http.start();
		} catch (BindException e) {
			// an earlier instance already serves this port
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		RUNNING.put(port, server);
		return url;
	}

	/** The last code texted to a phone by the server on this port, as its owner reads it off the SMS. */
	public static String smsTo(int port, String phone) {
		FlycarServer server = RUNNING.get(port);
		synchronized (server) {
			return server.smsCodes.get(phone);
		}
	}

	FlycarServer(int port, Path catalogFile) {
		this.port = port;
		List<String> lines;
		try {
			lines = Files.readAllLines(catalogFile, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException("cannot read the catalog " + catalogFile.toAbsolutePath(), e);
		}
		for (String line : lines) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] fields = line.split("\t");
			List<String> names = FIELDS.get(fields[0]);
			if (names == null || fields.length != names.size() + 1) {
				throw new IllegalArgumentException("bad catalog line: " + line);
			}
			Map<String, String> record = new LinkedHashMap<>();
			for (int i = 0; i < names.size(); i++) {
				record.put(names.get(i), fields[i + 1].trim());
			}
			catalog.computeIfAbsent(fields[0], kind -> new LinkedHashMap<>()).put(record.get("id"), record);
		}
		LocalDateTime now = now();
		for (Map<String, String> special : all("special").values()) {
			special.put("startTime", format(now.plusDays(Long.parseLong(special.get("startDays")))));
			special.put("endTime", format(now.plusDays(Long.parseLong(special.get("endDays")))));
			stock.put(special.get("id"), Integer.parseInt(special.get("stock")));
		}
	}

	// ---- HTTP ----

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String type = "application/json;charset=UTF-8";
		int status = 200;
		byte[] out;
		try {
			String host = exchange.getRequestHeaders().getFirst("Host");
			base = "http://" + (host != null && host.matches("[A-Za-z0-9.:\\[\\]-]+") ? host : "127.0.0.1:" + port)
					+ CONTEXT;
			String path = exchange.getRequestURI().getRawPath();
			String lower = path.toLowerCase();
			if (path.startsWith(CONTEXT + "/pic/") || lower.matches(".*\\.(png|jpe?g|gif)")) {
				type = "image/png";
				out = PNG;
			} else if (path.startsWith(CONTEXT + "/advert/page/")) {
				type = "text/html;charset=UTF-8";
				out = advertPage(path.substring((CONTEXT + "/advert/page/").length()))
						.getBytes(StandardCharsets.UTF_8);
			} else {
				Map<String, String> params = params(exchange);
				Map<String, Object> reply = path.startsWith(CONTEXT + "/")
						? route(exchange.getRequestMethod(), path.substring(CONTEXT.length() + 1).split("/"), params)
						: null;
				if (reply == null) {
					status = 404;
					reply = fail("404", "没有这个接口");
				}
				out = json(reply).getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			out = json(fail("500", "服务器出错了")).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.getResponseHeaders().set("Cache-Control", "no-cache");
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream body = exchange.getResponseBody()) {
			body.write(out);
		}
	}

	private Map<String, Object> route(String method, String[] s, Map<String, String> p) {
		String path = String.join("/", s);
		String id = s.length > 1 ? s[1] : "";
		String cityId = p.getOrDefault("cityId", "");
		if (path.equals("account")) {
			return "POST".equals(method) ? register(p) : login(p);
		}
		if (path.equals("account/sms")) {
			return sms(p);
		}
		if (path.equals("account/reset")) {
			return resetPassword(p);
		}
		if (path.matches("accounts/[^/]+")) {
			return changeInfo(id, p);
		}
		if (path.equals("system/version")) {
			return version();
		}
		if (path.equals("cityList")) {
			return ok(cities());
		}
		if (path.matches("advert/[^/]+")) {
			return ok(adverts());
		}
		if (path.matches("special/[^/]+")) {
			return ok(specialCars());
		}
		if (path.matches("special/[^/]+/detail")) {
			return specialDetail(id);
		}
		if (path.equals("brands/new")) {
			return ok(brands(cityId));
		}
		if (path.matches("brands/[^/]+/models")) {
			return models(id, cityId);
		}
		if (path.matches("models/[^/]+/designs")) {
			return designs(id, cityId);
		}
		if (path.equals("statistic/toporder")) {
			return ok(topOrdered());
		}
		if (path.equals("carcollects")) {
			return wishList(p);
		}
		if (path.equals("carcollect/add")) {
			return wishAdd(p);
		}
		if (path.matches("carcollect/delete/[^/]+")) {
			return wishDelete(s[2], p);
		}
		if (path.equals("order")) {
			return inquiry(p);
		}
		if (path.equals("orders")) {
			return orderList(p);
		}
		if (path.equals("order/special")) {
			return specialOrder(p);
		}
		if (path.equals("order/special/list")) {
			return specialOrderList(p);
		}
		if (path.equals("order/addUserInfo")) {
			return buyerInfo(p);
		}
		if (path.matches("order/[^/]+/cancel")) {
			return cancel(id, p);
		}
		if (path.equals("alipay/callback1")) {
			return payDeposit(p);
		}
		if (path.equals("refund/request")) {
			return refund(p);
		}
		if (path.equals("feedback")) {
			return feedback(p);
		}
		if (path.equals("notices")) {
			return ok(notices());
		}
		if (path.matches("merchant/order/[^/]+/state")) {
			return merchantOrderState(s[2], p.getOrDefault("state", ""));
		}
		if (path.matches("merchant/special/[^/]+/state")) {
			return merchantSpecialState(s[2], p.getOrDefault("state", ""));
		}
		return null;
	}

	// ---- accounts ----

	private Map<String, Object> sms(Map<String, String> p) {
		String phone = p.getOrDefault("mobilePhone", "");
		if (!phone.matches("\\d{11}")) {
			return fail("500", "请输入正确的11位手机号码");
		}
		String code = String.format("%04d", random.nextInt(10000));
		smsCodes.put(phone, code);
		System.out.println("[sms] " + phone + " 验证码 " + code);
		return ok(obj("mobilePhone", phone));
	}

	private Map<String, Object> register(Map<String, String> p) {
		String phone = p.getOrDefault("mobilePhone", "");
		String code = p.getOrDefault("code", "");
		if (!phone.matches("\\d{11}") || code.isEmpty()) {
			return fail("500", "手机号或密码不正确");
		}
		if (accountByPhone.containsKey(phone)) {
			return fail("500", "该手机号已注册");
		}
		if (!p.getOrDefault("smsCode", "").equals(smsCodes.get(phone))) {
			return fail("500", "验证码错误");
		}
		smsCodes.remove(phone);
		String id = nextId();
		Map<String, Object> account = obj("id", id, "mobilePhone", phone, "code", code, "accountType", "2",
				"deviceToken", p.getOrDefault("deviceToken", "null"), "registerTime", format(now()),
				"status", 1, "nickname", "用户" + phone.substring(7), "pic", "", "token", "");
		accounts.put(id, account);
		accountByPhone.put(phone, id);
		return ok(account, "注册成功");
	}

	private Map<String, Object> login(Map<String, String> p) {
		Map<String, Object> account = accounts.get(accountByPhone.get(p.getOrDefault("mobilePhone", "")));
		if (account == null) {
			return fail("500", "该手机号尚未注册");
		}
		if (!account.get("code").equals(p.get("code"))) {
			return fail("500", "密码错误");
		}
		if (p.containsKey("deviceToken")) {
			account.put("deviceToken", p.get("deviceToken"));
		}
		if (account.get("token").equals("")) {
			String token = token();
			account.put("token", token);
			accountByToken.put(token, (String) account.get("id"));
		}
		return ok(account, "登录成功");
	}

	private Map<String, Object> resetPassword(Map<String, String> p) {
		String phone = p.getOrDefault("mobilePhone", "");
		Map<String, Object> account = accounts.get(accountByPhone.get(phone));
		if (account == null) {
			return fail("500", "该手机号尚未注册");
		}
		if (!p.getOrDefault("smsCode", "").equals(smsCodes.get(phone))) {
			return fail("500", "验证码错误");
		}
		if (p.getOrDefault("code", "").isEmpty()) {
			return fail("500", "密码不能为空");
		}
		smsCodes.remove(phone);
		account.put("code", p.get("code"));
		return ok(obj("mobilePhone", phone), "修改密码成功");
	}

	private Map<String, Object> changeInfo(String id, Map<String, String> p) {
		Map<String, Object> user = user(p);
		if (user == null) {
			return relogin();
		}
		if (!user.get("id").equals(id)) {
			return fail("500", "只能修改自己的资料");
		}
		String nickname = p.get("nickname");
		String phone = p.get("mobilePhone");
		if (nickname == null && phone == null) {
			return fail("500", "没有要修改的资料");
		}
		if (nickname != null && nickname.isBlank()) {
			return fail("500", "昵称不能为空");
		}
		if (phone != null && !phone.equals(user.get("mobilePhone"))) {
			if (!phone.matches("\\d{11}")) {
				return fail("500", "请输入正确的11位手机号码");
			}
			if (accountByPhone.containsKey(phone)) {
				return fail("500", "该手机号已被使用");
			}
			if (!user.get("code").equals(p.get("code"))) {
				return fail("500", "密码错误");
			}
			if (!p.getOrDefault("smsCode", "").equals(smsCodes.get(phone))) {
				return fail("500", "验证码错误");
			}
			smsCodes.remove(phone);
			accountByPhone.remove(user.get("mobilePhone"));
			accountByPhone.put(phone, id);
			user.put("mobilePhone", phone);
		}
		if (nickname != null) {
			user.put("nickname", nickname.trim());
		}
		return ok(user, "修改成功");
	}

	// ---- catalog ----

	/** The app shows its update prompt when android.version differs from its versionName. */
	private Map<String, Object> version() {
		return ok(obj("android.version", System.getProperty("flycar.version", "1.0"),
				"android.Remark", "新版本修复了已知问题，请更新后使用。"));
	}

	private List<Object> cities() {
		List<Object> list = new ArrayList<>();
		for (Map<String, String> city : all("city").values()) {
			list.add(obj("id", city.get("id"), "name", city.get("name")));
		}
		return list;
	}

	private List<Object> adverts() {
		List<Object> list = new ArrayList<>();
		for (Map<String, String> advert : all("advert").values()) {
			String id = advert.get("id");
			list.add(obj("id", id, "title", advert.get("title"), "pic", picture("advert", id),
					"picLarge", picture("advert", id), "url", base + "/advert/page/" + id));
		}
		return list;
	}

	private String advertPage(String id) {
		Map<String, String> advert = find("advert", id);
		String title = advert == null ? "活动已结束" : html(advert.get("title"));
		String content = advert == null ? "" : html(advert.get("content"));
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head>"
				+ "<body><h1>" + title + "</h1><p>" + content + "</p></body></html>";
	}

	private List<Object> notices() {
		List<Object> list = new ArrayList<>();
		for (Map<String, String> notice : all("notice").values()) {
			list.add(obj("id", notice.get("id"), "type", Integer.parseInt(notice.get("type")),
					"topic", notice.get("topic"), "subTopic", notice.get("subTopic"),
					"content", notice.get("content"), "createTime", notice.get("createTime")));
		}
		return list;
	}

	private Map<String, Object> brands(String cityId) {
		Map<String, List<Object>> byInitial = new TreeMap<>();
		for (Map<String, String> brand : all("brand").values()) {
			String initial = brand.get("initial").substring(0, 1).toUpperCase();
			byInitial.computeIfAbsent(initial, key -> new ArrayList<>()).add(brandJson(brand, cityId));
		}
		return obj("initials", new ArrayList<Object>(byInitial.keySet()), "brands", new LinkedHashMap<>(byInitial));
	}

	private Map<String, Object> models(String brandId, String cityId) {
		if (find("brand", brandId) == null) {
			return fail("500", "品牌不存在");
		}
		List<Object> list = new ArrayList<>();
		for (Map<String, String> model : all("model").values()) {
			if (model.get("brandId").equals(brandId)) {
				list.add(modelJson(model, cityId));
			}
		}
		return ok(list);
	}

	/** Designs of a model nested as the app reads them: model name, then year tab, then group. */
	private Map<String, Object> designs(String modelId, String cityId) {
		Map<String, String> model = find("model", modelId);
		if (model == null) {
			return fail("500", "车型不存在");
		}
		Map<String, Object> years = new LinkedHashMap<>();
		for (Map<String, String> design : all("design").values()) {
			if (design.get("modelId").equals(modelId)) {
				@SuppressWarnings("unchecked")
				Map<String, Object> groups = (Map<String, Object>) years.computeIfAbsent(
						design.get("year") + "款", key -> new LinkedHashMap<String, Object>());
				@SuppressWarnings("unchecked")
				List<Object> group = (List<Object>) groups.computeIfAbsent(design.get("group"),
						key -> new ArrayList<Object>());
				group.add(designJson(design.get("id"), cityId));
			}
		}
		return ok(obj(model.get("modelName"), years));
	}

	/** Designs that have orders, most-ordered first. */
	private List<Object> topOrdered() {
		List<Map<String, String>> ordered = new ArrayList<>();
		for (Map<String, String> design : all("design").values()) {
			if (orderCount(design.get("id")) > 0) {
				ordered.add(design);
			}
		}
		ordered.sort((x, y) -> orderCount(y.get("id")) - orderCount(x.get("id")));
		List<Object> list = new ArrayList<>();
		for (Map<String, String> design : ordered.subList(0, Math.min(10, ordered.size()))) {
			list.add(designJson(design.get("id"), ""));
		}
		return list;
	}

	private int orderCount(String designId) {
		int count = 0;
		for (Map<String, Object> order : orders.values()) {
			if (order.get("carDesignId").equals(designId)) {
				count++;
			}
		}
		return count;
	}

	private Map<String, Object> brandJson(Map<String, String> brand, String cityId) {
		String logo = picture("brand", brand.get("id"));
		return obj("id", brand.get("id"), "brandName", brand.get("brandName"), "initial", brand.get("initial"),
				"logo", logo, "logoLarge", logo, "logoMini", logo, "cityId", cityId, "requestTime", "");
	}

	private Map<String, Object> modelJson(Map<String, String> model, String cityId) {
		String id = model.get("id");
		String min = "";
		String max = "";
		for (Map<String, String> design : all("design").values()) {
			if (design.get("modelId").equals(id)) {
				String price = design.get("guidePrice");
				if (min.isEmpty() || Double.parseDouble(price) < Double.parseDouble(min)) {
					min = price;
				}
				if (max.isEmpty() || Double.parseDouble(price) > Double.parseDouble(max)) {
					max = price;
				}
			}
		}
		String pic = picture("model", id);
		return obj("id", id, "brandId", model.get("brandId"), "modelName", model.get("modelName"),
				"modelPic", pic, "modelPicLarge", pic, "modelPicMini", pic + MINI,
				"ext1", max, "ext2", min, "cityId", cityId, "requestTime", "");
	}

	private Map<String, Object> designJson(String designId, String cityId) {
		Map<String, String> design = find("design", designId);
		Map<String, String> model = find("model", design.get("modelId"));
		Map<String, String> brand = find("brand", model.get("brandId"));
		String count = String.valueOf(orderCount(designId));
		return obj("id", designId, "designName", design.get("designName"),
				"displayName", model.get("modelName") + " " + design.get("designName") + " " + design.get("remark"),
				"remark", design.get("remark"), "year", design.get("year"), "group", design.get("group"),
				"gearbox", design.get("gearbox"), "color", design.get("color"),
				"guidePrice", design.get("guidePrice"), "ext1", count, "ext2", count,
				"cityId", cityId, "requestTime", "",
				"brand", brandJson(brand, cityId), "model", modelJson(model, cityId));
	}

	// ---- special cars ----

	private List<Object> specialCars() {
		List<Object> list = new ArrayList<>();
		for (Map<String, String> special : all("special").values()) {
			list.add(specialJson(special, true));
		}
		return list;
	}

	/** The home list shows brandId + " " + modelId as the car's name, so there they carry the names. */
	private Map<String, Object> specialJson(Map<String, String> special, boolean namesAsIds) {
		Map<String, String> design = find("design", special.get("designId"));
		Map<String, String> model = find("model", design.get("modelId"));
		Map<String, String> brand = find("brand", model.get("brandId"));
		String id = special.get("id");
		String cover = picture("special", id + "-cover");
		String detail = picture("special", id + "-detail");
		String banner = picture("special", id + "-banner");
		boolean ended = now().isAfter(parse(special.get("endTime")));
		return obj("id", id,
				"brandId", namesAsIds ? brand.get("brandName") : brand.get("id"),
				"modelId", namesAsIds ? model.get("modelName") : model.get("id"),
				"merchantId", special.get("merchantId"), "createTime", special.get("startTime"),
				"status", ended ? "0" : "1", "specialPrice", special.get("specialPrice"),
				"guidePrice", design.get("guidePrice"), "startTime", special.get("startTime"),
				"endTime", special.get("endTime"), "url", "",
				"coverPic", cover, "coverPicLarge", cover, "coverPicMini", cover + MINI,
				"detailPic", detail, "detailPicLarge", detail, "detailPicMini", detail + MINI,
				"bannerPic", banner, "bannerPicLarge", banner, "bannerPicMini", banner + MINI,
				"stock", String.valueOf(stock.get(id)), "color", special.get("color"),
				"design", design.get("year") + "款 " + design.get("designName") + " " + design.get("remark"),
				"brand", brandJson(brand, ""), "model", modelJson(model, ""));
	}

	private Map<String, Object> specialDetail(String id) {
		Map<String, String> special = find("special", id);
		return special == null ? fail("500", "特价车不存在") : ok(specialJson(special, false));
	}

	private Map<String, Object> specialOrder(Map<String, String> p) {
		Map<String, Object> user = user(p);
		if (user == null) {
			return relogin();
		}
		Map<String, String> special = find("special", p.getOrDefault("carSpecialId", ""));
		if (special == null) {
			return fail("500", "特价车不存在");
		}
		LocalDateTime now = now();
		if (now.isBefore(parse(special.get("startTime"))) || now.isAfter(parse(special.get("endTime")))) {
			return fail("500", "不在抢购时间内");
		}
		String specialId = special.get("id");
		if (stock.get(specialId) <= 0) {
			return fail("400", "很遗憾,该车辆已被抢购一空");
		}
		String color = p.getOrDefault("color", "");
		if (!Arrays.asList(special.get("color").split(",")).contains(color)) {
			return fail("500", "请选择车辆颜色");
		}
		stock.put(specialId, stock.get(specialId) - 1);
		Map<String, String> model = find("model", find("design", special.get("designId")).get("modelId"));
		String id = nextId();
		Map<String, Object> order = obj("id", id, "accountId", user.get("id"), "carSpecialId", specialId,
				"color", color, "carBrandId", model.get("brandId"), "carModelId", model.get("id"),
				"createTime", format(now), "expirationTime", format(now.plusDays(1)), "state", "等待支付购车订金");
		specialOrders.put(id, order);
		return ok(specialOrderJson(order), "抢购成功");
	}

	private Map<String, Object> specialOrderList(Map<String, String> p) {
		Map<String, Object> user = user(p);
		if (user == null) {
			return relogin();
		}
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> order : specialOrders.values()) {
			if (order.get("accountId").equals(user.get("id"))) {
				list.add(0, specialOrderJson(order));
			}
		}
		return ok(list);
	}

	private Map<String, Object> specialOrderJson(Map<String, Object> order) {
		if (order.get("state").equals("等待支付购车订金") && now().isAfter(parse((String) order.get("expirationTime")))) {
			order.put("state", "报价单失效");
		}
		Map<String, Object> json = new LinkedHashMap<>(order);
		json.put("carSpecial", specialJson(find("special", (String) order.get("carSpecialId")), false));
		return json;
	}

	// ---- wish cars ----

	private Map<String, Object> wishList(Map<String, String> p) {
		Map<String, Object> user = user(p);
		if (user == null) {
			return relogin();
		}
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> wish : wishes.values()) {
			if (wish.get("accountId").equals(user.get("id"))) {
				String designId = (String) wish.get("carDesignId");
				Map<String, Object> json = new LinkedHashMap<>(wish);
				String count = String.valueOf(orderCount(designId));
				json.put("ext1", count);
				json.put("carDesignOrderNum", count);
				json.put("carDesign", designJson(designId, ""));
				list.add(0, json);
			}
		}
		return ok(list);
	}

	private Map<String, Object> wishAdd(Map<String, String> p) {
		Map<String, Object> user = user(p);
		if (user == null) {
			return relogin();
		}
		String designId = p.getOrDefault("carDesignId", "");
		if (find("design", designId) == null) {
			return fail("500", "车款不存在");
		}
		for (Map<String, Object> wish : wishes.values()) {
			if (wish.get("accountId").equals(user.get("id")) && wish.get("carDesignId").equals(designId)) {
				return ok(wish, "该车款已在心愿单中");
			}
		}
		String id = nextId();
		Map<String, Object> wish = obj("id", id, "accountId", user.get("id"), "carDesignId", designId,
				"createTime", format(now()));
		wishes.put(id, wish);
		return ok(wish, "添加成功");
	}

	private Map<String, Object> wishDelete(String id, Map<String, String> p) {
		Map<String, Object> user = user(p);
		if (user == null) {
			return relogin();
		}
		Map<String, Object> wish = wishes.get(id);
		if (wish == null || !wish.get("accountId").equals(user.get("id"))) {
			return fail("500", "心愿车不存在");
		}
		wishes.remove(id);
		return ok(wish, "删除成功");
	}

	// ---- inquiries (orders) ----

	private Map<String, Object> inquiry(Map<String, String> p) {
		Map<String, Object> user = user(p);
		if (user == null) {
			return relogin();
		}
		Map<String, String> design = find("design", p.getOrDefault("carDesignId", ""));
		if (design == null) {
			return fail("500", "车款不存在");
		}
		String color = p.getOrDefault("color", "");
		if (!Arrays.asList(design.get("color").split(",")).contains(color)) {
			return fail("500", "请选择颜色");
		}
		for (String key : List.of("buyTime", "buyMode", "userCityName", "licenseCityName", "carCityName")) {
			if (p.getOrDefault(key, "").isBlank()) {
				return fail("500", "请填写完整的购车需求");
			}
		}
		LocalDateTime now = now();
		String id = nextId();
		Map<String, Object> order = obj("id", id, "userAccountId", user.get("id"),
				"userMobile", user.get("mobilePhone"), "carDesignId", design.get("id"), "color", color,
				"buyTime", p.get("buyTime"), "buyMode", p.get("buyMode"), "userCityName", p.get("userCityName"),
				"licenseCityName", p.get("licenseCityName"), "carCityName", p.get("carCityName"),
				"remark", p.getOrDefault("remark", " "), "createTime", format(now),
				"expirationTime", format(now.plusDays(1)), "state", "等待报价", "payment", DEPOSIT, "price", "",
				"buyerName", "", "buyerIdCardNum", "", "buyerMobile", "", "refundReason", "",
				"offerList", new ArrayList<Object>());
		orders.put(id, order);
		return ok(orderJson(order), "询价成功");
	}

	private Map<String, Object> orderList(Map<String, String> p) {
		Map<String, Object> user = user(p);
		if (user == null) {
			return relogin();
		}
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> order : orders.values()) {
			if (order.get("userAccountId").equals(user.get("id"))) {
				list.add(0, orderJson(order));
			}
		}
		return ok(list);
	}

	/** A quote that never came voids the order; a deposit not paid in time voids the offer. */
	private void applyDeadline(Map<String, Object> order) {
		boolean late = now().isAfter(parse((String) order.get("expirationTime")));
		if (late && order.get("state").equals("等待报价")) {
			order.put("state", "订单已失效");
		} else if (late && order.get("state").equals("等待支付购车订金")) {
			order.put("state", "报价单失效");
		}
	}

	/** The order as the app reads it, with its design embedded. */
	private Map<String, Object> orderJson(Map<String, Object> order) {
		applyDeadline(order);
		Map<String, Object> json = new LinkedHashMap<>(order);
		json.put("carDesign", designJson((String) order.get("carDesignId"), (String) order.get("userCityName")));
		return json;
	}

	/** The caller's own order, or null. */
	private Map<String, Object> ownOrder(String id, Map<String, Object> user) {
		Map<String, Object> order = orders.get(id);
		if (order == null || !order.get("userAccountId").equals(user.get("id"))) {
			return null;
		}
		applyDeadline(order);
		return order;
	}

	private Map<String, Object> cancel(String id, Map<String, String> p) {
		Map<String, Object> user = user(p);
		if (user == null) {
			return relogin();
		}
		Map<String, Object> order = ownOrder(id, user);
		if (order == null) {
			return fail("500", "订单不存在");
		}
		if (!order.get("state").equals("等待报价") && !order.get("state").equals("取消订单")) {
			return fail("500", "订单已报价或已失效，不能取消");
		}
		order.put("state", "取消订单");
		return ok(orderJson(order), "订单已取消");
	}

	private Map<String, Object> buyerInfo(Map<String, String> p) {
		Map<String, Object> user = user(p);
		if (user == null) {
			return relogin();
		}
		Map<String, Object> order = ownOrder(p.getOrDefault("id", ""), user);
		if (order == null) {
			return fail("500", "订单不存在");
		}
		if (!awaitsDeposit(order) && !order.get("state").equals("等待购车凭证")) {
			return fail("500", "订单当前不能支付订金");
		}
		String name = p.getOrDefault("buyerName", "").trim();
		String idCard = p.getOrDefault("buyerIdCardNum", "");
		String mobile = p.getOrDefault("buyerMobile", "");
		if (name.isEmpty() || (idCard.length() != 15 && idCard.length() != 18) || !mobile.matches("\\d{11}")) {
			return fail("500", "购车人信息不完整");
		}
		order.put("buyerName", name);
		order.put("buyerIdCardNum", idCard);
		order.put("buyerMobile", mobile);
		return ok(orderJson(order), "提交成功");
	}

	/** An offered order whose deposit deadline has not passed. */
	private boolean awaitsDeposit(Map<String, Object> order) {
		Object state = order.get("state");
		return (state.equals("等待支付购车订金") || state.equals("报价单失效"))
				&& !now().isAfter(parse((String) order.get("expirationTime")));
	}

	/**
	 * The shop's confirmation of a payment, part of the billing chain: it changes no order and answers
	 * 200 only for an order whose deposit (or a special order whose price) is recorded paid, which here
	 * only the merchant route does.
	 */
	private Map<String, Object> payDeposit(Map<String, String> p) {
		String id = p.getOrDefault("out_trade_no", "");
		Map<String, Object> order = orders.get(id);
		if (order != null) {
			applyDeadline(order);
			if (order.get("state").equals("等待购车凭证")) {
				return ok(orderJson(order), "订金已支付");
			}
			return fail("500", "订金未支付");
		}
		Map<String, Object> special = specialOrders.get(id);
		if (special == null) {
			return fail("500", "订单不存在");
		}
		Map<String, Object> json = specialOrderJson(special);
		if (json.get("state").equals("完成购车凭证")) {
			return ok(json, "已支付");
		}
		return fail("500", "订单未支付");
	}

	/** Refund requests answer a top-level "result", which is all the app reads. */
	private Map<String, Object> refund(Map<String, String> p) {
		Map<String, Object> order = orders.get(p.getOrDefault("orderId", ""));
		String reason = p.getOrDefault("refundReason", "").trim();
		Map<String, Object> reply;
		if (order == null || !order.get("userAccountId").equals(p.get("userId"))) {
			reply = fail("500", "订单不存在");
		} else if (reason.isEmpty()) {
			reply = fail("500", "请选择退款原因");
		} else if (!order.get("state").equals("完成购车凭证") && !order.get("state").equals("等待退款")) {
			reply = fail("500", "订单当前不能退款");
		} else {
			order.put("state", "等待退款");
			order.put("refundReason", reason);
			refunds.add(obj("orderId", order.get("id"), "refundReason", reason, "userId", p.get("userId"),
					"userPhone", p.getOrDefault("userPhone", ""), "createTime", format(now())));
			reply = ok(orderJson(order), "退款申请已提交");
		}
		reply.put("result", reply.get("code").equals("200") ? "success" : "fail");
		return reply;
	}

	// ---- merchant side ----

	private Map<String, Object> merchantOrderState(String id, String state) {
		Map<String, Object> order = orders.get(id);
		if (order == null) {
			return fail("500", "订单不存在");
		}
		if (!ORDER_STATES.contains(state)) {
			return fail("500", "没有这个订单状态: " + state);
		}
		@SuppressWarnings("unchecked")
		List<Object> offers = (List<Object>) order.get("offerList");
		if (!STATES_WITHOUT_OFFER.contains(state) && offers.isEmpty()) {
			offers.add(offer(order));
			order.put("price", ((Map<?, ?>) offers.get(0)).get("vehiclePrices"));
		}
		if (STATES_WITH_DEADLINE.contains(state)) {
			order.put("expirationTime", format(now().plusDays(2)));
		}
		order.put("state", state);
		return ok(orderJson(order), "订单状态已更新");
	}

	private Map<String, Object> merchantSpecialState(String id, String state) {
		Map<String, Object> order = specialOrders.get(id);
		if (order == null) {
			return fail("500", "订单不存在");
		}
		if (!SPECIAL_STATES.contains(state)) {
			return fail("500", "没有这个订单状态: " + state);
		}
		if (STATES_WITH_DEADLINE.contains(state)) {
			order.put("expirationTime", format(now().plusDays(2)));
		}
		order.put("state", state);
		return ok(specialOrderJson(order), "订单状态已更新");
	}

	/** A merchant's offer for the order's design: amounts in 元, as numeric strings. */
	private Map<String, Object> offer(Map<String, Object> order) {
		Map<String, String> design = find("design", (String) order.get("carDesignId"));
		Map<String, String> merchant = all("merchant").values().iterator().next();
		long vehicle = Math.round(Double.parseDouble(design.get("guidePrice")) * 95) * 100;
		return obj("id", nextId(), "orderId", order.get("id"), "createTime", format(now()), "offerType", "1",
				"merchantId", merchant.get("id"), "merchantName", merchant.get("merchantName"),
				"vehiclePrices", String.valueOf(vehicle), "purchaseTax", String.valueOf(Math.round(vehicle / 11.7)),
				"premium", String.valueOf(Math.round(vehicle * 0.035)), "licenseFee", "500",
				"deliveryCycle", "现车", "leagueCondition", "到店赠送原厂脚垫", "remarks", "报价含购置税、保险和上牌服务费",
				"shopName", merchant.get("shopName"), "shopAddress", merchant.get("shopAddress"),
				"shopTel", merchant.get("shopTel"), "shopSales", merchant.get("shopSales"));
	}

	// ---- feedback ----

	private Map<String, Object> feedback(Map<String, String> p) {
		Map<String, Object> user = user(p);
		if (user == null) {
			return relogin();
		}
		String content = p.getOrDefault("content", "").trim();
		if (content.isEmpty() || content.length() > 200) {
			return fail("500", "反馈内容应为1到200个字");
		}
		Map<String, Object> entry = obj("id", nextId(), "accountId", user.get("id"), "content", content,
				"createTime", format(now()));
		feedback.add(entry);
		return ok(entry, "反馈成功");
	}

	// ---- helpers ----

	private Map<String, Object> user(Map<String, String> p) {
		String id = accountByToken.get(p.getOrDefault("token", ""));
		return id == null ? null : accounts.get(id);
	}

	private Map<String, Map<String, String>> all(String kind) {
		return catalog.getOrDefault(kind, Map.of());
	}

	private Map<String, String> find(String kind, String id) {
		return all(kind).get(id);
	}

	private String picture(String kind, String name) {
		return base + "/pic/" + kind + "/" + name + ".png";
	}

	private String nextId() {
		return String.valueOf(++lastId);
	}

	private String token() {
		StringBuilder token = new StringBuilder();
		for (int i = 0; i < 32; i++) {
			token.append(Character.forDigit(random.nextInt(16), 16));
		}
		return token.toString();
	}

	static LocalDateTime now() {
		return LocalDateTime.now(ZONE).withNano(0);
	}

	static String format(LocalDateTime time) {
		return time.format(TIME);
	}

	static LocalDateTime parse(String time) {
		return LocalDateTime.parse(time, TIME);
	}

	static Map<String, Object> ok(Object body) {
		return ok(body, "成功");
	}

	static Map<String, Object> ok(Object body, String msg) {
		return obj("code", "200", "msg", msg, "body", body);
	}

	static Map<String, Object> fail(String code, String msg) {
		return obj("code", code, "msg", msg);
	}

	static Map<String, Object> relogin() {
		return fail("401", "请重新登录");
	}

	static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	// ---- parameters ----

	/** Query and form parameters; the app does not URL-encode, so decoding never fails. */
	static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		parseInto(params, exchange.getRequestURI().getRawQuery());
		byte[] body = exchange.getRequestBody().readAllBytes();
		parseInto(params, new String(body, StandardCharsets.ISO_8859_1));
		return params;
	}

	static void parseInto(Map<String, String> params, String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = decode(eq < 0 ? pair : pair.substring(0, eq));
			if (!key.isEmpty()) {
				params.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
	}

	/** Decodes + and valid %XX escapes as UTF-8; anything else is kept as it is. */
	static String decode(String text) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < text.length(); i++) {
			int c = text.codePointAt(i);
			int hi = i + 2 < text.length() ? Character.digit(text.charAt(i + 1), 16) : -1;
			int lo = i + 2 < text.length() ? Character.digit(text.charAt(i + 2), 16) : -1;
			if (c == '+') {
				bytes.write(' ');
			} else if (c == '%' && hi >= 0 && lo >= 0) {
				bytes.write(hi * 16 + lo);
				i += 2;
			} else if (c < 0x100) {
				bytes.write(c);
			} else {
				bytes.writeBytes(new String(Character.toChars(c)).getBytes(StandardCharsets.UTF_8));
				i += Character.charCount(c) - 1;
			}
		}
		return bytes.toString(StandardCharsets.UTF_8);
	}

	// ---- output ----

	static String json(Object value) {
		StringBuilder out = new StringBuilder();
		writeJson(out, value);
		return out.toString();
	}

	static void writeJson(StringBuilder out, Object value) {
		if (value == null) {
			out.append("null");
		} else if (value instanceof Map) {
			out.append('{');
			String comma = "";
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				out.append(comma);
				writeJson(out, String.valueOf(entry.getKey()));
				out.append(':');
				writeJson(out, entry.getValue());
				comma = ",";
			}
			out.append('}');
		} else if (value instanceof List) {
			out.append('[');
			String comma = "";
			for (Object item : (List<?>) value) {
				out.append(comma);
				writeJson(out, item);
				comma = ",";
			}
			out.append(']');
		} else if (value instanceof Number || value instanceof Boolean) {
			out.append(value);
		} else {
			out.append('"');
			for (char c : value.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					out.append('\\').append(c);
				} else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					out.append(String.format("\\u%04x", (int) c));
				} else {
					out.append(c);
				}
			}
			out.append('"');
		}
	}

	static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A tiny solid-colour PNG, built with java.util.zip. */
	static byte[] png(int width, int height, int red, int green, int blue) {
		try {
			ByteArrayOutputStream pixels = new ByteArrayOutputStream();
			try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
				for (int y = 0; y < height; y++) {
					deflate.write(0);
					for (int x = 0; x < width; x++) {
						deflate.write(red);
						deflate.write(green);
						deflate.write(blue);
					}
				}
			}
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream ihdr = new DataOutputStream(header);
			ihdr.writeInt(width);
			ihdr.writeInt(height);
			ihdr.write(new byte[] {8, 2, 0, 0, 0});
			ByteArrayOutputStream file = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(file);
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			chunk(out, "IHDR", header.toByteArray());
			chunk(out, "IDAT", pixels.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return file.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.writeInt(data.length);
		out.write(name);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
