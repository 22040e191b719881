// Stand-in for the app's backend API server, which can't be had here: in-memory state, real work for every ApiService endpoint.
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the app's API under http://127.0.0.1:port/api/ (and /v1/device/conf at the host root).
 * All state lives in this object; every handler runs under its monitor.
 */
public final class BackendServer {
    private static final long DAY = 86400L;
    private static final String APP_ID = "wxstandin00000001";
    private static final String PARTNER_ID = "1900000001";
    private static final DateTimeFormatter SN_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final DateTimeFormatter SHOW_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final String apiKey = randomHex(16);
    private final String signKey = randomHex(16);
    private final Map<String, List<int[]>> prices = new LinkedHashMap<>(); // cardtype -> {days, price}
    private final Map<String, String> lastCodes = new HashMap<>();    // mobile -> last code made
    private final Map<String, String> pendingCodes = new HashMap<>(); // mobile -> code not yet used
    private final Map<String, User> usersByMobile = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<Long, Order> orders = new LinkedHashMap<>();
    private final Map<Long, Device> devices = new LinkedHashMap<>(); // by device orderid
    private final List<Message> messages = new ArrayList<>();
    private long nextOpenid = 10001, nextOrderId = 1, nextDeviceOrderid = 20001, nextDeviceId = 1, nextMessageId = 1;
    private boolean apiKeyFailing;
    private HttpServer server;
    private ExecutorService pool;

    private static final class User {
        long openid;
        String mobile, username;
    }

    private static final class Order {
        long id, openid, createdAt, updatedAt, paytime;
        int ordertype, days, price; // ordertype 1 buy, 2 renew
        String cardtype;
        boolean paid, applied;      // applied: its notify has run
        long deviceOrderid;         // 0 until the bought device exists
    }

    private static final class Device {
        long id, orderid, openid, endtime, createdAt, updatedAt;
        long remindedEndtime = -1;  // the end time the last expiry reminder was for
        String name = "", cardtype;
        int devicetype;
    }

    private static final class Message {
        long id, openid, createdAt;
        int msgtype;
        String title, content, deviceid, orderid;
    }

    /** A failure answer: the envelope's code and msg. */
    private static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private BackendServer() {
        prices.put("vip", List.of(new int[] {30, 29}, new int[] {90, 79}));
        prices.put("gvip", List.of(new int[] {30, 49}, new int[] {90, 129}));
    }

