/*
 * Stand-in for the app's back-end, which cannot be had here: the business API (/api/...), the
 * config service (/svc/...) and the H5 pages (/h5/...), all on one port of 127.0.0.1.
 * It keeps accounts, tokens, trial counts, cloud documents, orders and feedback in memory, and the
 * uploaded and generated files under a work folder (system property stubserver.work, default
 * target/stubserver-work). Configuration comes from the JSON files in the data folder (system
 * property stubserver.data, default stubs/stubserver/data); "${base}" in them becomes this
 * server's address. SMS codes are written to the log instead of being sent.
 * Payment is a billing stand-in: orders stay unpaid; only test code (src/test) may mark one paid.
 * Recognition, Word/Excel and the translation stand-in are in Ocr.java.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final int NOT_LOGGED_IN = 10000405; // the code BaseObserver treats as a lost session
    static final List<String> SOCIALS = List.of("qq", "wechat", "apple");
    private static volatile StubServer running;

    final HttpServer http;
    final String base;
    final Path data = Paths.get(System.getProperty("stubserver.data", "stubs/stubserver/data"));
    final Path work = Paths.get(System.getProperty("stubserver.work", "target/stubserver-work"));
    final Ocr ocr = new Ocr(this);
    private final SecureRandom random = new SecureRandom();
    final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();          // token -> user id
    private final Map<String, String[]> codes = new HashMap<>();         // mobile -> {code, expiry ms}
    private final Map<String, String> sessions = new HashMap<>();        // sessionId -> user id
    private final Map<String, JsonObject> pendingSocial = new HashMap<>(); // socialUnionId -> social login
    private final Map<String, Integer> trials = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> docs = new HashMap<>(); // user id -> request_id -> doc
    final Map<String, Order> orders = new LinkedHashMap<>();
    private final Set<String> usedExchangeCodes = new HashSet<>();
    final Map<String, String> issuedExchangeCodes = new HashMap<>(); // filled by test code only
    private final Map<String, Map<String, String>> lastFields = new HashMap<>(); // path -> body fields of its latest request
    private int nextUser = 10001, nextFile = 1;

    static final class User {
        String id = "", mobile = "", name = "", avatar = "", birthday, createdAt = "";
        String reviewName, reviewAvatar; // changes held for review until their *At time, then published
        long reviewNameAt, reviewAvatarAt;
        int sex, vipMonths;
        long storage;
        LocalDate vipUntil;
        final Map<String, String[]> socials = new HashMap<>(); // type -> {uid, name}

        boolean vip() { return vipUntil != null && !vipUntil.isBefore(LocalDate.now()); }
    }

    static final class Order {
        String no, userId, packageId, amount, channel;
        int months;
        boolean paid;
    }

    /** A refusal: the reply carries this code and message and an empty data object. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
        Fail(String msg) { this(1, msg); }
    }

    record Part(String name, String filename, byte[] bytes) {}

    /** One parsed request: path, query, body fields (form, multipart text or JSON) and files. */
    final class Req {
        String path, token, device;
        final Map<String, String> q = new HashMap<>(), p = new HashMap<>();
        final List<Part> files = new ArrayList<>();
        JsonObject json = new JsonObject();

        String q(String k) { return q.getOrDefault(k, ""); }
        String p(String k) { return p.getOrDefault(k, ""); }
        User user() {
            User u = token == null ? null : users.get(tokens.get(token));
            if (u == null) throw new Fail(NOT_LOGGED_IN, "登录已失效，请重新登录");
            return u;
        }
        User userOrNull() { return token == null ? null : users.get(tokens.get(token)); }
        Part file(String name) {
            for (Part f : files) if (f.name.equals(name)) return f;
            throw new Fail("请上传文件");
        }
        List<String> ids() {
            List<String> out = new ArrayList<>();
            if (json.has("request_ids")) json.getAsJsonArray("request_ids").forEach(e -> out.add(e.getAsString()));
            return out;
        }
    }

    private StubServer(int port) throws IOException {
        base = "http://127.0.0.1:" + port + "/";
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1:port; stop() ends it. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        if (!Files.isDirectory(s.data)) throw new IOException("no data folder " + s.data.toAbsolutePath() + " (run from the project root or set -Dstubserver.data)");
        Files.createDirectories(s.work);
        s.http.start();
        running = s;
        log("listening on " + s.base + ", data " + s.data.toAbsolutePath() + ", work " + s.work.toAbsolutePath());
        return s;
    }

    public void stop() {
        http.stop(0);
        if (running == this) running = null;
    }

    /** Test hook: the unused SMS code last sent to this mobile by the running server, or null. */
    public static String lastCode(String mobile) {
        StubServer s = running;
        if (s == null) return null;
        synchronized (s) {
            String[] c = s.codes.get(mobile);
            return c == null ? null : c[0];
        }
    }

    /** Test hook: the body fields (files left out) of the latest request to this path, or null if none came. */
    public synchronized Map<String, String> lastFields(String path) {
        return lastFields.get(path);
    }

    /** Test hook: the number of the latest order, or null. */
    public synchronized String lastOrder() {
        String no = null;
        for (String k : orders.keySet()) no = k;
        return no;
    }

    /** Test hook: an order as "channel package amount paid|unpaid", or null. */
    public synchronized String orderInfo(String orderNo) {
        Order o = orders.get(orderNo);
        return o == null ? null : o.channel + " " + o.packageId + " " + o.amount + " " + (o.paid ? "paid" : "unpaid");
    }

    void grant(Order o, User u) {
        o.paid = true;
        u.vipUntil = (u.vip() ? u.vipUntil : LocalDate.now()).plusMonths(o.months);
        u.vipMonths = o.months;
        log("order " + o.no + " paid, user " + u.id + " VIP until " + u.vipUntil);
    }

    public static void main(String[] args) throws Exception {
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(Paths.get("src/main/assets/config.properties"))) {
            p.load(in);
        }
        start(URI.create(p.getProperty("api.base.url")).getPort());
        Thread.currentThread().join();
    }

    static void log(String s) { System.out.println("[stubserver] " + s); }

    // ---------------------------------------------------------------- HTTP plumbing

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/h5/")) { serveFile(ex, data.resolve("h5"), path.substring(4)); return; }
            if (path.startsWith("/files/")) { serveFile(ex, work, path.substring(7)); return; }
            if (path.startsWith("/img/")) { send(ex, 200, placeholder(path), "image/png"); return; }
            Req r = parse(ex, path);
            lastFields.put(path, r.p);
            int code = 0;
            String msg = "成功";
            Object out;
            try {
                out = route(r);
            } catch (Fail f) {
                code = f.code;
                msg = f.getMessage();
                out = new JsonObject();
                log(path + " refused: " + code + " " + msg);
            }
            if (out == null) { send(ex, 404, "{\"code\":404,\"msg\":\"not found\"}".getBytes(UTF_8), "application/json"); return; }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("code", code);
            reply.put("msg", msg);
            reply.put("data", out);
            send(ex, 200, GSON.toJson(reply).getBytes(UTF_8), "application/json; charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, ("{\"code\":500,\"msg\":\"" + e + "\"}").getBytes(UTF_8), "application/json");
        }
    }

    private Req parse(HttpExchange ex, String path) throws IOException {
        Req r = new Req();
        r.path = path;
        form(ex.getRequestURI().getRawQuery(), r.q);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        r.token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : ex.getRequestHeaders().getFirst("token");
        if (r.token != null && r.token.isBlank()) r.token = null;
        String device = ex.getRequestHeaders().getFirst("deviceId");
        r.device = device != null ? device : r.token != null ? r.token : "anonymous";
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            for (Part part : multipart(body, boundary)) {
                if (part.filename == null) r.p.put(part.name, new String(part.bytes, UTF_8));
                else r.files.add(part);
            }
        } else if (type.contains("json") && body.length > 0) {
            JsonElement e = JsonParser.parseString(new String(body, UTF_8));
            if (e.isJsonObject()) r.json = e.getAsJsonObject();
            r.json.entrySet().forEach(en -> { if (en.getValue().isJsonPrimitive()) r.p.put(en.getKey(), en.getValue().getAsString()); });
        } else {
            form(new String(body, UTF_8), r.p);
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) into.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    private static List<Part> multipart(byte[] body, String boundary) {
        byte[] sep = ("--" + boundary).getBytes(ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int i = indexOf(body, sep, 0);
        while (i >= 0) {
            int start = i + sep.length + 2; // past the boundary and its CRLF ("--" ends the body)
            int next = indexOf(body, sep, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, UTF_8);
            parts.add(new Part(attr(head, "name"), attr(head, "filename"), Arrays.copyOfRange(body, headEnd + 4, next - 2)));
            i = next;
        }
        return parts;
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int status, byte[] b, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    private void serveFile(HttpExchange ex, Path root, String rel) throws IOException {
        Path f = root.resolve(URLDecoder.decode(rel, UTF_8)).normalize();
        if (!f.startsWith(root.normalize()) || !Files.isRegularFile(f)) { send(ex, 404, new byte[0], "text/plain"); return; }
        String type = Files.probeContentType(f);
        if (rel.endsWith(".html")) type = "text/html; charset=utf-8";
        send(ex, 200, Files.readAllBytes(f), type == null ? "application/octet-stream" : type);
    }

    /** A plain one-colour square, its colour taken from the name, for the icons and pictures in the data. */
    private static byte[] placeholder(String name) throws IOException {
        BufferedImage im = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int c = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.55f, 0.85f);
        for (int x = 0; x < 96; x++) for (int y = 0; y < 96; y++) im.setRGB(x, y, c);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }

    /** Reads data/NAME.json afresh, with ${base} replaced by this server's address. */
    JsonObject dataFile(String name) {
        try {
            String s = Files.readString(data.resolve(name + ".json")).replace("${base}", base);
            return JsonParser.parseString(s).getAsJsonObject();
        } catch (IOException e) {
            throw new Fail(500, "data file " + name + ".json: " + e.getMessage());
        }
    }

    /** Stores an upload under work/dir and returns its path relative to the work folder. */
    Path store(String dir, String name, byte[] bytes) throws IOException {
        Path d = work.resolve(dir);
        Files.createDirectories(d);
        String safe = name == null ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_");
        Path f = d.resolve(nextFile() + "-" + safe);
        Files.write(f, bytes);
        return work.relativize(f);
    }

    synchronized int nextFile() { return nextFile++; }

    String url(Path rel) { return base + "files/" + rel.toString().replace('\\', '/'); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }

    // ---------------------------------------------------------------- routes

    private Object route(Req r) throws Exception {
        String path = r.path;
        String[] s = path.substring(1).split("/");
        String last = s[s.length - 1];
        switch (path) {
            case "/api/msg/send": return sendCode(r.p("mobile"));
            case "/api/msg/send/me": sendCode(r.user().mobile); return map("success", true);
            case "/api/auth/mobile": return loginByMobile(r);
            case "/api/auth/oauth/mobile/android": {
                String mobile = str(dataFile("settings").getAsJsonObject("carrierTokens"), r.p("token"));
                if (mobile.isEmpty()) throw new Fail("一键登录失败，请使用验证码登录");
                User u = byMobile(mobile);
                return login(u == null ? newUser(mobile) : u, u == null);
            }
            case "/api/auth/social": return loginBySocial(r);
            case "/api/auth/me": return map("user", bean(r.user()));
            case "/api/auth/info": {
                User u = r.user();
                Map<String, Object> so = new LinkedHashMap<>();
                for (String t : SOCIALS) so.put(t, u.socials.containsKey(t) ? u.socials.get(t)[1] : "");
                return map("mobile", u.mobile, "socialites", so);
            }
            case "/api/user/name": {
                User u = r.user();
                String name = r.p("name").trim();
                int n = name.codePointCount(0, name.length());
                if (n < 2 || n > 10) throw new Fail("昵称为2-10个字符");
                u.reviewName = name;
                u.reviewNameAt = reviewEnd();
                return map("name", name);
            }
            case "/api/user/sex_birthday": return sexBirthday(r);
            case "/api/user/avatar": {
                User u = r.user();
                Part f = r.file("file");
                u.reviewAvatar = url(store("avatar", u.id + "-" + f.filename, f.bytes));
                u.reviewAvatarAt = reviewEnd();
                return map("avatar", u.reviewAvatar);
            }
            case "/api/socialite/bind/social": return bindSocial(r.user(), r.json);
            case "/api/socialite/verify/old/mobile": {
                User u = r.user();
                checkCode(u.mobile, r.p("code"));
                String sid = UUID.randomUUID().toString();
                sessions.put(sid, u.id);
                return map("sessionId", sid);
            }
            case "/api/socialite/change/mobile": return changeMobile(r);
            case "/api/auth/check/cancellation": {
                User u = r.user();
                JsonObject custom = dataFile("settings").getAsJsonObject("custom");
                List<String> errors = cancelErrors(u);
                return map("success", errors.isEmpty(), "errorMsgs", errors, "qq", str(custom, "qq"), "qqKey", str(custom, "qqKey"));
            }
            case "/api/auth/cancellation": return cancel(r.user());
            case "/api/ocr/generalBasic": return map("ocr", lines(ocr.recognise(r, Ocr.tesseractLang(r.p("languageType")), false)));
            case "/api/ocr/generalHandwriting": return map("ocr", lines(ocr.recognise(r, Ocr.DEFAULT_LANG, false)));
            case "/api/ocr/word": return ocr.office(r, true);
            case "/api/ocr/excel": return ocr.office(r, false);
            case "/api/translate/text": return ocr.translateText(r);
            case "/api/translate/image": return ocr.translateImage(r);
            case "/api/cloud_storage/upload_file": {
                User u = r.user();
                Part f = r.file("file");
                Path rel = store("cloud/" + u.id, f.filename, f.bytes);
                u.storage += f.bytes.length;
                return map("path", url(rel), "id", Integer.parseInt(rel.getFileName().toString().split("-")[0]));
            }
            case "/api/cloud_storage/sync": {
                Map<String, JsonObject> mine = docs(r.user());
                JsonArray res = r.json.has("resources") ? r.json.getAsJsonArray("resources") : new JsonArray();
                for (JsonElement e : res) {
                    String id = str(e.getAsJsonObject(), "request_id");
                    if (id.isEmpty()) throw new Fail("request_id 不能为空");
                    mine.put(id, e.getAsJsonObject());
                }
                return map("count", String.valueOf(res.size()));
            }
            case "/api/cloud_storage/list": return cloudList(r, false);
            case "/api/cloud_storage/trashed": return cloudList(r, true);
            case "/api/cloud_storage/destory": return cloudMark(r, true);
            case "/api/cloud_storage/restore": return cloudMark(r, false);
            case "/api/cloud_storage/truncate": {
                Map<String, JsonObject> mine = docs(r.user());
                int n = 0;
                for (String id : r.ids()) if (mine.remove(id) != null) n++;
                if (n == 0) throw new Fail("文件不存在");
                return map("count", String.valueOf(n));
            }
            case "/api/cloud_storage/update": {
                JsonObject doc = docs(r.user()).get(r.p("request_id"));
                if (doc == null) throw new Fail("文件不存在");
                if (r.p("title").isBlank()) throw new Fail("名称不能为空");
                doc.addProperty("title", r.p("title"));
                doc.addProperty("title_pinyin", r.p("title_pinyin"));
                return map("request_id", r.p("request_id"));
            }
            case "/api/feedback/app": return feedback(r);
            case "/api/feedback/usual": return dataFile("problems").get("problems");
            case "/api/custom": return dataFile("settings").get("custom");
            case "/api/popup_window": {
                JsonObject pop = dataFile("popups").getAsJsonObject("positions").getAsJsonObject(r.q("position"));
                return pop == null ? new JsonObject() : pop;
            }
            case "/api/popup_window/authority_pop_times": return map("pop_times", dataFile("popups").get("pop_times"));
            case "/api/pay/packages/android": return meals(r.q("packageType"));
            case "/api/pay/packages/lottery": return map("result", lottery(dataFile("vip")));
            case "/api/pay/order/alipay": return order(r, "alipay");
            case "/api/pay/order/wechat": return order(r, "wechat");
            case "/api/pay/wechat/contract": return order(r, "contract");
            case "/api/spread/exchange": return exchange(r);
            default: break;
        }
        if (path.startsWith("/api/socialite/unbind/")) {
            User u = r.user();
            if (u.socials.remove(last) == null) throw new Fail("尚未绑定该账号");
            return map("success", true);
        }
        if (path.startsWith("/api/ocr/check_trial/")) return trial(r, last, false);
        if (path.startsWith("/api/ocr/deduction_trial/")) return trial(r, last, true);
        if (path.startsWith("/svc/tab_position/home/")) return map("result", dataFile("tabs").get("home"));
        if (path.startsWith("/svc/tab_position/apps/")) {
            JsonElement list = dataFile("tabs").getAsJsonObject("positions").get(last);
            return map("result", list == null ? new JsonArray() : list);
        }
        if (path.startsWith("/svc/tab_position/tabpos_apps/")) {
            JsonObject positions = dataFile("tabs").getAsJsonObject("positions");
            Map<String, Object> result = new LinkedHashMap<>();
            if (r.json.has("tabPosJson")) for (JsonElement e : r.json.getAsJsonArray("tabPosJson"))
                if (positions.has(e.getAsString())) result.put(e.getAsString(), positions.get(e.getAsString()));
            return map("result", result);
        }
        if (path.startsWith("/svc/vip/content/")) return vipContent(r.q("channel"));
        if (path.startsWith("/svc/package/")) return map("result", pkg(dataFile("vip"), last));
        if (path.startsWith("/svc/audit/modules/")) {
            JsonObject modules = dataFile("settings").getAsJsonObject("auditModules");
            return map("result", modules.has(r.q("code")) ? modules.get(r.q("code")) : modules.get("*"));
        }
        if (path.startsWith("/svc/privacy_version/")) {
            int version = dataFile("settings").get("privacyVersion").getAsInt();
            int asked = r.q("version").matches("\\d+") ? Integer.parseInt(r.q("version")) : 0;
            return map("privacy", map("version", version, "show", version > asked));
        }
        if (path.startsWith("/svc/check/upgrade/")) {
            JsonObject up = dataFile("settings").getAsJsonObject("upgrade");
            return map("result", compareVersions(str(up, "version"), r.q("code")) > 0 ? up : null);
        }
        return null;
    }

    private static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static List<Map<String, Object>> lines(List<String> lines) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String l : lines) out.add(map("text", l));
        return out;
    }

    static int compareVersions(String a, String b) {
        Matcher x = Pattern.compile("\\d+").matcher(a), y = Pattern.compile("\\d+").matcher(b);
        while (true) {
            boolean hx = x.find(), hy = y.find();
            if (!hx && !hy) return 0;
            int c = Long.compare(hx ? Long.parseLong(x.group()) : 0, hy ? Long.parseLong(y.group()) : 0);
            if (c != 0) return c;
        }
    }

    // ---------------------------------------------------------------- accounts

    private Object sendCode(String mobile) {
        if (!mobile.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis() + 5 * 60_000)});
        log("SMS to " + mobile + ": code " + code);
        return new JsonObject();
    }

    private void checkCode(String mobile, String code) {
        String[] c = codes.get(mobile);
        if (c == null || !c[0].equals(code) || System.currentTimeMillis() > Long.parseLong(c[1])) throw new Fail("验证码错误或已过期");
        codes.remove(mobile);
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    private User newUser(String mobile) {
        User u = new User();
        u.id = String.valueOf(nextUser++);
        u.mobile = mobile;
        u.name = "用户" + mobile.substring(mobile.length() - 4);
        u.createdAt = now();
        users.put(u.id, u);
        log("new user " + u.id + " (" + mobile + ")");
        return u;
    }

    private Map<String, Object> login(User u, boolean isNew) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return map("token", token, "user", bean(u), "isNewUser", isNew, "socialUnionId", "");
    }

    /** When a name or avatar change sent now is published: settings.json reviewSeconds later. */
    private long reviewEnd() {
        return System.currentTimeMillis() + 1000L * dataFile("settings").get("reviewSeconds").getAsInt();
    }

    /** Publishes the reviewed changes and lists those still in review as "green" {name|avatar: {text}}. */
    private Map<String, Object> green(User u) {
        long now = System.currentTimeMillis();
        if (u.reviewName != null && now >= u.reviewNameAt) { u.name = u.reviewName; u.reviewName = null; }
        if (u.reviewAvatar != null && now >= u.reviewAvatarAt) { u.avatar = u.reviewAvatar; u.reviewAvatar = null; }
        Map<String, Object> green = new LinkedHashMap<>();
        if (u.reviewName != null) green.put("name", map("text", u.reviewName));
        if (u.reviewAvatar != null) green.put("avatar", map("text", u.reviewAvatar));
        return green;
    }

    private Map<String, Object> bean(User u) {
        JsonObject settings = dataFile("settings");
        Map<String, Object> green = green(u);
        return map("userId", u.id, "avatar", u.avatar, "name", u.name, "mobile", u.mobile, "createdAt", u.createdAt,
                "birthday", u.birthday, "sex", u.sex, "isVip", u.vip(), "mobileCompleted", !u.mobile.isEmpty(),
                "vipTypeLabel", !u.vip() ? "" : u.vipMonths >= 12 ? "2" : "1",
                "storage", map("current", String.format("%.2fM", u.storage / 1048576.0), "max", str(settings, "storageMax")),
                "powers", map("showExchangeCode", settings.get("showExchangeCode").getAsBoolean()),
                "green", green, "expiredAt", u.vip() ? u.vipUntil.toString() : "");
    }

    private Object loginByMobile(Req r) {
        String mobile = r.p("mobile"), unionId = r.p("socialUnionId");
        checkCode(mobile, r.p("code"));
        User u = byMobile(mobile);
        boolean isNew = u == null;
        if (isNew) u = newUser(mobile);
        if (!unionId.isEmpty()) {
            JsonObject social = pendingSocial.remove(unionId);
            if (social == null) throw new Fail("绑定已失效，请重新登录");
            bindSocial(u, social);
        }
        return login(u, isNew);
    }

    private User bySocial(String type, String uid) {
        for (User u : users.values()) if (u.socials.containsKey(type) && u.socials.get(type)[0].equals(uid)) return u;
        return null;
    }

    private Object loginBySocial(Req r) {
        String type = r.p("socialType"), uid = r.p("uid");
        if (!SOCIALS.contains(type) || uid.isEmpty()) throw new Fail("第三方登录信息不完整");
        User u = bySocial(type, uid);
        if (u != null) return login(u, false);
        // No account yet: the app binds a phone first and sends this id back with the SMS login.
        String unionId = UUID.randomUUID().toString();
        pendingSocial.put(unionId, r.json);
        User guest = new User();
        guest.name = r.p("name");
        guest.avatar = r.p("iconurl");
        return map("token", "", "user", bean(guest), "isNewUser", true, "socialUnionId", unionId);
    }

    private Object bindSocial(User u, JsonObject social) {
        String type = str(social, "socialType"), uid = str(social, "uid");
        if (!SOCIALS.contains(type) || uid.isEmpty()) throw new Fail("第三方账号信息不完整");
        User owner = bySocial(type, uid);
        if (owner != null && owner != u) throw new Fail("该账号已绑定其他用户");
        u.socials.put(type, new String[]{uid, str(social, "name").isEmpty() ? uid : str(social, "name")});
        return map("success", true);
    }

    private Object sexBirthday(Req r) {
        User u = r.user();
        if (r.p.containsKey("sex")) {
            if (!r.p("sex").matches("[0-2](\\.0)?")) throw new Fail("性别无效");
            u.sex = r.p("sex").charAt(0) - '0';
        }
        if (r.p.containsKey("birthday")) {
            LocalDate d;
            try { d = LocalDate.parse(r.p("birthday")); } catch (Exception e) { throw new Fail("生日格式无效"); }
            if (d.isAfter(LocalDate.now())) throw new Fail("生日不能晚于今天");
            u.birthday = d.toString();
        }
        return map("sex", u.sex, "birthday", u.birthday);
    }

    private Object changeMobile(Req r) {
        User u = r.user();
        String mobile = r.p("mobile");
        if (!u.id.equals(sessions.get(r.p("sessionId")))) throw new Fail("验证已失效，请重新验证原手机号");
        if (!mobile.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
        if (byMobile(mobile) != null) throw new Fail("该手机号已被使用");
        checkCode(mobile, r.p("code"));
        sessions.remove(r.p("sessionId"));
        u.mobile = mobile;
        return map("success", true);
    }

    private static List<String> cancelErrors(User u) {
        List<String> errors = new ArrayList<>();
        if (u.vip()) errors.add("会员权益尚未到期");
        return errors;
    }

    private Object cancel(User u) throws IOException {
        List<String> errors = cancelErrors(u);
        if (!errors.isEmpty()) throw new Fail(errors.get(0));
        users.remove(u.id);
        tokens.values().removeIf(u.id::equals);
        docs.remove(u.id);
        Path dir = work.resolve("cloud/" + u.id);
        if (Files.isDirectory(dir)) try (var walk = Files.walk(dir)) {
            for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
        log("user " + u.id + " cancelled");
        return map("success", true);
    }

    // ---------------------------------------------------------------- trial counts

    private Object trial(Req r, String module, boolean deduct) {
        JsonObject counts = dataFile("settings").getAsJsonObject("trialCounts");
        if (!counts.has(module)) throw new Fail("未知功能");
        int start = counts.get(module).getAsInt();
        User u = r.userOrNull();
        if (u != null && u.vip()) return map("result", map("vip", true, "count", start));
        String key = (u != null ? "user " + u.id : "device " + r.device) + "|" + module + "|" + LocalDate.now();
        int count = trials.getOrDefault(key, start);
        if (deduct) {
            if (count <= 0) throw new Fail("今日试用次数已用完");
            trials.put(key, --count);
        }
        return map("result", map("vip", false, "count", count));
    }

    // ---------------------------------------------------------------- cloud storage

    private Map<String, JsonObject> docs(User u) { return docs.computeIfAbsent(u.id, k -> new LinkedHashMap<>()); }

    private Object cloudList(Req r, boolean trashed) {
        String field = switch (r.q("sortField")) {
            case "client_create_time" -> "create_time";
            case "title_pinyin" -> "title_pinyin";
            default -> "update_time";
        };
        String resType = r.q("resType");
        Comparator<JsonObject> order = Comparator.comparing(o -> str(o, field),
                field.equals("title_pinyin") ? Comparator.<String>naturalOrder() : Comparator.comparingLong(Long::parseLong));
        if (!r.q("sortType").equals("asc")) order = order.reversed();
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject o : docs(r.user()).values()) {
            if (o.has("is_deleted") && o.get("is_deleted").getAsBoolean() != trashed) continue;
            if (!o.has("is_deleted") && trashed) continue;
            if (resType.isEmpty() || resType.equals("10000") || resType.equals(str(o, "res_type"))) all.add(o);
        }
        all.replaceAll(o -> { if (!o.has(field)) o.addProperty(field, field.equals("title_pinyin") ? "" : "0"); return o; });
        all.sort(order);
        int page = Math.max(1, r.q("page").isEmpty() ? 1 : Integer.parseInt(r.q("page")));
        int size = r.q("pageSize").isEmpty() ? 10 : Math.max(1, Integer.parseInt(r.q("pageSize")));
        int from = Math.min(all.size(), (page - 1) * size);
        return map("result", all.subList(from, Math.min(all.size(), from + size)));
    }

    private Object cloudMark(Req r, boolean deleted) {
        Map<String, JsonObject> mine = docs(r.user());
        int n = 0;
        for (String id : r.ids()) {
            JsonObject o = mine.get(id);
            if (o != null) { o.addProperty("is_deleted", deleted); n++; }
        }
        if (n == 0) throw new Fail("文件不存在");
        return map("count", String.valueOf(n));
    }

    // ---------------------------------------------------------------- feedback

    private Object feedback(Req r) throws IOException {
        User u = r.user();
        if (r.p("content").isBlank()) throw new Fail("请填写反馈内容");
        String dir = "feedback/" + nextFile();
        Map<String, Object> record = new LinkedHashMap<>(r.p);
        record.put("userId", u.id);
        record.put("time", now());
        List<String> images = new ArrayList<>();
        for (Part f : r.files) images.add(store(dir, f.filename, f.bytes).getFileName().toString());
        record.put("images", images);
        Files.writeString(work.resolve(dir).resolve("feedback.json"), GSON.toJson(record));
        log("feedback stored in " + work.resolve(dir));
        return new JsonObject();
    }

    // ---------------------------------------------------------------- VIP content, packages, payment

    private static JsonElement pkg(JsonObject vip, String id) {
        JsonElement p = vip.getAsJsonObject("packages").get(id);
        if (p == null) throw new Fail("套餐不存在");
        return p;
    }

    private static JsonArray pkgs(JsonObject vip, JsonElement ids) {
        JsonArray out = new JsonArray();
        if (ids != null) for (JsonElement id : ids.getAsJsonArray()) out.add(pkg(vip, id.getAsString()));
        return out;
    }

    private Object vipContent(String channel) {
        JsonObject vip = dataFile("vip"), content = vip.getAsJsonObject("content");
        JsonObject c = content.has(channel) ? content.getAsJsonObject(channel) : content.getAsJsonObject("default");
        c = c.deepCopy();
        JsonObject v = c.getAsJsonObject("vip");
        if (v != null) {
            v.add("packages", pkgs(vip, v.get("packages")));
            v.add("notVipPackages", pkgs(vip, v.get("notVipPackages")));
            if (v.has("topPackages")) v.add("topPackages", pkg(vip, v.get("topPackages").getAsString()));
        }
        return c;
    }

    /** Lottery coupons per package id, each with its package filled in. */
    private static JsonObject lottery(JsonObject vip) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : vip.getAsJsonObject("lottery").entrySet()) {
            JsonArray prizes = new JsonArray();
            for (JsonElement p : e.getValue().getAsJsonArray()) {
                JsonObject prize = p.getAsJsonObject().deepCopy();
                prize.add("prizePackage", pkg(vip, e.getKey()));
                prizes.add(prize);
            }
            out.add(e.getKey(), prizes);
        }
        return out;
    }

    private Object meals(String packageType) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : dataFile("vip").getAsJsonObject("packages").entrySet()) {
            JsonObject p = e.getValue().getAsJsonObject();
            if (!packageType.isEmpty() && !packageType.equals(str(p, "packageType"))) continue;
            out.add(map("id", str(p, "id"), "title", str(p, "title"), "money", str(p, "money"), "tip", str(p, "tip"),
                    "showLabel", str(p, "moneyLabel"), "packageType", str(p, "packageType"), "iosProductId", str(p, "iosProductId"),
                    "description", str(p, "intro"), "isSelect", false));
        }
        return out;
    }

    private Order newOrder(User u, JsonObject vip, String packageId, String prizeId, String channel) {
        JsonObject p = pkg(vip, packageId).getAsJsonObject();
        double money = Double.parseDouble(str(p, "money")), discount = 0;
        if (!prizeId.isEmpty()) {
            JsonObject prize = null;
            JsonArray prizes = lottery(vip).getAsJsonArray(packageId);
            if (prizes != null) for (JsonElement e : prizes) if (str(e.getAsJsonObject(), "prizeId").equals(prizeId)) prize = e.getAsJsonObject();
            if (prize == null) throw new Fail("优惠券无效");
            String tab = str(prize, "prizeTab");
            discount = tab.equals("prize_give_1") ? 0 : tab.equals("prize_price_1") ? money - 1 : Double.parseDouble(str(prize, "prizeMoney"));
        }
        Order o = new Order();
        o.no = "SO" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + nextFile();
        o.userId = u.id;
        o.packageId = packageId;
        o.months = p.get("month").getAsInt();
        o.amount = String.format("%.2f", Math.max(0, money - discount));
        o.channel = channel;
        orders.put(o.no, o);
        log("order " + o.no + " (" + channel + ") user " + u.id + " package " + packageId + " amount " + o.amount + ", unpaid");
        return o;
    }

    private Object order(Req r, String channel) throws Exception {
        User u = r.user();
        JsonObject vip = dataFile("vip");
        Order o = newOrder(u, vip, r.p("packageId"), r.p("prizeId"), channel);
        String title = str(pkg(vip, o.packageId).getAsJsonObject(), "title");
        switch (channel) {
            case "alipay":
                // The pay string is plain, unsigned text with out_trade_no, total_amount and
                // subject as top-level fields. Alipay's app payment expects those fields inside a
                // biz_content JSON value, plus sign and sign_type parameters, so the Alipay SDK
                // cannot use this string as it stands.
                return map("result", "app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + o.no + "&total_amount=" + o.amount
                        + "&subject=" + URLEncoder.encode(title, UTF_8));
            case "wechat": {
                String nonce = UUID.randomUUID().toString().replace("-", ""), time = String.valueOf(System.currentTimeMillis() / 1000);
                // The sign is an uppercase MD5 of these five fields alone. WeChat Pay's v2 signing
                // appends "&key=" and the merchant key to the sorted fields before hashing, so
                // this sign matches no real merchant key.
                String signed = "appid=stub&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=stub&prepayid=" + o.no + "&timestamp=" + time;
                StringBuilder sign = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(signed.getBytes(UTF_8))) sign.append(String.format("%02X", b));
                return map("result", map("appId", "stub", "partnerId", "stub", "prepayId", o.no, "packageValue", "Sign=WXPay",
                        "timeStamp", time, "nonceStr", nonce, "sign", sign.toString()));
            }
            default:
                return map("pre_entrustweb_id", o.no);
        }
    }

    /** Redeems an exchange code of the data or one issued by a test (each once) as an order paid by the code. */
    private Object exchange(Req r) {
        User u = r.user();
        String code = r.p("code").trim();
        JsonObject vip = dataFile("vip");
        String packageId = str(vip.getAsJsonObject("exchangeCodes"), code);
        if (packageId.isEmpty()) packageId = issuedExchangeCodes.getOrDefault(code, "");
        if (packageId.isEmpty() || usedExchangeCodes.contains(code)) throw new Fail("兑换码无效或已使用");
        usedExchangeCodes.add(code);
        Order o = newOrder(u, vip, packageId, "", "exchange");
        o.amount = "0.00";
        grant(o, u);
        return map("expiredAt", u.vipUntil.toString());
    }
}
