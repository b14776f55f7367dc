package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the SDK's backend (account, real name, catalogue, wallet, gifts, coupons, orders,
 * chat, upload), and for the game's update server under /game. An HTTP server on 127.0.0.1 that
 * keeps its state in memory. It is also the billing stand-in: no order is paid unless pay(orderNo)
 * is called. Sent SMS codes are printed on its output.
 */
public class Backend {
    /** The channel and key that the shipped sy.conf holds. */
    public static final String CHANNEL_CODE = "10001";
    public static final String APP_KEY = "b3c1f0e2a9d84c7e";

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final JSONObject catalogue;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Long, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private long nextId = 1;
    private String gameVersion = "1.0.1";
    private byte[] gamePack;

    public Backend(int port) throws IOException {
        try {
            catalogue = new JSONObject(read(Backend.class.getResourceAsStream("/catalogue.json")));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        gamePack = zip(read(Backend.class.getResourceAsStream("/game/index.html")));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in at " + backend.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code sent to this mobile, as the SMS would carry it. */
    public synchronized String code(String mobile) {
        return codes.get(mobile);
    }

    /** The billing side: marks the order paid. */
    public synchronized void pay(String orderNo) throws JSONException {
        orders.get(orderNo).put("paid", true);
    }

    public synchronized JSONObject order(String orderNo) {
        return orders.get(orderNo);
    }

    /** Each request as its path and params, oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Publishes a new game pack version on the update server. */
    public synchronized void publishGame(String version, byte[] pack) {
        gameVersion = version;
        gamePack = pack;
    }

    /** A user as the server keeps it, by user code. */
    public synchronized JSONObject user(String userCode) {
        for (JSONObject u : users.values()) {
            if (u.optString("userCode").equals(userCode)) {
                return u;
            }
        }
        return null;
    }

    /** An admin's chat message to the user. */
    public synchronized void adminMessage(String userCode, String msg, Date time) {
        addMessage(user(userCode), 1, msg, time, true);
    }

    private static class Fail extends Exception {
        Fail(String message) {
            super(message);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] reply;
        String type = "application/json;charset=UTF-8";
        int status = 200;
        synchronized (this) {
            requests.add(path + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery()));
            try {
                if (path.startsWith("/game/") || path.startsWith("/files/")) {
                    type = "application/octet-stream";
                    reply = serve(path);
                    if (reply == null) {
                        status = 404;
                        reply = new byte[0];
                    }
                } else if (path.equals("/v1/file/upload")) {
                    String id = "f" + (nextId++);
                    files.put(id, body);
                    reply = ok(url() + "/files/" + id);
                } else {
                    Map<String, String> p = params(ex.getRequestURI().getRawQuery());
                    p.putAll(params(new String(body, StandardCharsets.UTF_8)));
                    if (!p.isEmpty()) {
                        requests.set(requests.size() - 1, path + "?" + p);
                    }
                    try {
                        reply = ok(api(path, p));
                    } catch (Fail f) {
                        reply = error(f.getMessage());
                    }
                }
            } catch (JSONException e) {
                reply = error("server error: " + e.getMessage());
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    private byte[] serve(String path) {
        if (path.equals("/game/version")) {
            return gameVersion.getBytes(StandardCharsets.UTF_8);
        }
        if (path.equals("/game/pack.zip")) {
            return gamePack;
        }
        return files.get(path.substring("/files/".length()));
    }

    private Object api(String path, Map<String, String> p) throws JSONException, Fail {
        switch (path) {
            case "/v1/init/":
                if (!CHANNEL_CODE.equals(p.get("channelCode")) || !APP_KEY.equals(p.get("appKey"))) {
                    throw new Fail("渠道信息错误");
                }
                return new JSONObject().put("channelCode", CHANNEL_CODE);
            case "/v1/code/sendCode": {
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(p.get("mobile"), code);
                System.out.println("SMS to " + p.get("mobile") + ": code " + code);
                return new JSONObject().put("mobile", p.get("mobile"));
            }
            case "/v2/user/login":
                return login(p.get("account"), p.get("pass"));
            case "/v2/user/mobileLogin":
                return mobileLogin(p);
            case "/v2/user/fasterGame":
                return signIn(newUser("", p.get("pass")), true);
            case "/v1/game/queryGame":
                return page(catalogue.getJSONArray("games"), p);
            case "/v1/game/queryQQConcat":
                return catalogue.getJSONArray("qqGroups");
            case "/v1/gift/queryGift":
                return page(catalogue.getJSONArray("gifts"), p);
            case "/v1/coupon/queryAllCoupon":
                return page(catalogue.getJSONArray("coupons"), p);
            case "/v1/pay/order":
                return newOrder(user(p.get("userCode")), p.get("amount"), -1);
            case "/v1/pay/wxPay":
                if (!orders.containsKey(p.get("operateNo"))) {
                    throw new Fail("订单不存在");
                }
                return url() + "/pay/wx?operateNo=" + p.get("operateNo");
            case "/v1/pay/isPay": {
                JSONObject order = orders.get(p.get("orderNo"));
                if (order == null || !order.getBoolean("paid")) {
                    throw new Fail("订单未支付");
                }
                return order;
            }
            case "/v1/pay/vip": {
                for (JSONObject order : orders.values()) {
                    if (order.getBoolean("paid") && order.getString("userCode").equals(p.get("userCode"))) {
                        return true;
                    }
                }
                return false;
            }
        }
        JSONObject user = byToken(p.get("token"));
        switch (path) {
            case "/v2/user/users": {
                JSONArray list = new JSONArray();
                for (JSONObject u : sameMobile(user)) {
                    list.put(new JSONObject().put("userId", u.getLong("userId")).put("userCode", u.getString("userCode")));
                }
                return list;
            }
            case "/v2/user/selectAccount": {
                JSONObject target = users.get(Long.parseLong(p.get("userId")));
                if (target == null || !sameMobile(user).contains(target)) {
                    throw new Fail("账号不存在");
                }
                return signIn(target, false);
            }
            case "/v2/user/bindMobile":
                checkCode(p);
                user.put("mobile", p.get("mobile")).put("pass", p.get("pass"));
                return new JSONObject().put("userCode", user.getString("userCode")).put("mobile", p.get("mobile"));
            case "/v2/user/querySMInfo":
                return new JSONObject().put("authState", user.getInt("authState"))
                        .put("name", user.getString("name")).put("idCard", user.getString("idCard"));
            case "/v2/user/submitSM":
                if (p.getOrDefault("name", "").isEmpty() || !p.getOrDefault("idCard", "").matches("\\d{17}[\\dXx]")) {
                    throw new Fail("身份信息格式错误");
                }
                user.put("name", p.get("name")).put("idCard", p.get("idCard")).put("authState", 1);
                return null;
            case "/v1/wallet/queryWallet":
                return new JSONObject().put("amount", user.getString("amount")).put("integral", user.getInt("integral"));
            case "/v1/wallet/orderWallet": {
                int couponId = Integer.parseInt(p.get("couponId"));
                if (couponId != -1 && find(user.getJSONArray("coupons"), "id", couponId) == null) {
                    throw new Fail("优惠卷不可用");
                }
                return newOrder(user, p.get("amount"), couponId);
            }
            case "/v1/gift/getGift": {
                int giftId = Integer.parseInt(p.get("giftId"));
                JSONObject gift = find(catalogue.getJSONArray("gifts"), "giftId", giftId);
                if (gift == null) {
                    throw new Fail("礼包不存在");
                }
                if (find(user.getJSONArray("gifts"), "giftId", giftId) != null) {
                    throw new Fail("您已领取过该礼包");
                }
                String cdk = randomCode(12);
                user.getJSONArray("gifts").put(new JSONObject().put("giftId", giftId).put("title", gift.getString("title"))
                        .put("content", gift.getString("content")).put("cdk", cdk));
                return cdk;
            }
            case "/v1/gift/queryUserGift":
                return page(user.getJSONArray("gifts"), p);
            case "/v1/coupon/getCoupon": {
                JSONObject coupon = find(catalogue.getJSONArray("coupons"), "id", Integer.parseInt(p.get("gameCouponId")));
                if (coupon == null) {
                    throw new Fail("优惠卷不存在");
                }
                if (user.getInt("integral") < coupon.getInt("coin")) {
                    throw new Fail("积分不足");
                }
                if (coupon.getInt("banlance") <= 0) {
                    throw new Fail("优惠卷已兑换完");
                }
                user.put("integral", user.getInt("integral") - coupon.getInt("coin"));
                coupon.put("banlance", coupon.getInt("banlance") - 1);
                long id = nextId++;
                Date now = new Date();
                user.getJSONArray("coupons").put(new JSONObject().put("id", id).put("title", coupon.getString("couponTitle"))
                        .put("condition", coupon.getString("condition")).put("content", coupon.getString("content"))
                        .put("getTime", timeFormat.format(now))
                        .put("validTime", timeFormat.format(new Date(now.getTime() + coupon.getLong("validDays") * 86400000L))));
                return id;
            }
            case "/v1/coupon/querySelfCoupon":
                return page(user.getJSONArray("coupons"), p);
            case "/v1/msg/sendMsg":
                addMessage(user, Integer.parseInt(p.get("type")), p.get("msg"), new Date(), false);
                return null;
            case "/v1/msg/queryMsg":
                return user.getJSONArray("msgs");
        }
        throw new Fail("接口不存在: " + path);
    }

    private JSONObject login(String account, String pass) throws JSONException, Fail {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject u : users.values()) {
            if (account != null && (account.equals(u.getString("userCode"))
                    || (!u.getString("mobile").isEmpty() && account.equals(u.getString("mobile"))))) {
                found.add(u);
            }
        }
        for (JSONObject u : found) {
            if (u.getString("pass").equals(pass)) {
                return signIn(u, false);
            }
        }
        throw new Fail("账号或密码错误");
    }

    private JSONObject mobileLogin(Map<String, String> p) throws JSONException, Fail {
        checkCode(p);
        String mobile = p.get("mobile");
        JSONObject first = null;
        for (JSONObject u : users.values()) {
            if (u.getString("mobile").equals(mobile)) {
                u.put("pass", p.get("pass"));
                first = first == null ? u : first;
            }
        }
        return first == null ? signIn(newUser(mobile, p.get("pass")), true) : signIn(first, false);
    }

    private void checkCode(Map<String, String> p) throws Fail {
        String code = codes.get(p.get("mobile"));
        if (code == null || !code.equals(p.get("code"))) {
            throw new Fail("验证码错误");
        }
        codes.remove(p.get("mobile"));
    }

    private JSONObject newUser(String mobile, String pass) throws JSONException {
        long id = nextId++;
        JSONObject wallet = catalogue.getJSONObject("wallet");
        JSONObject u = new JSONObject().put("userId", id).put("userCode", "sy" + (100000 + id))
                .put("mobile", mobile).put("pass", pass).put("token", "")
                .put("authState", 0).put("name", "").put("idCard", "")
                .put("amount", wallet.getString("amount")).put("integral", wallet.getInt("integral"))
                .put("gifts", new JSONArray()).put("coupons", new JSONArray()).put("msgs", new JSONArray());
        users.put(id, u);
        return u;
    }

    private JSONObject signIn(JSONObject u, boolean register) throws JSONException {
        u.put("token", randomCode(32));
        return new JSONObject().put("token", u.getString("token")).put("userCode", u.getString("userCode"))
                .put("mobile", u.getString("mobile")).put("register", register)
                .put("single", sameMobile(u).size() <= 1);
    }

    private JSONObject byToken(String token) throws JSONException, Fail {
        for (JSONObject u : users.values()) {
            if (!u.getString("token").isEmpty() && u.getString("token").equals(token)) {
                return u;
            }
        }
        throw new Fail("登录已失效，请重新登录");
    }

    private List<JSONObject> sameMobile(JSONObject user) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject u : users.values()) {
            if (u == user || (!user.getString("mobile").isEmpty() && u.getString("mobile").equals(user.getString("mobile")))) {
                list.add(u);
            }
        }
        return list;
    }

    private String newOrder(JSONObject user, String amount, int couponId) throws JSONException, Fail {
        if (user == null) {
            throw new Fail("用户不存在");
        }
        String orderNo = "NO" + System.currentTimeMillis() + (nextId++);
        orders.put(orderNo, new JSONObject().put("orderNo", orderNo).put("userCode", user.getString("userCode"))
                .put("amount", amount).put("couponId", couponId).put("paid", false));
        return orderNo;
    }

    private void addMessage(JSONObject user, int type, String msg, Date time, boolean admin) {
        try {
            JSONArray msgs = user.getJSONArray("msgs");
            msgs.put(new JSONObject().put("id", nextId++).put("msg", msg).put("sendTime", timeFormat.format(time))
                    .put("type", type).put("adminSend", admin));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject find(JSONArray array, String key, long value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getLong(key) == value) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONArray page(JSONArray all, Map<String, String> p) throws JSONException {
        int page = Integer.parseInt(p.getOrDefault("page", "1"));
        int size = Integer.parseInt(p.getOrDefault("size", "20"));
        JSONArray result = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++) {
            result.put(all.get(i));
        }
        return result;
    }

    private String randomCode(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static byte[] ok(Object data) throws JSONException {
        JSONObject reply = new JSONObject().put("code", 200).put("message", "success");
        if (data != null) {
            reply.put("data", data);
        }
        return reply.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] error(String message) {
        try {
            return new JSONObject().put("code", 500).put("message", message).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            return new String(input.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The game pack: a zip of the placeholder start page. */
    public static byte[] zip(String indexHtml) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write(indexHtml.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