    /** Binds 127.0.0.1 on a free port and starts serving. */
    public static BackendServer start() {
        BackendServer backend = new BackendServer();
        try {
            backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        backend.pool = Executors.newFixedThreadPool(4);
        backend.server.setExecutor(backend.pool);
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        return backend;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public synchronized String codeFor(String mobile) {
        return lastCodes.get(mobile);
    }

    public synchronized boolean markPaid(String orderid) {
        Order order = orders.get(parseLongOrNull(orderid));
        if (order == null) {
            return false;
        }
        if (!order.paid) {
            order.paid = true;
            order.paytime = now();
            order.updatedAt = order.paytime;
        }
        return true;
    }

    public synchronized void setApiKeyFailing(boolean failing) {
        apiKeyFailing = failing;
    }

    /** A paid buy order of the list's first option plus its device with the given end time; no message. */
    public synchronized String seedDevice(String mobile, String name, long endtimeSeconds, String cardtype) {
        List<int[]> options = prices.get(cardtype);
        if (options == null) {
            throw new IllegalArgumentException("cardtype must be vip or gvip: " + cardtype);
        }
        Device device = seedPaidDevice(userFor(checkMobile(mobile)), cardtype, options.get(0));
        device.name = name == null ? "" : name;
        device.endtime = endtimeSeconds;
        return String.valueOf(device.orderid);
    }

    /** count paid vip buy orders of the first option, each with its device; no messages. */
    public synchronized void seedOrders(String mobile, int count) {
        User user = userFor(checkMobile(mobile));
        for (int i = 0; i < count; i++) {
            seedPaidDevice(user, "vip", prices.get("vip").get(0));
        }
    }

    public synchronized String openidOf(String mobile) {
        User user = usersByMobile.get(mobile);
        return user == null ? null : String.valueOf(user.openid);
    }

    /** Runs the stand-in until the process is killed. */
    public static void main(String[] args) {
        BackendServer backend = start();
        System.out.println("Stand-in backend at " + backend.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, Object> envelope;
        try {
            Map<String, String> params = params(ex);
            synchronized (this) {
                envelope = envelope(200, "ok", dispatch(ex, route(ex), params));
            }
        } catch (ApiError e) {
            envelope = envelope(e.code, e.getMessage(), null);
        } catch (RuntimeException e) {
            envelope = envelope(500, "服务器错误", null);
        }
        byte[] body = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** "METHOD path" with the path relative to /api/; /v1/device/conf is also served at the root. */
    private static String route(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/api/")) {
            path = path.substring(5);
        } else if (path.equals("/v1/device/conf")) {
            path = path.substring(1);
        } else {
            throw new ApiError(404, "接口不存在");
        }
        return ex.getRequestMethod().toUpperCase() + " " + path;
    }

    private Object dispatch(HttpExchange ex, String route, Map<String, String> p) {
        switch (route) {
            case "GET v1/user/sendcode": return sendCode(p);
            case "POST v1/user/login": return login(ex, p);
            case "GET v1/user/info": return userJson(sessionUser(ex));
            case "GET v1/apikey": return apiKey();
            case "GET v1/device/conf": return priceTable();
            case "POST v1/order/buyorder": return buyOrder(ex, p);
            case "POST v1/order/renew": return renewOrder(ex, p);
            case "GET v1/order/wxnotify": return buyNotify(p);
            case "GET v1/order/renewnotify": return renewNotify(p);
            case "GET v1/device": return deviceList(ex, p);
            case "POST v1/device/up": return updateDevice(ex, p);
            case "GET v1/order": return orderList(ex, p);
            case "GET v1/order/detail": return orderDetail(ex, p);
            case "GET v1/message": return messageList(ex, p);
            default: throw new ApiError(404, "接口不存在");
        }
    }

    /** Query-string params, plus the form body of a POST (body wins). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        decodeForm(ex.getRequestURI().getRawQuery(), p);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            try (InputStream in = ex.getRequestBody()) {
                decodeForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
            }
        }
        return p;
    }

    private static void decodeForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static Map<String, Object> envelope(int code, String msg, Object data) {
        return obj("code", code, "msg", msg, "data", data);
    }

    /** A JSON object from alternating keys and values, keys kept in order. */
    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private Object sendCode(Map<String, String> p) {
        String mobile = checkMobile(p.get("mobile"));
        String code = String.format("%06d", random.nextInt(1_000_000));
        lastCodes.put(mobile, code);
        pendingCodes.put(mobile, code);
        return null;
    }

    private Object login(HttpExchange ex, Map<String, String> p) {
        String mobile = checkMobile(p.get("mobile"));
        String expected = pendingCodes.get(mobile);
        if (expected == null || !expected.equals(p.get("code"))) {
            throw new ApiError(400, "验证码错误");
        }
        pendingCodes.remove(mobile); // a code logs in once
        User user = userFor(mobile);
        String token = randomHex(16);
        sessions.put(token, user);
        ex.getResponseHeaders().add("Set-Cookie", "session=" + token + "; Path=/");
        return userJson(user);
    }

    private Object apiKey() {
        if (apiKeyFailing) {
            throw new ApiError(500, "获取密钥失败");
        }
        return apiKey;
    }

    private static String checkMobile(String mobile) {
        if (mobile == null || !mobile.matches("\\d{11}")) {
            throw new ApiError(400, "手机号格式错误");
        }
        return mobile;
    }

    private User userFor(String mobile) {
        User user = usersByMobile.get(mobile);
        if (user == null) {
            user = new User();
            user.openid = nextOpenid++;
            user.mobile = mobile;
            user.username = mobile.substring(0, 3) + "****" + mobile.substring(7);
            usersByMobile.put(mobile, user);
        }
        return user;
    }

    private User sessionUser(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("session") && sessions.containsKey(kv[1])) {
                    return sessions.get(kv[1]);
                }
            }
        }
        throw new ApiError(401, "未登录");
    }

