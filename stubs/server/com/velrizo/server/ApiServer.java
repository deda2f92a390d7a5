// Stand-in for the app's own API server (which cannot be had): a small working replacement on the
// JDK's com.sun.net.httpserver with in-memory data, one endpoint per request the app's core sends.
// It listens on 127.0.0.1 only; tests and the start command point Configuration's API URL at it.
package com.velrizo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public class ApiServer {
    static final Logger LOG = Logger.getLogger("ApiServer");

    /** An answer other than 200: status and the message the client shows (often a string-resource name). */
    static class ApiError extends Exception {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    interface Endpoint {
        Object handle(Call call) throws Exception;
    }

    /** One request: its JSON body and the user its token belongs to (null when none). */
    class Call {
        final JSONObject body;
        final User user;

        Call(JSONObject body, User user) {
            this.body = body;
            this.user = user;
        }

        User me() throws ApiError {
            if (user == null) {
                throw new ApiError(401, "NotAuthorizedError");
            }
            return user;
        }

        String str(String key) {
            return body.isNull(key) ? "" : body.optString(key, "");
        }

        long num(String key) {
            return body.optLong(key, 0);
        }
    }

    static class User {
        long id;
        String username;
        String password;
        String name;
        String avatar = "";
        String createdAt;
        String updatedAt;
        String wechatOpenid;
        String wechatUnionid;
        String wechatName;
        String pushClientId;
        final Map<Integer, String> details = new LinkedHashMap<>();
        final Map<String, Integer> settings = new LinkedHashMap<>();
        final List<Long> friends = new ArrayList<>();
        /** SMS reminders left (0 until opened); the SMS switch as the app sends it: 0 on, 1 off. */
        int reminderText;
        int disableText;
        int reminderVoice;
        double latitude = 360;
        double longitude = 360;
    }

    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private String url;
    private long nextId = 1000;
    private long version = 0;

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    /** purpose:phone -> code, and the time it was issued. */
    final Map<String, String> codes = new HashMap<>();
    final Map<String, Long> codeTimes = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    /** WeChat identities this server itself issued: code -> grant, access token -> grant. */
    final Map<String, JSONObject> wechatCodes = new HashMap<>();
    final Map<String, JSONObject> wechatTokens = new HashMap<>();
    final Map<String, Long> wechatOpenids = new HashMap<>();
    final List<JSONObject> messages = new ArrayList<>();
    final List<JSONObject> logs = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, Endpoint> routes = new HashMap<>();

    public static final long CODE_LIFETIME_MILLIS = 10 * 60 * 1000L;

    final EventsApi events = new EventsApi(this);
    final SocialApi social = new SocialApi(this);
    final ActsApi acts = new ActsApi(this);

    public ApiServer() {
        registerAccountRoutes();
        events.register();
        social.register();
        acts.register();
    }

    // ---- lifecycle ----

    public synchronized String start() throws IOException {
        if (http == null) {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.createContext("/", this::serve);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "api-server");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            url = "http://127.0.0.1:" + http.getAddress().getPort();
        }
        return url;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public String getUrl() {
        return url;
    }

    // ---- test accessors ----

    /** The last SMS code sent to the phone (as written to the server log), or null. */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /** Makes the code older than its lifetime, so the next use is refused as expired. */
    public synchronized void expireCodes() {
        for (Map.Entry<String, Long> e : codeTimes.entrySet()) {
            e.setValue(e.getValue() - CODE_LIFETIME_MILLIS - 1);
        }
    }

    /** What WeChat would hand the app after the user allowed it: a code this server will accept. */
    public synchronized String issueWechatCode(String openid, String unionid, String nickname) throws JSONException {
        String code = "wx-" + token();
        wechatCodes.put(code, new JSONObject().put("openid", openid).put("unionid", unionid)
                .put("nickname", nickname).put("headimgurl", "").put("sex", 1));
        return code;
    }

    public synchronized long userId(String username) {
        User u = findUser(username);
        return u == null ? -1 : u.id;
    }

    public synchronized List<JSONObject> messagesFor(long userId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : messages) {
            if (m.optLong("receiver_id") == userId) {
                out.add(m);
            }
        }
        return out;
    }

    public synchronized List<JSONObject> getLogs() {
        return new ArrayList<>(logs);
    }

    public EventsApi events() {
        return events;
    }

    // ---- transport ----

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        byte[] out;
        String trace = "";
        String type = "application/json; charset=utf-8";
        try {
            byte[] in = readAll(exchange.getRequestBody());
            if (exchange.getRequestMethod().equals("PUT")) {
                // object storage (OSS) uploads arrive path-style: PUT /<bucket>/<object>
                synchronized (this) {
                    // Any PUT body is stored under its path without checking the request
                    // signature, unlike Aliyun OSS, which refuses unsigned writes to a private
                    // bucket.
                    files.put(path.substring(1), in);
                }
                // For a simple upload Aliyun OSS returns the content's MD5 as the ETag; this one
                // is the hex of a Java array hash, so a client cannot check the file against it.
                exchange.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(in)) + "\"");
                exchange.getResponseHeaders().set("x-oss-request-id", token());
                out = new byte[0];
            } else if (exchange.getRequestMethod().equals("GET") && files.containsKey(path.substring(1))) {
                synchronized (this) {
                    out = files.get(path.substring(1));
                }
                type = "application/octet-stream";
            } else if (path.equals("/qrcode")) {
                out = qrCode(queryParam(exchange, "text"));
                type = "image/png";
            } else if (path.equals("/agreement")) {
                out = AGREEMENT.getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if (path.startsWith("/files/")) {
                byte[] data;
                synchronized (this) {
                    data = files.get(path.substring("/files/".length()));
                }
                if (data == null) {
                    throw new ApiError(404, "请求的地址不存在");
                }
                out = data;
                type = "application/octet-stream";
            } else if (path.equals("/push/wait")) {
                out = pushWait(exchange, in).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/upload")) {
                out = upload(exchange, in).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                Endpoint endpoint = routes.get(path);
                if (endpoint == null) {
                    throw new ApiError(404, "请求的地址不存在");
                }
                String text = new String(in, StandardCharsets.UTF_8).trim();
                trace = text.length() < 400 ? text : text.substring(0, 400);
                JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                Object result;
                synchronized (this) {
                    result = endpoint.handle(new Call(body, authorize(exchange)));
                }
                out = (result == null ? "{}" : result.toString()).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.status;
            out = error(e.getMessage());
        } catch (Exception e) {
            LOG.warning("request " + path + " failed: " + e);
            status = 500;
            out = error("UnknownError");
        }
        if (Boolean.getBoolean("velrizo.server.trace")) {
            System.err.println("[api] " + exchange.getRequestMethod() + " " + path + " " + trace + " -> " + status + " " + (out.length < 300 ? new String(out, StandardCharsets.UTF_8) : out.length + " bytes"));
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] error(String message) {
        try {
            return new JSONObject().put("error", message).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return "{}".getBytes(StandardCharsets.UTF_8);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    private synchronized User authorize(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Token ")) {
            return null;
        }
        Long id = tokens.get(header.substring("Token ".length()));
        return id == null ? null : users.get(id);
    }

    private static final String AGREEMENT = "<html><head><meta charset=\"utf-8\"><title>用户协议</title></head><body>"
            + "<h3>用户协议</h3><p>使用本应用即表示你同意按本协议使用日程、消息与活动等服务，并妥善保管自己的帐号。</p>"
            + "<p>我们只为提供这些服务而保存你的资料，不会把它交给第三方。</p></body></html>";

    /** A QR code (PNG) of {@code text}: the invite cards and share codes the app shows as images. */
    static byte[] qrCode(String text) throws Exception {
        com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text == null || text.isEmpty() ? " " : text, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(matrix.getWidth(), matrix.getHeight(),
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static String queryParam(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                }
            }
        }
        return null;
    }

    /** The URL of a QR code image for {@code link}. */
    String qrUrl(String link) {
        try {
            return url + "/qrcode?text=" + java.net.URLEncoder.encode(link, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The push channel: answers as soon as there is something newer than {@code version} for the user (20 s at most). */
    private JSONObject pushWait(HttpExchange exchange, byte[] in) throws Exception {
        User user = authorize(exchange);
        if (user == null) {
            throw new ApiError(401, "NotAuthorizedError");
        }
        String text = new String(in, StandardCharsets.UTF_8).trim();
        long since = text.isEmpty() ? 0 : new JSONObject(text).optLong("version");
        long deadline = System.currentTimeMillis() + 20_000;
        while (true) {
            long latest;
            synchronized (this) {
                latest = newsVersion(user.id, since);
            }
            if (latest > since || System.currentTimeMillis() > deadline) {
                return new JSONObject().put("version", Math.max(latest, since));
            }
            // (under Robolectric Thread.sleep only moves the app's clock on, which set its timers off)
            java.util.concurrent.locks.LockSupport.parkNanos(100_000_000L);
        }
    }

    /** The newest change the user would get from a sync after {@code since}: messages, events, removals. */
    private long newsVersion(long userId, long since) throws JSONException {
        JSONObject payload = events.syncPayload(users.get(userId), since);
        boolean news = payload.getJSONArray("messages").length() > 0 || payload.getJSONArray("events").length() > 0
                || payload.getJSONArray("deleted_events").length() > 0;
        return news ? version : since;
    }

    /** Raw file upload: the body is the file, the query names it. Answers url, name, oss_key, size. */
    private JSONObject upload(HttpExchange exchange, byte[] data) throws Exception {
        User user = authorize(exchange);
        if (user == null) {
            throw new ApiError(401, "NotAuthorizedError");
        }
        String query = exchange.getRequestURI().getRawQuery();
        String name = "file";
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("name=")) {
                    name = URLDecoder.decode(pair.substring(5), "UTF-8");
                }
            }
        }
        String key;
        synchronized (this) {
            key = "u" + user.id + "/" + UUID.randomUUID() + "/" + name.replaceAll("[^A-Za-z0-9._-]", "_");
            files.put(key, data);
        }
        return new JSONObject().put("url", url + "/files/" + key).put("name", name)
                .put("oss_key", key).put("size", data.length);
    }

    // ---- shared helpers ----

    synchronized long newId() {
        return ++nextId;
    }

    synchronized long nextVersion() {
        return ++version;
    }

    long currentVersion() {
        return version;
    }

    String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    User findUser(String username) {
        for (User u : users.values()) {
            if (username != null && username.equals(u.username)) {
                return u;
            }
        }
        return null;
    }

    User user(long id) throws ApiError {
        User u = users.get(id);
        if (u == null) {
            throw new ApiError(404, "用户不存在");
        }
        return u;
    }

    /** The contact JSON the app reads (ContactEntity): the phone is detail 0. */
    JSONObject contactJson(User u) throws JSONException {
        JSONArray details = new JSONArray();
        if (u.username != null && !u.username.isEmpty()) {
            details.put(new JSONObject().put("name", 0).put("value", u.username));
        }
        return new JSONObject().put("id", u.id).put("name", u.name).put("avatar", u.avatar)
                .put("username", u.username).put("updated_at", u.updatedAt).put("type", 1).put("status", 1)
                .put("events_count", events.countFor(u.id)).put("is_local", 0).put("details", details);
    }

    JSONObject profile(User u) throws JSONException {
        JSONArray details = new JSONArray();
        for (Map.Entry<Integer, String> e : u.details.entrySet()) {
            if (e.getKey() != 1) {
                details.put(new JSONObject().put("name", e.getKey()).put("value", e.getValue()));
            }
        }
        // detail 1 is the phone: the one the account is registered or bound with
        details.put(new JSONObject().put("name", 1).put("value", isPhone(u.username) ? u.username : ""));
        JSONArray settings = new JSONArray();
        for (Map.Entry<String, Integer> e : u.settings.entrySet()) {
            settings.put(new JSONObject().put("name", e.getKey()).put("value", e.getValue()));
        }
        return new JSONObject().put("id", u.id).put("username", u.username).put("name", u.name)
                .put("avatar", u.avatar).put("wechat_name", u.wechatName == null ? "" : u.wechatName)
                .put("details", details).put("settings", settings).put("recommendations", new JSONArray())
                .put("calendar_lists", events.channelsOf(u.id)).put("created_at", u.createdAt)
                .put("events_count", events.countFor(u.id));
    }

    /** A message for {@code receiver} (MessageEntity JSON); the sender is mandatory. */
    JSONObject message(User sender, long receiver, int type, String... data) throws JSONException {
        JSONObject m = new JSONObject().put("id", newId())
                .put("sender", new JSONObject().put("id", sender.id).put("name", sender.name).put("avatar", sender.avatar))
                .put("receiver_id", receiver).put("version", nextVersion()).put("type", type).put("status", 0)
                .put("created_at", now()).put("updated_at", now());
        for (int i = 0; i < data.length; i++) {
            m.put("data" + (i + 1), data[i]);
        }
        messages.add(m);
        return m;
    }

    JSONObject findMessage(long id) {
        for (JSONObject m : messages) {
            if (m.optLong("id") == id) {
                return m;
            }
        }
        return null;
    }

    void setStatus(JSONObject m, int status) throws JSONException {
        m.put("status", status).put("version", nextVersion()).put("updated_at", now());
    }

    JSONObject login(User u) throws JSONException {
        String token = token();
        tokens.put(token, u.id);
        return new JSONObject().put("token", token).put("user", profile(u));
    }

    // ---- accounts ----

    private void checkCode(String purpose, String phone, String code) throws ApiError {
        String key = purpose + ":" + phone;
        String expected = codes.get(key);
        if (expected == null || code == null || !expected.equals(code)) {
            throw new ApiError(400, "验证码错误");
        }
        if (System.currentTimeMillis() - codeTimes.get(key) > CODE_LIFETIME_MILLIS) {
            codes.remove(key);
            throw new ApiError(400, "验证码已过期");
        }
        codes.remove(key);
    }

    private static boolean isPhone(String s) {
        return s != null && s.matches("\\+?[0-9]{5,15}");
    }

    private User newUser(String username, String password, String name) {
        User u = new User();
        u.id = newId();
        u.username = username;
        u.password = password;
        u.name = name == null || name.isEmpty() ? username : name;
        u.createdAt = now();
        u.updatedAt = u.createdAt;
        users.put(u.id, u);
        return u;
    }

    private JSONObject grant(String accessToken, String openid) throws ApiError {
        JSONObject grant = wechatTokens.get(accessToken);
        if (grant == null || (openid != null && !openid.isEmpty() && !openid.equals(grant.optString("openid")))) {
            throw new ApiError(400, "微信授权无效");
        }
        return grant;
    }

    /** Only openids that came through a WeChat code this server issued are known. */
    private void checkOpenid(String openid) throws ApiError {
        for (JSONObject g : wechatTokens.values()) {
            if (g.optString("openid").equals(openid)) {
                return;
            }
        }
        throw new ApiError(401, "微信授权无效");
    }

    private JSONObject reminderSetting(User u) throws JSONException {
        return new JSONObject().put("id", u.id).put("user_id", u.id).put("text", u.reminderText)
                .put("voice", u.reminderVoice).put("disable_send_text_message", u.disableText)
                .put("disable_send_voice_message", 0).put("free_text", 1).put("free_voice", 5);
    }

    private void registerAccountRoutes() {
        routes.put("/user/code", c -> {
            String phone = c.str("username");
            String purpose = c.str("purpose");
            if (!isPhone(phone)) {
                throw new ApiError(400, "LoginInvalidInputError");
            }
            User existing = findUser(phone);
            if (purpose.equals("signup") && existing != null) {
                throw new ApiError(400, "该手机号已注册");
            }
            if (purpose.equals("reset") && existing == null) {
                throw new ApiError(400, "用户不存在");
            }
            if (purpose.equals("change") && existing != null) {
                throw new ApiError(400, "该手机号已绑定");
            }
            String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
            codes.put(purpose + ":" + phone, code);
            codeTimes.put(purpose + ":" + phone, System.currentTimeMillis());
            lastCodes.put(phone, code);
            LOG.info("SMS " + (c.num("voice") == 1 ? "(voice) " : "") + "to " + phone + ": verify code " + code);
            return new JSONObject().put("error", 0);
        });
        routes.put("/user/code/verify", c -> {
            checkCode("signup", c.str("username"), c.str("code"));
            return new JSONObject();
        });
        routes.put("/user/signup", c -> {
            String phone = c.str("username");
            if (!isPhone(phone) || c.str("password").isEmpty()) {
                throw new ApiError(400, "LoginInvalidInputError");
            }
            if (findUser(phone) != null) {
                throw new ApiError(400, "该手机号已注册");
            }
            checkCode("signup", phone, c.str("code"));
            return login(newUser(phone, c.str("password"), c.str("name")));
        });
        routes.put("/user/login", c -> {
            User u = findUser(c.str("username"));
            if (u == null || u.password == null || !u.password.equals(c.str("password"))) {
                throw new ApiError(401, "LoginInvalidInputError");
            }
            return login(u);
        });
        routes.put("/user/logout", c -> {
            c.me();
            tokens.values().remove(c.user.id);
            return new JSONObject();
        });
        routes.put("/user/info", c -> new JSONObject().put("user",
                profile(c.me()).put("google_token", "").put("open_vpn", 0)));
        routes.put("/user/password", c -> {
            User u = c.me();
            if (!c.str("oldPassword").equals(u.password)) {
                throw new ApiError(400, "原密码错误");
            }
            if (c.str("newPassword").isEmpty()) {
                throw new ApiError(400, "LoginInvalidInputError");
            }
            u.password = c.str("newPassword");
            return new JSONObject();
        });
        routes.put("/user/password/reset", c -> {
            User u = findUser(c.str("username"));
            if (u == null) {
                throw new ApiError(400, "用户不存在");
            }
            checkCode("reset", u.username, c.str("code"));
            u.password = c.str("newPassword");
            return new JSONObject();
        });
        routes.put("/user/settings", c -> {
            User u = c.me();
            JSONObject settings = c.body.optJSONObject("settings");
            for (Iterator<String> it = settings == null ? null : settings.keys(); it != null && it.hasNext(); ) {
                String key = it.next();
                u.settings.put(key, settings.optInt(key));
            }
            return new JSONObject();
        });
        routes.put("/user/details", c -> {
            User u = c.me();
            JSONObject details = new JSONObject(c.str("details"));
            if (!details.optString("name").isEmpty()) {
                u.name = details.optString("name");
            }
            for (int i = 0; i <= 7; i++) {
                if (details.has(String.valueOf(i))) {
                    u.details.put(i, details.optString(String.valueOf(i)));
                }
            }
            u.updatedAt = now();
            return new JSONObject().put("user", profile(u));
        });
        routes.put("/user/avatar", c -> {
            User u = c.me();
            String key = c.str("oss_key");
            u.avatar = files.containsKey(key) ? url + "/files/" + key : key;
            if (!c.str("name").isEmpty()) {
                u.name = c.str("name");
            }
            u.updatedAt = now();
            return new JSONObject().put("user", profile(u));
        });
        routes.put("/user/push_client", c -> {
            c.me().pushClientId = c.str("client_id");
            return new JSONObject();
        });
        routes.put("/user/location", c -> {
            User u = c.me();
            u.latitude = c.body.optDouble("latitude", 360);
            u.longitude = c.body.optDouble("longitude", 360);
            return new JSONObject();
        });
        routes.put("/user/backend_reminder", c -> reminderSetting(c.me()));
        routes.put("/user/backend_reminder/open", c -> {
            User u = c.me();
            if (c.num("type") == 1) {
                u.reminderVoice = 1;
            } else {
                // the free SMS reminders the app offers ("领取1000条短信提醒")
                u.reminderText = 1000;
            }
            return reminderSetting(u);
        });
        routes.put("/user/backend_reminder/edit", c -> {
            User u = c.me();
            if (c.num("text") != -1) {
                u.disableText = (int) c.num("text");
            }
            if (c.num("voice") != -1) {
                u.reminderVoice = (int) c.num("voice");
            }
            return reminderSetting(u);
        });
        routes.put("/user/phone/bind", c -> {
            User u = c.me();
            String phone = c.str("phone");
            checkCode("bind", phone, c.str("code"));
            JSONObject out = new JSONObject();
            User holder = findUser(phone);
            if (isPhone(u.username)) {
                out.put("code", "BindedPhoneError");
            } else if (holder != null && holder != u) {
                // The code stays good for the unbind/rebind that follows.
                codes.put("bind:" + phone, c.str("code"));
                codeTimes.put("bind:" + phone, System.currentTimeMillis());
                out.put("code", "BindRegisteredError");
            } else {
                u.username = phone;
                out.put("code", "");
            }
            return out.put("user", profile(u));
        });
        routes.put("/user/phone/unbind", c -> {
            User u = c.me();
            String phone = c.str("phone");
            String code = c.str("code");
            checkCode("bind", phone, code);
            User holder = findUser(phone);
            if (holder != null && holder != u) {
                holder.username = "unbound-" + holder.id;
            }
            codes.put("bind:" + phone, code);
            codeTimes.put("bind:" + phone, System.currentTimeMillis());
            return new JSONObject();
        });
        routes.put("/user/phone/rebind", c -> {
            User u = c.me();
            String phone = c.str("phone");
            checkCode("bind", phone, c.str("code"));
            User holder = findUser(phone);
            if (holder != null && holder != u) {
                holder.username = "unbound-" + holder.id;
            }
            u.username = phone;
            return new JSONObject().put("code", "success").put("user", profile(u));
        });
        routes.put("/user/phone/change", c -> {
            User u = c.me();
            String phone = c.str("phone");
            checkCode("change", phone, c.str("code"));
            if (findUser(phone) != null) {
                throw new ApiError(400, "该手机号已绑定");
            }
            u.username = phone;
            return new JSONObject();
        });
        routes.put("/wechat/access_token", c -> {
            // WeChat's OAuth token exchange also requires the app's appid and secret; here only
            // the one-time code is checked, and it is removed so it cannot be used a second time.
            JSONObject grant = wechatCodes.remove(c.str("code"));
            if (grant == null) {
                throw new ApiError(400, "微信授权无效");
            }
            String accessToken = token();
            wechatTokens.put(accessToken, grant);
            return new JSONObject().put("access_token", accessToken).put("refresh_token", token())
                    .put("openid", grant.optString("openid")).put("unionid", grant.optString("unionid"))
                    .put("expires_in", 7200);
        });
        routes.put("/wechat/userinfo", c -> {
            JSONObject grant = grant(c.str("access_token"), c.str("openid"));
            return new JSONObject(grant.toString()).put("province", "").put("city", "").put("country", "")
                    .put("errcode", 0);
        });
        routes.put("/user/wechat/login", c -> {
            String openid = c.str("openid");
            checkOpenid(openid);
            Long id = wechatOpenids.get(openid);
            User u = id == null ? null : users.get(id);
            if (u == null) {
                u = newUser("wx-" + newId(), null, c.str("nickname"));
                u.wechatOpenid = openid;
                u.wechatUnionid = c.str("unionid");
                u.wechatName = c.str("nickname");
                u.avatar = c.str("headimgurl");
                wechatOpenids.put(openid, u.id);
            }
            return login(u);
        });
        routes.put("/user/wechat/bind", c -> {
            User u = c.me();
            String openid = c.str("openid");
            checkOpenid(openid);
            Long holderId = wechatOpenids.get(openid);
            if (holderId != null && holderId != u.id) {
                User holder = users.get(holderId);
                return new JSONObject().put("code", "BindRegisteredError").put("wechatUser", contactJson(holder))
                        .put("user", new JSONObject().put("events_count", events.countFor(holder.id)));
            }
            if (u.wechatOpenid != null && !u.wechatOpenid.equals(openid)) {
                return new JSONObject().put("code", "BindedError");
            }
            u.wechatOpenid = openid;
            u.wechatUnionid = c.str("unionid");
            u.wechatName = c.str("nickname");
            wechatOpenids.put(openid, u.id);
            return new JSONObject().put("code", "success").put("user", profile(u));
        });
        routes.put("/user/wechat/merge_to_this", c -> {
            User u = c.me();
            JSONObject grant = grant(c.str("access_token"), null);
            String openid = grant.optString("openid");
            Long holderId = wechatOpenids.get(openid);
            if (holderId != null && holderId != u.id) {
                users.get(holderId).wechatOpenid = null;
            }
            u.wechatOpenid = openid;
            u.wechatName = grant.optString("nickname");
            wechatOpenids.put(openid, u.id);
            return new JSONObject().put("user", profile(u));
        });
        routes.put("/user/wechat/merge_to_origin", c -> {
            User u = c.me();
            grant(c.str("access_token"), c.str("openid"));
            Long holderId = wechatOpenids.get(c.str("openid"));
            if (holderId != null && holderId != u.id && isPhone(u.username)) {
                User holder = users.get(holderId);
                String phone = u.username;
                u.username = "merged-" + u.id;
                holder.username = phone;
                holder.password = u.password;
            }
            return new JSONObject();
        });
        routes.put("/oss/upload_info", c -> {
            User u = c.me();
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            return new JSONObject().put("Expiration", iso.format(new Date(System.currentTimeMillis() + 3600_000L)))
                    .put("endpoint", url.substring("http://".length()).replace("127.0.0.1", "localhost")).put("AccessKeyId", "stand-in").put("AccessKeySecret", "stand-in")
                    .put("SecurityToken", token()).put("dir", "u" + u.id + "/").put("callbackBody", "");
        });
        for (String path : new String[]{"/google/sync", "/google/sync_calendar", "/google/sync_token", "/google/delete"}) {
            // No Google account can be linked here: nothing to sync, nothing to delete.
            routes.put(path, c -> {
                c.me();
                return new JSONObject().put("calendar_lists", new JSONArray());
            });
        }
        // The latest Android release the server offers; the app prompts only for a newer code.
        routes.put("/android/version", c -> new JSONObject().put("versionCode", 62).put("versionName", "2.8.3")
                .put("fileSize", "").put("time", "").put("updateDesc", "").put("md5", "").put("url", ""));
        routes.put("/log/launch", this::log);
        routes.put("/log/event", this::log);
        routes.put("/log/act", this::log);
    }

    private Object log(Call c) throws JSONException {
        logs.add(new JSONObject(c.body.toString()).put("user_id", c.user == null ? 0 : c.user.id));
        return new JSONObject();
    }
}
