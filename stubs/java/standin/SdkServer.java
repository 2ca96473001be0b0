/*
 * Stand-in for the SDK's account and billing server, which can't be had here: a small in-memory HTTP server on
 * 127.0.0.1 (a free port) that answers the paths the SDK requests with GSRequest's envelope,
 * {"code":0,"data":...} or {"code":1,"message":"<the Chinese message the screens react to>"}.
 * It holds devices and sessions (application/init), one guest user per device, phone accounts (password, gold),
 * WeChat and partner users, the SMS codes it "sends" (a test reads one with smsCode, as a person reads an SMS),
 * WeChat QR tickets, orders, and the product list of the data file stubs/data/products.json. Every reply is
 * computed from the request and the earlier requests. Nothing else pays an order or scans a QR ticket than a
 * test's own call (markPaid, markFailed, scan).
 */
package standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkServer {

	private static final String PRODUCTS = "stubs/data/products.json";

	private static final class User {
		int id;
		int gold;
		String phone, password, unionid, name, thirdId;

		/** 0 guest, 1 phone account, 2 WeChat, 3 partner account; also a device's guest status */
		int type() {
			return phone != null ? 1 : unionid != null ? 2 : thirdId != null ? 3 : 0;
		}
	}

	private static final class Ticket {
		String session;
		boolean bind;
		User user;
		String action;
	}

	private static final class Order {
		String no, phone;
		JSONObject product;
		User user;
		int status;
	}

	private static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private final HttpServer http;
	private final ExecutorService pool = Executors.newFixedThreadPool(4, task -> {
		Thread thread = new Thread(task, "sdk-server");
		thread.setDaemon(true);
		return thread;
	});
	private final JSONObject products;
	private final Random random = new Random();
	private final List<String> requests = new ArrayList<>();
	private final Map<String, String> refused = new HashMap<>();
	private final Map<String, String> sessions = new HashMap<>(); // session -> device_code
	private final Map<String, User> loggedIn = new HashMap<>(); // session -> user
	private final Map<String, User> guests = new HashMap<>(); // device_code -> guest user
	private final List<User> users = new ArrayList<>();
	private final Map<String, String> codes = new HashMap<>(); // phone -> last SMS code
	private final Map<String, Ticket> tickets = new LinkedHashMap<>();
	private final Map<String, Order> orders = new LinkedHashMap<>();
	private String lastDevice, lastTicket, lastOrder;

	private SdkServer(JSONObject products) throws IOException {
		this.products = products;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
	}

	public static SdkServer start() throws IOException {
		String text = new String(Files.readAllBytes(Paths.get(PRODUCTS)), StandardCharsets.UTF_8);
		SdkServer server;
		try {
			server = new SdkServer(new JSONObject(text));
		} catch (JSONException e) {
			throw new IOException(PRODUCTS + ": " + e.getMessage(), e);
		}
		server.http.start();
		return server;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public synchronized void refuse(String path, String message) {
		refused.put(strip(path), message);
	}

	public synchronized void allow(String path) {
		refused.remove(strip(path));
	}

	public synchronized void addAccount(String phone, String password, int gold) {
		User user = by(u -> u.phone, phone);
		if (user == null) {
			user = newUser();
		}
		user.phone = phone;
		user.password = password;
		user.gold = gold;
	}

	public synchronized String smsCode(String phone) {
		return codes.get(phone);
	}

	public synchronized String lastTicket() {
		return lastTicket;
	}

	/** The WeChat user that already has an account logs in to it; else a bind ticket binds the session's user; else a new user. */
	public synchronized void scan(String ticket, String unionid, String name) {
		Ticket t = tickets.get(ticket);
		if (t == null) {
			throw new IllegalArgumentException("no ticket " + ticket);
		}
		User user = by(u -> u.unionid, unionid);
		User own = loggedIn.get(t.session);
		t.action = "login";
		if (user == null && t.bind && own != null && own.unionid == null) {
			user = own;
			t.action = "bind";
		} else if (user == null) {
			user = newUser();
		}
		user.unionid = unionid;
		user.name = name;
		t.user = user;
	}

	public synchronized String lastOrder() {
		return lastOrder;
	}

	/** Paid: status 1; a gold product's amount is added to the buyer's gold. */
	public synchronized void markPaid(String orderNo) {
		Order order = order(orderNo);
		if (order.status != 1 && order.product.optBoolean("is_gold")) {
			order.user.gold += order.product.optInt("amount");
		}
		order.status = 1;
	}

	public synchronized void markFailed(String orderNo) {
		order(orderNo).status = 2;
	}

	public synchronized int gold(String userId) {
		for (User user : users) {
			if (String.valueOf(user.id).equals(userId)) {
				return user.gold;
			}
		}
		throw new IllegalArgumentException("no user " + userId);
	}

	public synchronized String lastDevice() {
		return lastDevice;
	}

	public synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Map<String, String> params = new HashMap<>();
			parse(exchange.getRequestURI().getRawQuery(), params);
			try (InputStream in = exchange.getRequestBody()) {
				parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
			}
			String path = strip(exchange.getRequestURI().getPath());
			synchronized (this) {
				reply = answer(path, params);
			}
		} catch (RuntimeException e) {
			reply = json(500, map("code", 500, "message", String.valueOf(e)));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private Reply answer(String path, Map<String, String> p) {
		requests.add(path);
		if (refused.containsKey(path)) {
			return fail(refused.get(path));
		}
		if (path.startsWith("qr/") && path.endsWith(".png")) {
			String id = path.substring(3, path.length() - 4);
			return tickets.containsKey(id) || orders.containsKey(id) ? png(qr(id, 300)) : notFound(path);
		}
		if (path.startsWith("avatar/") && path.endsWith(".png")) {
			User user = by(u -> u.unionid, path.substring(7, path.length() - 4));
			return user == null ? notFound(path) : png(avatar(user));
		}
		if (path.startsWith("page/alipay/")) {
			Order order = orders.get(path.substring(12));
			return order == null ? notFound(path) : html(alipayPage(order, p.get("px")));
		}
		switch (path) {
		case "pay/alipay/web":
			return html("<html><head><meta charset=\"utf-8\"><title>支付宝支付</title></head><body><h3>支付宝支付</h3>"
					+ "<p>设备: " + esc(p.get("did")) + "</p><p>游戏: " + esc(p.get("appid")) + "</p><p>支付方式: "
					+ esc(p.get("ptype")) + "</p></body></html>");
		case "application/init":
			return init(p);
		case "application/errorLog":
			return ok(true);
		}
		String session = p.get("session");
		if (session == null || !sessions.containsKey(session)) {
			return fail("会话已失效,请重新初始化");
		}
		User user = loggedIn.get(session);
		String phone = p.getOrDefault("phonenumber", "");
		switch (path) {
		case "account/guestLogin": {
			User guest = guests.computeIfAbsent(sessions.get(session), device -> newUser());
			if (guest.type() == 0) {
				loggedIn.put(session, guest);
			}
			return ok(map("status", guest.type(), "user_id", guest.id, "type", guest.type()));
		}
		case "account/login":
		case "v110/account/login": {
			User account = by(u -> u.phone, phone);
			if (account == null) {
				return fail("手机号未注册,请先注册");
			}
			if (!account.password.equals(p.get("password"))) {
				return fail("密码错误");
			}
			return login(session, account);
		}
		case "account/sendRegisterCode":
			if (!phone.matches("1\\d{10}")) {
				return fail("手机号格式不正确");
			}
			return by(u -> u.phone, phone) != null ? fail("手机号已注册,请登录") : sendCode(phone);
		case "account/register": {
			if (by(u -> u.phone, phone) != null) {
				return fail("手机号已注册,请登录");
			}
			String error = codeError(phone, p.get("code"), p.get("password"), "密码格式不正确");
			if (error != null) {
				return fail(error);
			}
			User account = newUser();
			account.phone = phone;
			account.password = p.get("password");
			codes.remove(phone);
			return login(session, account);
		}
		case "account/sendSetPasswordCode":
			return by(u -> u.phone, phone) == null ? fail("手机号码未注册,请先注册") : sendCode(phone);
		case "account/setPassword": {
			User account = by(u -> u.phone, phone);
			if (account == null) {
				return fail("手机号码未注册,请先注册");
			}
			String error = codeError(phone, p.get("code"), p.get("password"), "重设密码失败");
			if (error != null) {
				return fail(error);
			}
			account.password = p.get("password");
			codes.remove(phone);
			return login(session, account);
		}
		case "user/sendBindCode":
		case "user/bindPhonenumber": {
			if (user == null) {
				return fail("请先登录");
			}
			if (user.phone != null) {
				return fail("当前帐号已经绑定了一个手机号码");
			}
			if (by(u -> u.phone, phone) != null) {
				return fail("手机号已绑定,请更换手机号");
			}
			if (path.equals("user/sendBindCode")) {
				return phone.matches("1\\d{10}") ? sendCode(phone) : fail("手机号格式不正确");
			}
			String error = codeError(phone, p.get("code"), p.get("password"), "密码格式不正确");
			if (error != null) {
				return fail(error);
			}
			user.phone = phone;
			user.password = p.get("password");
			codes.remove(phone);
			return login(session, user);
		}
		case "account/thirdPartyLogin": {
			String third = p.getOrDefault("third_user_id", "");
			if (third.isEmpty()) {
				return fail("第三方账号无效");
			}
			User account = by(u -> u.thirdId, third);
			if (account == null) {
				account = newUser();
				account.thirdId = third;
			}
			return login(session, account);
		}
		case "user/bindThirdParty": {
			String third = p.getOrDefault("third_user_id", "");
			if (user == null) {
				return fail("请先登录");
			}
			if (third.isEmpty()) {
				return fail("第三方账号无效");
			}
			User owner = by(u -> u.thirdId, third);
			if (owner == null) {
				user.thirdId = third;
				owner = user;
			}
			return ok(map("user_id", owner.id));
		}
		case "thirdParty/wxmp/qrcode": {
			Ticket ticket = new Ticket();
			ticket.session = session;
			String type = p.get("type");
			ticket.bind = type == null ? user != null && user.type() == 0 : type.equals("2");
			String id = "wxqr" + (10001 + tickets.size());
			tickets.put(id, ticket);
			lastTicket = id;
			return ok(map("wxqrcode_id", id, "url", url() + "qr/" + id + ".png"));
		}
		case "thirdParty/wxmp/query": {
			Ticket ticket = tickets.get(p.getOrDefault("wxqrcode_id", ""));
			if (ticket == null) {
				return fail("二维码不存在或已过期");
			}
			if (ticket.user == null) {
				return ok(map("id", 0));
			}
			User wx = ticket.user;
			loggedIn.put(session, wx);
			return ok(map("id", wx.id, "gold", wx.gold, "type", wx.type(), "extra_name", wx.name, "unionid",
					wx.unionid, "avatar_url", url() + "avatar/" + wx.unionid + ".png", "action_type", ticket.action));
		}
		case "thirdParty/wxmp/login": {
			User wx = by(u -> u.unionid, p.getOrDefault("unionid", ""));
			if (wx == null) {
				return fail("微信账号不存在");
			}
			loggedIn.put(session, wx);
			return ok(map("id", wx.id, "gold", wx.gold, "type", wx.type()));
		}
		case "order/check":
		case "pay/SMSPay/sendValidateCode":
		case "pay/yeepay/confirmPay":
			return orderReply(path, orders.get(p.getOrDefault("order_no", "")), p);
		case "pay/yeepay/bankcardCheck": {
			String card = p.getOrDefault("cardno", "");
			boolean valid = luhn(card);
			return ok(map("isvalid", valid ? 1 : 0, "bankname", valid ? bank(card) : ""));
		}
		}
		if (path.matches("pay/[^/]+/callback")) {
			return orderReply(path, orders.get(p.getOrDefault("order_no", "")), p);
		}
		if (path.matches("pay/[^/]+/createOrder|pay/(ixnonex|WeixinQRCode|alipayqrcoden|YeepayCard|SMSPay)/request"
				+ "|pay/yeepay/(debit|credit)PayRequest")) {
			return pay(path, user, p);
		}
		return notFound(path);
	}

	private Reply init(Map<String, String> p) {
		String device = p.getOrDefault("device_code", "");
		if (device.isEmpty()) {
			return fail("设备号不能为空");
		}
		String session = UUID.randomUUID().toString().replace("-", "");
		sessions.put(session, device);
		lastDevice = device;
		return ok(map("session", session, "product", products));
	}

	/** The order-creating paths: each records an unpaid order, but a balance payment is paid at once. */
	private Reply pay(String path, User user, Map<String, String> p) {
		String productId = p.getOrDefault("product_id", "");
		JSONObject product = products.optJSONObject(productId);
		if (user == null) {
			return fail("请先登录");
		}
		if (product == null) {
			return fail("商品不存在");
		}
		int amount = product.optInt("amount");
		String phone = p.getOrDefault("phone", "");
		switch (path) {
		case "pay/ixnonex/request": {
			if (user.gold < amount) {
				return fail("余额不足");
			}
			user.gold -= amount;
			newOrder(user, productId, null).status = 1;
			return ok(map("gold", user.gold));
		}
		case "pay/WeixinQRCode/request": {
			Order order = newOrder(user, productId, null);
			return ok(map("result_code", "SUCCESS", "code_url", "weixin://wxpay/bizpayurl?pr=" + order.no,
					"out_trade_no", order.no));
		}
		case "pay/alipayqrcoden/request": {
			Order order = newOrder(user, productId, null);
			String px = p.get("px");
			return ok(map("order_no", order.no, "qrcode_url", url() + "page/alipay/" + order.no
					+ (px == null ? "" : "?px=" + px), "html", alipayPage(order, px)));
		}
		case "pay/YeepayCard/request": {
			if (p.getOrDefault("card_no", "").isEmpty() || p.getOrDefault("card_password", "").isEmpty()) {
				return ok(map("r1_Code", 25));
			}
			return ok(map("r1_Code", 1, "r6_Order", newOrder(user, productId, null).no));
		}
		case "pay/SMSPay/request": {
			if (!phone.matches("1\\d{10}")) {
				return ok(map("error_msg", "手机号格式错误"));
			}
			Order order = newOrder(user, productId, phone);
			code(phone);
			return ok(Arrays.asList("0000", "验证码已发送", phone, amount, order.no, productId, 1));
		}
		case "pay/yeepay/debitPayRequest":
		case "pay/yeepay/creditPayRequest": {
			Map<String, Object> error = cardError(p, path.endsWith("creditPayRequest"));
			if (error != null) {
				return ok(error);
			}
			Order order = newOrder(user, productId, phone);
			code(phone);
			return ok(map("smsconfirm", 1, "orderid", order.no));
		}
		}
		return ok(map("order_no", newOrder(user, productId, null).no));
	}

	/** The paths that read an order: order/check, pay/<name>/callback, the SMS and YeePay code checks. */
	private Reply orderReply(String path, Order order, Map<String, String> p) {
		if (order == null) {
			return fail("订单不存在");
		}
		switch (path) {
		case "pay/SMSPay/sendValidateCode":
			if (order.phone == null) {
				return fail("该订单无需短信验证");
			}
			if (!p.containsKey("yzmcode")) {
				code(order.phone);
				return ok(Arrays.asList("0000", "验证码已发送"));
			}
			if (!p.get("yzmcode").equals(codes.get(order.phone))) {
				return ok(Arrays.asList("1001", "验证码错误"));
			}
			codes.remove(order.phone);
			return ok(Arrays.asList("0000", "验证成功"));
		case "pay/yeepay/confirmPay":
			if (order.phone == null || !p.getOrDefault("validatecode", "").equals(codes.get(order.phone))) {
				return ok(map("error_code", "600030", "error_msg", "短信验证码错误"));
			}
			codes.remove(order.phone);
			return ok(map("orderid", order.no));
		default:
			return ok(map("order_no", order.no, "status", order.status));
		}
	}

	private Map<String, Object> cardError(Map<String, String> p, boolean credit) {
		if (!luhn(p.getOrDefault("cardno", ""))) {
			return map("error_code", "600020", "error_msg", "银行卡号有误");
		}
		if (credit && !p.getOrDefault("validthru", "").matches("\\d{4}")) {
			return map("error_code", "600024", "error_msg", "有效期有误");
		}
		if (credit && !p.getOrDefault("cvv2", "").matches("\\d{3}")) {
			return map("error_code", "600023", "error_msg", "CVV2有误");
		}
		if (!credit && !p.getOrDefault("idcard", "").matches("\\d{17}[\\dXx]")) {
			return map("error_code", "600021", "error_msg", "身份证号有误");
		}
		if (!credit && p.getOrDefault("owner", "").trim().isEmpty()) {
			return map("error_code", "601036", "error_msg", "持卡人姓名有误");
		}
		if (!p.getOrDefault("phone", "").matches("1\\d{10}")) {
			return map("error_code", "600022", "error_msg", "银行预留手机号有误");
		}
		return null;
	}

	private String codeError(String phone, String code, String password, String passwordMessage) {
		if (code == null || !code.equals(codes.get(phone))) {
			return "校验码不正确或已过期";
		}
		return password != null && password.matches("\\d{6}") ? null : passwordMessage;
	}

	private Reply sendCode(String phone) {
		code(phone);
		return ok(true);
	}

	private void code(String phone) {
		codes.put(phone, String.format("%04d", random.nextInt(10000)));
	}

	private Reply login(String session, User user) {
		loggedIn.put(session, user);
		return ok(map("user_id", user.id, "gold", user.gold, "type", user.type()));
	}

	private User newUser() {
		User user = new User();
		user.id = 10001 + users.size();
		users.add(user);
		return user;
	}

	/** The user whose field holds that value, or null. */
	private User by(Function<User, String> field, String value) {
		for (User user : users) {
			if (value.equals(field.apply(user))) {
				return user;
			}
		}
		return null;
	}

	private Order newOrder(User user, String productId, String phone) {
		Order order = new Order();
		order.no = String.valueOf(20000001 + orders.size());
		order.user = user;
		order.product = products.optJSONObject(productId);
		order.phone = phone;
		orders.put(order.no, order);
		lastOrder = order.no;
		return order;
	}

	private Order order(String orderNo) {
		Order order = orders.get(orderNo);
		if (order == null) {
			throw new IllegalArgumentException("no order " + orderNo);
		}
		return order;
	}

	private String alipayPage(Order order, String px) {
		int size = 200;
		try {
			size = (int) Double.parseDouble(px);
		} catch (RuntimeException e) {
			// no size asked: the default
		}
		return "<html><head><meta charset=\"utf-8\"><title>支付宝扫码支付</title></head>"
				+ "<body style=\"margin:0;text-align:center\"><img src=\"" + url() + "qr/" + order.no + ".png\" width=\""
				+ size + "\" height=\"" + size + "\"/><p>" + esc(order.product.optString("name")) + " ¥"
				+ order.product.optInt("amount") + "</p><p>订单号 " + order.no + "</p></body></html>";
	}

	private static boolean luhn(String card) {
		if (!card.matches("\\d{15,19}")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < card.length(); i++) {
			int digit = card.charAt(card.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
			}
			sum += digit;
		}
		return sum % 10 == 0;
	}

	private static String bank(String card) {
		String[][] banks = { { "622202", "工商银行" }, { "622700", "建设银行" }, { "622848", "农业银行" },
				{ "621661", "中国银行" }, { "622588", "招商银行" } };
		for (String[] bank : banks) {
			if (card.startsWith(bank[0])) {
				return bank[1];
			}
		}
		return "银联";
	}

	private static byte[] qr(String text, int size) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
			BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
				}
			}
			return pngBytes(image);
		} catch (WriterException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] avatar(User user) {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int color = user.unionid.hashCode() & 0xffffff;
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				image.setRGB(x, y, color);
			}
		}
		return pngBytes(image);
	}

	private static byte[] pngBytes(BufferedImage image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	private static void parse(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static String strip(String path) {
		return path.replaceFirst("^/+", "").replaceFirst("\\?$", "");
	}

	private static String esc(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static Reply ok(Object data) {
		return json(200, map("code", 0, "data", data));
	}

	private static Reply fail(String message) {
		return json(200, map("code", 1, "message", message));
	}

	private static Reply notFound(String path) {
		return json(404, map("code", 404, "message", "接口不存在: " + path));
	}

	private static Reply html(String page) {
		return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static Reply png(byte[] image) {
		return new Reply(200, "image/png", image);
	}

	private static Reply json(int status, Map<String, Object> body) {
		return new Reply(status, "application/json; charset=utf-8",
				new JSONObject(body).toString().getBytes(StandardCharsets.UTF_8));
	}
}