    /** The session's user, who must also be the openid param's user. */
    private User owner(HttpExchange ex, Map<String, String> p) {
        User user = sessionUser(ex);
        BigDecimal openid = number(p.get("openid"));
        if (openid == null || openid.compareTo(BigDecimal.valueOf(user.openid)) != 0) {
            throw new ApiError(401, "无权访问");
        }
        return user;
    }

    private static Map<String, Object> userJson(User user) {
        return obj("openid", user.openid, "username", user.username);
    }

    private Object priceTable() {
        Map<String, Object> table = new LinkedHashMap<>();
        prices.forEach((type, options) -> {
            List<Object> list = new ArrayList<>();
            for (int[] o : options) {
                list.add(obj("price", o[1], "days", o[0]));
            }
            table.put(type, list);
        });
        return table;
    }

    private Object buyOrder(HttpExchange ex, Map<String, String> p) {
        User user = owner(ex, p);
        String cardtype = p.get("cardtype");
        if (!prices.containsKey(cardtype)) {
            throw new ApiError(400, "套餐类型错误");
        }
        return payParams(newOrder(user.openid, 1, cardtype, option(cardtype, p)));
    }

    private Object renewOrder(HttpExchange ex, Map<String, String> p) {
        User user = owner(ex, p);
        Device device = devices.get(parseLongOrNull(p.get("orderid")));
        if (device == null || device.openid != user.openid) {
            throw new ApiError(404, "设备不存在");
        }
        Order order = newOrder(user.openid, 2, device.cardtype, option(device.cardtype, p));
        order.deviceOrderid = device.orderid;
        return payParams(order);
    }

    /** The (days, price) option of the cardtype's list named by the params. */
    private int[] option(String cardtype, Map<String, String> p) {
        BigDecimal days = number(p.get("days"));
        BigDecimal price = number(p.get("price"));
        for (int[] o : prices.get(cardtype)) {
            if (days != null && price != null && days.compareTo(BigDecimal.valueOf(o[0])) == 0 && price.compareTo(BigDecimal.valueOf(o[1])) == 0) {
                return o;
            }
        }
        throw new ApiError(400, "套餐不存在");
    }

    private Order newOrder(long openid, int ordertype, String cardtype, int[] option) {
        Order order = new Order();
        order.id = nextOrderId++;
        order.openid = openid;
        order.ordertype = ordertype;
        order.cardtype = cardtype;
        order.days = option[0];
        order.price = option[1];
        order.createdAt = now();
        order.updatedAt = order.createdAt;
        orders.put(order.id, order);
        return order;
    }

    /** WeChat app-pay parameters for the order, signed with MD5 over the sorted fields and the key. */
    private Map<String, Object> payParams(Order order) {
        Map<String, String> fields = new TreeMap<>();
        fields.put("appid", APP_ID);
        fields.put("partnerid", PARTNER_ID);
        // The prepay id is random hex made here, not one issued by WeChat Pay's order API, so the
        // WeChat SDK would not accept a payment started with these parameters; an order becomes
        // paid only through markPaid or the seed methods.
        fields.put("prepayid", "wx" + randomHex(15));
        fields.put("package_sign", "Sign=WXPay");
        fields.put("noncestr", randomHex(16));
        fields.put("timestamp", String.valueOf(now()));
        fields.put("orderid", String.valueOf(order.id));
        StringBuilder text = new StringBuilder();
        fields.forEach((k, v) -> text.append(k).append('=').append(v).append('&'));
        // signKey is random for each server instance, unlike a merchant key registered with WeChat
        // Pay, so this sign matches only a value computed with this same instance's key.
        text.append("key=").append(signKey);
        Map<String, Object> m = new LinkedHashMap<>(fields);
        m.put("sign", md5Hex(text.toString()));
        return m;
    }

