// Stand-in for the app's backend server (not the real one): a small HTTP server on the JDK's
// com.sun.net.httpserver that the core (Android.Android) talks to at R.string.backend_url. It holds the
// app config, users and their logins, VIP info and orders (a billing stand-in: orders stay unpaid), the
// search config and favourites per user, link resolution, the files it serves (with Range) and the
// latest app version. Its state lives in memory and is fresh on each start; the links and files it holds
// come from stubs/backend/links.json (read relative to the working directory).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class BackendServer {
    public static final int DEFAULT_PORT = 18080;
    public static final String LINKS_FILE = "stubs/backend/links.json";
    static final long DAY = 24 * 3600 * 1000L;
    private static final long UPDATE_SIZE = 204800;

    // Switches a test may change after start(); start() puts them back to these defaults
    public static volatile boolean adsOn;
    public static volatile int adType;
    public static volatile boolean adNeedClick;
    public static volatile boolean adTip;
    public static volatile boolean vipOn;
    public static volatile int flag;
    public static volatile int trialDays;
    public static volatile String qqKey;
    // bytes per second for each file download, 0 = no limit
    public static volatile int rateLimit;

    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private static HttpServer server;
    private static String base;
    private static JsonObject held;
    private static Map<String, Object> latest;

    // by the sign-in user id; the ids that have had their trial, kept when an account is cancelled
    static final Map<String, User> users = new ConcurrentHashMap<>();
    private static final Set<String> trialUsed = ConcurrentHashMap.newKeySet();
    // login token -> sign-in user id; tokens replaced by a newer login of the same user
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    private static final Set<String> replaced = ConcurrentHashMap.newKeySet();
    static final Map<String, Order> orders = new ConcurrentHashMap<>();
    private static int nextUserId;

    static class User {
        String uid, uuid, nickName;
        long vipUntil;
        Map<String, String> favorites = new LinkedHashMap<>();
    }

    static class Order {
        String id, userUuid, plan;
        long created;
        boolean paid;
    }

    public static synchronized void start(int port) throws IOException {
        adsOn = false;
        adType = 1;
        adNeedClick = false;
        adTip = true;
        vipOn = true;
        flag = 1;
        trialDays = 3;
        qqKey = "fqb-qq-group-2026";
        rateLimit = 256 * 1024;
        users.clear();
        trialUsed.clear();
        sessions.clear();
        replaced.clear();
        orders.clear();
        nextUserId = 10001;
        held = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(LINKS_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
        base = "http://localhost:" + port;
        setLatestVersion("1.0.0", "1.0.0", "", false, false);

        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", BackendServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /**
     * The latest version and its file. An app older than minVersion is disabled; skipToHome sends the
     * user to the app's home page instead of downloading; nowUpdate makes the update compulsory.
     */
    public static void setLatestVersion(String version, String minVersion, String msg, boolean skipToHome, boolean nowUpdate) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("version", version);
        info.put("minVersion", minVersion);
        info.put("msg", msg);
        info.put("isSkipToHomeUpdate", skipToHome);
        info.put("isNowUpdate", nowUpdate);
        latest = info;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/api/")) {
                json(exchange, api(path.substring(5), q));
            } else if (path.startsWith("/files/")) {
                file(exchange, path.substring(7).split("/"));
            } else if (path.startsWith("/avatar/")) {
                avatar(exchange, path.substring(8).replace(".png", ""));
            } else {
                page(exchange, path, q);
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, Object> api(String name, Map<String, String> q) {
        switch (name) {
            case "config":
                return ok(config());
            case "login":
                return login(q.get("accessToken"), q.get("uid"));
            case "version":
                return ok(version(q.getOrDefault("version", "0")));
            case "search/scripts":
                return ok(map("/search/list", "var ad=document.getElementById('ad');if(ad)ad.style.display='none';"));
        }
        String token = q.getOrDefault("token", "");
        User user = sessions.containsKey(token) ? users.get(sessions.get(token)) : null;
        if ("search/config".equals(name)) return ok(searchConfig(user));
        if (user == null) {
            return replaced.contains(token) ? answer(10014, "您的账号已在其他设备登录，请重新登录！", null)
                    : answer(-20000, "登录已失效，请重新登录！", null);
        }
        switch (name) {
            case "user":
                return ok(userInfo(user));
            case "logout":
                sessions.remove(token);
                return ok(null);
            case "cancel":
                users.remove(user.uid);
                sessions.values().removeIf(user.uid::equals);
                return ok(null);
            case "vip":
                return ok(vipInfo(user));
            case "order":
                return order(user, q.getOrDefault("params", ""));
            case "favorite/add":
                if (user.favorites.containsKey(q.get("name"))) return answer(-1, "该链接名称已存在！", null);
                user.favorites.put(q.get("name"), q.get("url"));
                return ok(null);
            case "favorite/delete":
                if (user.favorites.remove(q.get("name")) == null) return answer(-1, "该收藏不存在！", null);
                return ok(null);
            case "resolve":
                return resolve(q.getOrDefault("url", ""));
            case "link":
                if (vipOn && days(user) <= 0) return answer(-10016, "体验已结束，开通会员体验离线下载，在线云播功能。", null);
                if (q.getOrDefault("url", "").isEmpty()) return answer(-1, "资源尚未解析完成！", null);
                return ok(q.get("url"));
        }
        return answer(-1, "未知请求", null);
    }

    private static Map<String, Object> config() {
        return map("runAd", adsOn, "runSplash", adsOn, "adType", adsOn ? adType : 0,
                "adId", "945000001", "adSplashId", "887000001", "adAppId", "5000001",
                "adNeedClick", adNeedClick, "adTip", adTip,
                "webViewHomeUrl", base + "/search/home", "tipUrl", heldFiles("s").get(0).get("url"),
                "addTaskTip", "请输入下载链接，支持http、ftp、磁力、电驴、迅雷链接", "flag", flag, "enableVip", vipOn,
                "shareUrl", base + "/share", "shareContent", "雷电下载：磁力、电驴、迅雷链接都能下，边下边播，快来试试吧！",
                "appHomeUrl", base + "/", "vipUrl", base + "/vip", "qq", qqKey);
    }

    private static synchronized Map<String, Object> login(String accessToken, String uid) {
        if (accessToken == null || accessToken.isEmpty() || uid == null || uid.isEmpty()) {
            return answer(-1, "登录失败，请重试！", null);
        }
        User user = users.get(uid);
        if (user == null) {
            user = new User();
            user.uid = uid;
            user.uuid = String.valueOf(nextUserId++);
            user.nickName = "微信用户" + user.uuid;
            user.vipUntil = trialUsed.add(uid) ? System.currentTimeMillis() + trialDays * DAY : 0;
            users.put(uid, user);
        }
        for (Map.Entry<String, String> session : sessions.entrySet()) {
            if (session.getValue().equals(uid)) replaced.add(session.getKey());
        }
        sessions.values().removeIf(uid::equals);
        String token = hash(uid + System.nanoTime());
        sessions.put(token, uid);
        return ok(map("token", token, "user", userInfo(user)));
    }

    private static Map<String, Object> userInfo(User user) {
        return map("uuid", user.uuid, "nickName", user.nickName, "headImgUrl", base + "/avatar/" + user.uuid + ".png");
    }

    private static int days(User user) {
        long left = user.vipUntil - System.currentTimeMillis();
        return left <= 0 ? 0 : (int) ((left + DAY - 1) / DAY);
    }

    // rotation "1" asks the app to poll again: an order of the last minute is still unpaid
    private static Map<String, Object> vipInfo(User user) {
        boolean pending = false;
        for (Order order : orders.values()) {
            if (order.userUuid.equals(user.uuid) && !order.paid && System.currentTimeMillis() - order.created < 60000) pending = true;
        }
        String vipTime = user.vipUntil > 0 ? new SimpleDateFormat("yyyy-MM-dd").format(new Date(user.vipUntil)) : "";
        return map("days", days(user), "vipTime", vipTime, "rotation", pending ? "1" : "0");
    }

    private static Map<String, Object> order(User user, String params) {
        JsonElement element;
        try {
            element = JsonParser.parseString(params);
        } catch (RuntimeException e) {
            return answer(-1, "订单参数错误！", null);
        }
        String plan = element.isJsonObject() && element.getAsJsonObject().has("plan") ? element.getAsJsonObject().get("plan").getAsString() : "";
        if (!plan.equals("month") && !plan.equals("year")) return answer(-1, "套餐不存在！", null);
        Order order = new Order();
        order.id = hash(user.uuid + plan + System.nanoTime()).substring(0, 16);
        order.userUuid = user.uuid;
        order.plan = plan;
        order.created = System.currentTimeMillis();
        orders.put(order.id, order);
        return ok(map("payUrl", base + "/pay?order=" + order.id));
    }

    private static Map<String, Object> version(String appVersion) {
        String version = (String) latest.get("version");
        String fileName = "fastqingbuts-" + version + ".apk";
        boolean skipToHome = (Boolean) latest.get("isSkipToHomeUpdate");
        return map("version", version, "msg", latest.get("msg"),
                "isDisableVersion", compareVersion(appVersion, (String) latest.get("minVersion")) < 0,
                "downloadUrl", skipToHome ? base + "/" : base + "/files/update/0/" + fileName,
                "fileName", fileName, "fileSize", UPDATE_SIZE, "isSkipToHomeUpdate", skipToHome,
                "isNowUpdate", latest.get("isNowUpdate"), "header", gson.toJson(map("Accept", "application/vnd.android.package-archive")));
    }

    private static Map<String, Object> searchConfig(User user) {
        List<Map<String, Object>> links = new ArrayList<>();
        if (user != null) {
            for (Map.Entry<String, String> favorite : user.favorites.entrySet()) {
                links.add(map("linkName", favorite.getKey(), "linkUrl", favorite.getValue()));
            }
        }
        return map("A", "showFavorites(" + gson.toJson(links) + ");",
                "B", List.of("/ads/"), "C", List.of("/search/home"),
                "favorites", user == null ? List.of() : new ArrayList<>(user.favorites.keySet()), "status", 0);
    }

    // An http(s) link: one file, its name and size by HEAD. Any other link: a folder this server holds.
    private static Map<String, Object> resolve(String link) {
        String lower = link.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(link).openConnection();
                conn.setRequestMethod("HEAD");
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                int code = conn.getResponseCode();
                long size = conn.getContentLengthLong();
                conn.disconnect();
                if (code != 200) return answer(-1, "资源无法访问（" + code + "），请检查链接！", null);
                String path = new URL(link).getPath();
                String name = URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8");
                return ok(map("id", hash(link), "fileName", name, "fileSize", Math.max(size, 0), "isDir", false,
                        "expireTime", "", "url", link, "files", List.of()));
            } catch (IOException e) {
                return answer(-1, "资源无法访问，请检查链接！", null);
            }
        }
        JsonArray links = held.getAsJsonArray("links");
        for (int i = 0; i < links.size(); i++) {
            JsonObject entry = links.get(i).getAsJsonObject();
            if (!entry.get("link").getAsString().equalsIgnoreCase(link)) continue;
            List<Map<String, Object>> files = heldFiles(String.valueOf(i));
            long size = 0;
            for (Map<String, Object> file : files) size += (Long) file.get("fileSize");
            return ok(map("id", hash(entry.get("link").getAsString()), "fileName", entry.get("name").getAsString(),
                    "fileSize", size, "isDir", true,
                    "expireTime", entry.has("expireTime") ? entry.get("expireTime").getAsString() : "", "url", "", "files", files));
        }
        return answer(-1, "未找到该链接的资源，请更换链接后重试！", null);
    }

    // The files of a held link (group = its index in links.json) or the single files (group "s")
    private static List<Map<String, Object>> heldFiles(String group) {
        JsonArray files = group.equals("s") ? held.getAsJsonArray("files")
                : held.getAsJsonArray("links").get(Integer.parseInt(group)).getAsJsonObject().getAsJsonArray("files");
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            JsonObject file = files.get(i).getAsJsonObject();
            String name = file.get("name").getAsString();
            list.add(map("uuid", hash(group + "/" + i + "/" + name).substring(0, 32).toUpperCase(), "fileName", name,
                    "fileSize", file.get("size").getAsLong(), "url", base + "/files/" + group + "/" + i + "/" + encode(name)));
        }
        return list;
    }

    // /files/{group}/{index}/{name}: deterministic bytes, Range supported, at most rateLimit bytes a second
    private static void file(HttpExchange exchange, String[] parts) throws IOException {
        String name;
        long size;
        if (parts.length < 3) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        if (parts[0].equals("update")) {
            name = URLDecoder.decode(parts[2], "UTF-8");
            size = UPDATE_SIZE;
        } else {
            Map<String, Object> file = heldFiles(parts[0]).get(Integer.parseInt(parts[1]));
            name = (String) file.get("fileName");
            size = (Long) file.get("fileSize");
        }
        long start = 0;
        long end = size - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            start = Long.parseLong(bounds[0]);
            if (!bounds[1].isEmpty()) end = Math.min(end, Long.parseLong(bounds[1]));
            if (start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream");
        int status = range != null ? 206 : 200;
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(end - start + 1));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, end - start + 1);
        int seed = name.hashCode();
        byte[] buffer = new byte[8192];
        long began = System.currentTimeMillis();
        long sent = 0;
        try (OutputStream out = exchange.getResponseBody()) {
            for (long offset = start; offset <= end; ) {
                int n = (int) Math.min(buffer.length, end - offset + 1);
                for (int i = 0; i < n; i++) buffer[i] = byteAt(seed, offset + i);
                out.write(buffer, 0, n);
                offset += n;
                sent += n;
                int rate = rateLimit;
                if (rate > 0) {
                    long wait = sent * 1000 / rate - (System.currentTimeMillis() - began);
                    if (wait > 0) Thread.sleep(wait);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static byte byteAt(int seed, long offset) {
        return (byte) (seed + offset * 31 + (offset >> 8));
    }

    // A head image for the user: a plain square in a colour of its own
    private static void avatar(HttpExchange exchange, String uuid) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(Math.abs(uuid.hashCode()) % 0xFFFFFF));
        graphics.fillRect(0, 0, 96, 96);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        exchange.getResponseBody().write(png.toByteArray());
    }

    private static void page(HttpExchange exchange, String path, Map<String, String> q) throws IOException {
        String title;
        String body;
        switch (path) {
            case "/":
                title = "雷电下载";
                body = "<h1>雷电下载</h1><p>磁力、电驴、迅雷、http链接都能下，边下边播。</p>"
                        + "<p><a href=\"" + base + "/files/update/0/fastqingbuts-" + latest.get("version") + ".apk\">下载最新版 " + latest.get("version") + "</a></p>";
                break;
            case "/share":
                title = "分享雷电下载";
                body = "<h1>雷电下载</h1><p>好友邀请你使用雷电下载。</p><p><a href=\"" + base + "/\">前往官网</a></p>";
                break;
            case "/search/home":
                title = "资源搜索";
                body = "<h1>资源搜索</h1><h2>我的收藏</h2><div id=\"favorites\">暂无收藏</div><h2>热门资源</h2><ul>" + heldLinks()
                        + "</ul><p><a href=\"" + base + "/search/list\">更多资源</a></p>"
                        + "<script>function showFavorites(list){var d=document.getElementById('favorites');if(list.length==0){d.innerHTML='暂无收藏';return;}"
                        + "d.innerHTML=list.map(function(f){return '<a href=\"'+f.linkUrl+'\">'+f.linkName+'</a>';}).join(' ');}</script>";
                break;
            case "/search/list":
                title = "更多资源";
                body = "<div id=\"ad\"><a href=\"" + base + "/ads/banner\">广告</a></div><h1>更多资源</h1><ul>" + heldLinks() + "</ul>";
                break;
            case "/vip":
                title = "开通会员";
                body = "<img id=\"head\" width=\"48\" height=\"48\" src=\"" + escape(q.getOrDefault("headerUrl", "")) + "\">"
                        + "<p>会员剩余：<span id=\"days\">" + escape(q.getOrDefault("vipNum", "0")) + "</span>天，到期时间：<span id=\"time\">"
                        + escape(q.getOrDefault("vipDate", "")) + "</span></p>"
                        + "<button onclick=\"buy('month')\">月卡 ¥15</button> <button onclick=\"buy('year')\">年卡 ¥98</button>"
                        + "<script>function buy(plan){window.injectedObject.createOrder(JSON.stringify({plan:plan}));}"
                        + "function updateVipInfo(days,time,head){document.getElementById('days').innerText=days;"
                        + "document.getElementById('time').innerText=time;document.getElementById('head').src=head;}</script>";
                break;
            case "/pay":
                Order order = orders.get(q.getOrDefault("order", ""));
                title = "订单支付";
                body = order == null ? "<p>订单不存在</p>"
                        : "<h1>订单支付</h1><p>订单号：" + order.id + "</p><p>套餐：" + (order.plan.equals("year") ? "年卡 ¥98" : "月卡 ¥15")
                        + "</p><p>状态：" + (order.paid ? "已支付" : "待支付") + "</p>";
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                return;
        }
        byte[] html = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, html.length);
        exchange.getResponseBody().write(html);
    }

    private static String heldLinks() {
        StringBuilder list = new StringBuilder();
        for (Map<String, Object> file : heldFiles("s")) {
            list.append("<li><a href=\"").append(file.get("url")).append("\">").append(file.get("fileName")).append("</a></li>");
        }
        for (JsonElement element : held.getAsJsonArray("links")) {
            JsonObject entry = element.getAsJsonObject();
            list.append("<li><a href=\"").append(escape(entry.get("link").getAsString())).append("\">")
                    .append(entry.get("name").getAsString()).append("</a></li>");
        }
        return list.toString();
    }

    private static void json(HttpExchange exchange, Map<String, Object> answer) throws IOException {
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    private static Map<String, Object> ok(Object content) {
        return answer(0, "", content);
    }

    private static Map<String, Object> answer(int code, String message, Object content) {
        Map<String, Object> answer = map("Code", code, "Message", message);
        if (content != null) answer.put("Content", content);
        return answer;
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static int compareVersion(String a, String b) {
        String[] aParts = a.split("\\."), bParts = b.split("\\.");
        for (int i = 0; i < Math.max(aParts.length, bParts.length); i++) {
            int aPart = i < aParts.length ? Integer.parseInt(aParts[i]) : 0, bPart = i < bParts.length ? Integer.parseInt(bParts[i]) : 0;
            if (aPart != bPart) return Integer.compare(aPart, bPart);
        }
        return 0;
    }

    private static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
