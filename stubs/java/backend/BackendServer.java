/*
 * Stand-in for the app's backend server: a small in-memory HTTP server on 127.0.0.1 answering
 * every API path the app calls, the chapter zip downloads and the pictures the answers name.
 * Its state is seeded from backend/seed.json and changed only by the requests it gets. Users are
 * identified by the "token" param.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class BackendServer {

    public static final int CODE_LOGIN_EXPIRED = 20003;

    public static final int CODE_REFUSED = 10001;

    private static final Pattern CHAPTER_PATH = Pattern.compile("/chapter/([^/]+)/(\\d+)\\.zip");

    private static class User {
        String userId;
        String name;
        String headImg = "";
        boolean showThirdLogin = true;
        int egold;
        int remainder;
        LocalDate remainderDay;
        LocalDate signedOn;
        final Map<String, Integer> collects = new HashMap<>();
        final Map<String, Set<String>> bought = new HashMap<>();
    }

    private HttpServer server;
    private String base;
    private JSONObject seed;
    private JSONObject books;
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, User> usersByThirdId = new HashMap<>();
    private final Set<String> usedPurchaseTokens = new HashSet<>();
    private int lastUserId = 1000;
    private volatile Map<String, String> lastStatistic;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + getPort();
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json")) {
            seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{host}", base));
        }
        books = seed.getJSONObject("books");
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The params of the last /1.gif statistic request, or null before one arrived. */
    public Map<String, String> lastStatistic() {
        return lastStatistic;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Matcher chapter = CHAPTER_PATH.matcher(path);
            if (chapter.matches()) {
                sendChapter(exchange, chapter.group(1), Integer.parseInt(chapter.group(2)));
                return;
            }
            if (path.startsWith("/pic/")) {
                sendPicture(exchange, path);
                return;
            }
            Map<String, String> params = new HashMap<>();
            readForm(exchange.getRequestURI().getRawQuery(), params);
            if ("POST".equals(exchange.getRequestMethod())) {
                readForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            }
            JSONObject reply;
            try {
                reply = answer(path, params);
            } catch (RuntimeException e) {
                reply = fail(CODE_REFUSED, "bad request: " + e);
            }
            if (reply == null) {
                send(exchange, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    /** The JSON reply for an API path, or null for an unknown path. */
    private JSONObject answer(String path, Map<String, String> params) {
        if (path.equals("/1.gif")) {
            lastStatistic = params;
            return ok(new JSONObject());
        }
        String token = params.getOrDefault("token", "");
        User user = usersByToken.get(token);
        // /User/info with no token or one it does not know signs the device in as a new guest.
        if (user == null && path.equals("/User/info")) {
            user = new User();
            user.userId = "" + (++lastUserId);
            user.name = "Guest " + user.userId;
            user.egold = seed.getIntValue("egold");
            token = newToken(user);
        }
        if (user == null) {
            return fail(CODE_LOGIN_EXPIRED, "login expired");
        }
        switch (path) {
            case "/User/info":
                return ok(userInfo(user, token));
            case "/user/third_login":
                return thirdLogin(user, token, params);
            case "/user/logout":
                usersByToken.remove(token);
                return ok(new JSONObject());
            case "/user/modify_user_name":
                if (params.getOrDefault("user_name", "").trim().isEmpty()) {
                    return fail(CODE_REFUSED, "user name is empty");
                }
                user.name = params.get("user_name");
                return ok(new JSONObject());
            case "/Essence/list":
                return ok(obj("template_list", templates()));
            case "/config/get":
                return ok(obj("sign_pop", signPop(user)));
            case "/Book/detail":
                return bookDetail(user, params);
            case "/Book/set_collect":
                book(params);
                user.collects.put(params.get("novel_id"), "1".equals(params.get("is_collect")) ? 1 : 0);
                return ok(new JSONObject());
            case "/Book/buy":
                return buy(user, params);
            case "/Book/reset_game":
                book(params);
                user.bought.remove(params.get("novel_id"));
                return ok(new JSONObject());
            case "/Adv/earn_adv_award":
                return earnAdAward(user);
            case "/pay/page":
                return ok(obj("list", obj("goods_list", seed.getJSONArray("goods"))));
            case "/check_pay/google_pay":
                return googlePay(user, params);
            default:
                return null;
        }
    }

    private String newToken(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        usersByToken.put(token, user);
        return token;
    }

    private JSONObject userInfo(User user, String token) {
        refreshDailyRemainder(user);
        JSONObject info = obj("userid", user.userId, "user_name", user.name, "headimg", user.headImg,
                "show_third_login", user.showThirdLogin, "egold", user.egold, "remainder", user.remainder);
        return obj("token", token, "userid", user.userId, "user_info", info);
    }

    /** Binds the caller's account to the third-party id, or signs in to the account already bound to it. */
    private JSONObject thirdLogin(User user, String token, Map<String, String> params) {
        String unionId = params.getOrDefault("unionid", "");
        if (unionId.isEmpty()) {
            return fail(CODE_REFUSED, "no unionid");
        }
        String thirdId = params.get("login_type") + ":" + unionId;
        User account = usersByThirdId.get(thirdId);
        if (account == null) {
            account = user;
            usersByThirdId.put(thirdId, user);
        }
        String accountToken = (account == user) ? token : newToken(account);
        account.name = params.getOrDefault("user_name", account.name);
        account.headImg = params.getOrDefault("headimgurl", account.headImg);
        account.showThirdLogin = false;
        return ok(obj("token", accountToken, "userid", account.userId));
    }

    private JSONArray templates() {
        JSONArray templates = new JSONArray();
        for (Object item : seed.getJSONArray("templates")) {
            JSONObject template = (JSONObject) ((JSONObject) item).clone();
            JSONArray ids = (JSONArray) template.remove("novel_ids");
            if (ids != null) {
                JSONArray novels = new JSONArray();
                for (Object id : ids) {
                    JSONObject book = books.getJSONObject((String) id);
                    novels.add(obj("novel_id", id, "novel_name", book.getString("name"), "pic", book.getString("pic"),
                            "schema", "tantan://detail?novel_id=" + id));
                }
                template.put("novels_list", novels);
            }
            templates.add(template);
        }
        return templates;
    }

    /** Shows the sign-in reward once per user and day, crediting it when shown. */
    private JSONObject signPop(User user) {
        LocalDate today = LocalDate.now();
        if (today.equals(user.signedOn)) {
            return obj("show", false);
        }
        JSONObject reward = seed.getJSONObject("sign_reward");
        user.signedOn = today;
        user.egold += reward.getIntValue("amount");
        return obj("show", true, "info", obj("text", reward.getString("text")));
    }

    private JSONObject bookDetail(User user, Map<String, String> params) {
        JSONObject book = book(params);
        String novelId = params.get("novel_id");
        String orderNum = params.getOrDefault("order_num", "");
        int order = orderNum.isEmpty() ? 1 : chapter(book, orderNum);
        if (!orderNum.isEmpty() && "1".equals(params.get("is_next")) && order < book.getIntValue("count")) {
            order++;
        }
        boolean bought = user.bought.getOrDefault(novelId, new HashSet<>()).contains("" + order);
        return ok(obj("novel_name", book.getString("name"), "order_num", "" + order, "count", book.getString("count"),
                "pic", book.getString("pic"), "is_done", book.getIntValue("is_done"),
                "is_collect", user.collects.getOrDefault(novelId, 0), "summary", book.getString("summary"),
                "price", book.getIntValue("price"), "pay_status", bought ? 1 : 0));
    }

    /** Charges the chapter's price once; answers show_pay when the balance is too low. */
    private JSONObject buy(User user, Map<String, String> params) {
        JSONObject book = book(params);
        String novelId = params.get("novel_id");
        int order = chapter(book, params.getOrDefault("order_num", ""));
        Set<String> bought = user.bought.computeIfAbsent(novelId, k -> new HashSet<>());
        if (!bought.contains("" + order)) {
            int price = book.getIntValue("price");
            if (user.egold < price) {
                return ok(obj("show_pay", 1));
            }
            user.egold -= price;
            bought.add("" + order);
        }
        return ok(obj("show_pay", 0, "content", base + "/chapter/" + novelId + "/" + order + ".zip",
                "update_time", book.getLongValue("update_time")));
    }

    private JSONObject earnAdAward(User user) {
        refreshDailyRemainder(user);
        if (user.remainder <= 0) {
            return fail(CODE_REFUSED, "no ad rewards left today");
        }
        JSONObject reward = seed.getJSONObject("ad_reward");
        int amount = reward.getIntValue("amount");
        user.egold += amount;
        user.remainder--;
        return ok(obj("text", String.format(reward.getString("text"), amount), "remainder", user.remainder));
    }

    /** Credits the goods named by the receipt's productId once per purchaseToken. */
    private JSONObject googlePay(User user, Map<String, String> params) {
        JSONObject receipt = JSON.parseObject(params.get("receipt"));
        String productId = receipt.getString("productId");
        String purchaseToken = receipt.getString("purchaseToken");
        for (Object item : seed.getJSONArray("goods")) {
            JSONObject goods = (JSONObject) item;
            if (goods.getString("third_pay_id").equals(productId)) {
                if (purchaseToken == null || !usedPurchaseTokens.add(purchaseToken)) {
                    return fail(CODE_REFUSED, "purchase already credited");
                }
                user.egold += goods.getIntValue("egold");
                return ok(obj("egold", user.egold));
            }
        }
        return fail(CODE_REFUSED, "unknown product " + productId);
    }

    private void refreshDailyRemainder(User user) {
        LocalDate today = LocalDate.now();
        if (!today.equals(user.remainderDay)) {
            user.remainderDay = today;
            user.remainder = seed.getJSONObject("ad_reward").getIntValue("daily");
        }
    }

    private JSONObject book(Map<String, String> params) {
        JSONObject book = books.getJSONObject(params.getOrDefault("novel_id", ""));
        if (book == null) {
            throw new IllegalArgumentException("no such book " + params.get("novel_id"));
        }
        return book;
    }

    private static int chapter(JSONObject book, String orderNum) {
        int order = Integer.parseInt(orderNum);
        if (order < 1 || order > book.getIntValue("count")) {
            throw new IllegalArgumentException("no such chapter " + orderNum);
        }
        return order;
    }

    /** A zip holding chapter.json, which names the book and chapter. */
    private void sendChapter(HttpExchange exchange, String novelId, int order) throws IOException {
        JSONObject book = books.getJSONObject(novelId);
        if (book == null || order < 1 || order > book.getIntValue("count")) {
            send(exchange, 404, "text/plain", "no such chapter".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("chapter.json"));
            zip.write(obj("novel_id", novelId, "novel_name", book.getString("name"), "order_num", "" + order)
                    .toJSONString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        send(exchange, 200, "application/zip", bytes.toByteArray());
    }

    /** A plain PNG whose colour follows from its path. */
    private void sendPicture(HttpExchange exchange, String path) throws IOException {
        BufferedImage image = new BufferedImage(240, 180, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        send(exchange, 200, "image/png", bytes.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    private static void readForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static JSONObject ok(JSONObject data) {
        return obj("code", 0, "msg", "", "data", data);
    }

    private static JSONObject fail(int code, String msg) {
        return obj("code", code, "msg", msg, "data", new JSONObject());
    }

    private static JSONObject obj(Object... keysAndValues) {
        JSONObject object = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

}