    private Object buyNotify(Map<String, String> p) {
        Order order = paidOrder(p, 1);
        if (!order.applied) {
            Device device = newDevice(order);
            device.endtime = now() + order.days * DAY;
            order.applied = true;
            addMessage(order.openid, 1, "购买成功", device,
                    "云手机 " + device.orderid + " 购买成功，有效期 " + order.days + " 天");
        }
        return null;
    }

    private Object renewNotify(Map<String, String> p) {
        Order order = paidOrder(p, 2);
        if (!order.applied) {
            Device device = devices.get(order.deviceOrderid);
            if (device == null) {
                throw new ApiError(404, "设备不存在");
            }
            device.endtime = Math.max(now(), device.endtime) + order.days * DAY;
            device.updatedAt = now();
            order.applied = true;
            addMessage(order.openid, 1, "续费成功", device,
                    "云手机 " + device.orderid + " 续费成功，增加 " + order.days + " 天");
        }
        return null;
    }

    private Order paidOrder(Map<String, String> p, int ordertype) {
        Order order = orders.get(parseLongOrNull(p.get("orderid")));
        if (order == null || order.ordertype != ordertype) {
            throw new ApiError(404, "订单不存在");
        }
        if (!order.paid) {
            throw new ApiError(402, "订单未支付");
        }
        return order;
    }

    private Object orderList(HttpExchange ex, Map<String, String> p) {
        User user = owner(ex, p);
        List<Object> list = new ArrayList<>();
        for (Order order : orders.values()) {
            if (order.openid == user.openid) {
                list.add(orderJson(order));
            }
        }
        Collections.reverse(list); // newest first
        return page(list, p);
    }

    private Object orderDetail(HttpExchange ex, Map<String, String> p) {
        User user = owner(ex, p);
        Order order = orders.get(parseLongOrNull(p.get("id")));
        if (order == null || order.openid != user.openid) {
            throw new ApiError(404, "订单不存在");
        }
        return orderJson(order);
    }

    private static Map<String, Object> orderJson(Order o) {
        return obj("buynum", 1, "orderid", o.deviceOrderid,
                "ordersn", "CP" + SN_TIME.format(local(o.createdAt)) + o.id, "openid", o.openid,
                "created_at", String.valueOf(o.createdAt), "created_atstr", SHOW_TIME.format(local(o.createdAt)),
                "paytime", o.paid ? o.paytime : 0L, "paytypestr", "微信支付",
                "ordertypestr", o.ordertype == 1 ? "购买" : "续费", "money", String.valueOf(o.price),
                "updated_at", String.valueOf(o.updatedAt), "price", String.valueOf(o.price), "id", o.id,
                "state", o.paid ? 1 : 0, "buydays", o.days, "paytype", 1, "ordertype", o.ordertype);
    }

    private Device newDevice(Order order) {
        Device device = new Device();
        device.id = nextDeviceId++;
        device.orderid = nextDeviceOrderid++;
        device.openid = order.openid;
        device.cardtype = order.cardtype;
        device.devicetype = "gvip".equals(order.cardtype) ? 2 : 1;
        device.createdAt = now();
        device.updatedAt = device.createdAt;
        devices.put(device.orderid, device);
        order.deviceOrderid = device.orderid;
        order.updatedAt = device.createdAt;
        return device;
    }

    private Device seedPaidDevice(User user, String cardtype, int[] option) {
        Order order = newOrder(user.openid, 1, cardtype, option);
        order.paid = true;
        order.paytime = order.createdAt;
        order.applied = true;
        Device device = newDevice(order);
        device.endtime = now() + order.days * DAY;
        return device;
    }

    private Object deviceList(HttpExchange ex, Map<String, String> p) {
        User user = owner(ex, p);
        long now = now();
        List<Object> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.openid != user.openid) {
                continue;
            }
            if (d.endtime <= now + 3 * DAY && d.remindedEndtime != d.endtime) {
                d.remindedEndtime = d.endtime;
                String when = SHOW_TIME.format(local(d.endtime));
                addMessage(user.openid, 3, "云手机即将到期", d, d.endtime <= now
                        ? "您的云手机 " + d.orderid + " 已于 " + when + " 到期，请及时续费"
                        : "您的云手机 " + d.orderid + " 将于 " + when + " 到期，请及时续费");
            }
            list.add(deviceJson(d));
        }
        return pageBody(list.size(), list, 1, list.size(), 1);
    }

    private Object updateDevice(HttpExchange ex, Map<String, String> p) {
        User user = owner(ex, p);
        Device device = devices.get(parseLongOrNull(p.get("id")));
        if (device == null || device.openid != user.openid) {
            throw new ApiError(404, "设备不存在");
        }
        String name = p.get("name");
        if (name == null) {
            throw new ApiError(400, "参数错误");
        }
        device.name = name;
        device.updatedAt = now();
        return null;
    }

    private static Map<String, Object> deviceJson(Device d) {
        return obj("updated_at", String.valueOf(d.updatedAt), "orderid", String.valueOf(d.orderid),
                "openid", d.openid, "name", d.name, "endtime", d.endtime, "created_at", String.valueOf(d.createdAt),
                "id", d.id, "state", 1, "devicetype", d.devicetype);
    }

    private void addMessage(long openid, int msgtype, String title, Device device, String content) {
        Message msg = new Message();
        msg.id = nextMessageId++;
        msg.openid = openid;
        msg.msgtype = msgtype;
        msg.title = title;
        msg.content = content;
        msg.deviceid = String.valueOf(device.id);
        msg.orderid = String.valueOf(device.orderid);
        msg.createdAt = now();
        messages.add(msg);
    }

    private Object messageList(HttpExchange ex, Map<String, String> p) {
        User user = owner(ex, p);
        List<Object> list = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) { // newest first
            Message msg = messages.get(i);
            if (msg.openid == user.openid) {
                list.add(messageJson(msg));
            }
        }
        return page(list, p);
    }

    private static Map<String, Object> messageJson(Message msg) {
        return obj("updated_at", msg.createdAt, "openid", msg.openid, "created_at", String.valueOf(msg.createdAt),
                "id", msg.id, "state", 0, "title", msg.title, "deviceid", msg.deviceid, "orderid", msg.orderid,
                "content", msg.content, "msgtype", msg.msgtype);
    }

    /** One page of the list, from the page (from 1) and pagesize (at least 1) params. */
    private static Map<String, Object> page(List<Object> all, Map<String, String> p) {
        int pagesize = intParam(p, "pagesize");
        int page = intParam(p, "page");
        if (pagesize < 1 || page < 1) {
            throw new ApiError(400, "分页参数错误");
        }
        int total = all.size();
        int from = (int) Math.min((long) (page - 1) * pagesize, total);
        int to = (int) Math.min((long) from + pagesize, total);
        int totalpage = (int) (((long) total + pagesize - 1) / pagesize);
        return pageBody(total, new ArrayList<>(all.subList(from, to)), page, pagesize, totalpage);
    }

    private static Map<String, Object> pageBody(int total, List<Object> info, int page, int pagesize, int totalpage) {
        return obj("total", total, "info", info, "page", page, "pagesize", pagesize, "totalpage", totalpage);
    }

    private static int intParam(Map<String, String> p, String name) {
        try {
            return Integer.parseInt(p.getOrDefault(name, "").trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "参数错误");
        }
    }

    /** The text as a number (so "10001" and "10001.0" are equal), or null. */
    private static BigDecimal number(String text) {
        try {
            return text == null ? null : new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Long parseLongOrNull(String text) {
        try {
            return text == null ? null : Long.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static LocalDateTime local(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDateTime();
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String md5Hex(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))).toUpperCase();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        return String.format("%0" + bytes.length * 2 + "x", new BigInteger(1, bytes));
    }
}
