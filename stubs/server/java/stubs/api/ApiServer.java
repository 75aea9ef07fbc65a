// Stand-in for the app's server side (REST api, data, push and bonus-deals hosts, plus a few web
// pages), for local runs and tests. One port, separated by path prefix; all state is in memory and
// seeded from /stubs/api/seed.json; binary data files (a copy of a DejaVu font as the icon font) lie under
// /stubs/api/data/. Only the JDK HttpServer and Gson are used.
package stubs.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class ApiServer {
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    /** Placeholder values the app code sends / hashes for the bonus-deals host (not secrets). */
    public static final String BONUS_API_KEY = "YOUR_PARTNER_ID", BONUS_SECRET = "YOUR_API_SECRET", BONUS_SUFFIX = "YOUR_SECRET_SUFFIX";
    private static final byte[] CHAT_KEY = "stand-in-chat-key".getBytes(UTF_8);
    private static final String[] IMAGE_SIZES = {"small", "medium", "large", "deal_list", "top_deal_slider", "deal_detail", "magazine_list"};
    private static final Set<String> USER_POST_TYPES = Set.of("userdeal", "usergadget", "beratung");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static final class User { public long id; public String username, email, password, displayName, avatar, role; }
    public static final class Session { public String id, refreshToken, jwtId; public long userId, createdAt, expiresOn; }
    /** An uploaded image; {@code url} is the path it is served under (prefix it with the base URL). */
    public static final class Upload { public String url, target, field, filename, contentType, transactionId; public long targetId; public byte[] data; }

    // ---- state (read it from tests; writes happen under the server's lock) ----
    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<String, Session> sessions = new LinkedHashMap<>();
    public final Map<Long, JsonObject> terms = new LinkedHashMap<>();
    /** Posts as sent to the app, plus internal keys starting with "_" (_author, _txn, _frontpage, _guest_email). */
    public final Map<Long, JsonObject> posts = new LinkedHashMap<>();
    /** Comments with internal keys _post (post id), _email, _txn. */
    public final Map<Long, JsonObject> comments = new LinkedHashMap<>();
    public final Map<Long, Set<Long>> favorites = new HashMap<>();
    /** "userId:postId" -> +1 / -1. */
    public final Map<String, Integer> votes = new HashMap<>();
    public final Map<String, JsonObject> devices = new LinkedHashMap<>();
    public final Map<String, List<JsonObject>> deviceEvents = new HashMap<>();
    public final Map<String, Upload> uploads = new LinkedHashMap<>();
    public final List<Long> createdPosts = new ArrayList<>();
    public final List<String> passwordResets = new ArrayList<>();
    public volatile long sessionTtlMillis = 3_600_000L;

    private final JsonObject seed;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, byte[]> pngs = new HashMap<>();
    private final Random random = new Random();
    private final HttpServer http;
    private final ExecutorService pool;
    private long nextId = 2000;

    /** args: [port (default 8480)] [bind address (default loopback)]. */
    public static void main(String[] args) throws Exception {
        ApiServer s = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8480, args.length > 1 ? args[1] : null);
        System.err.println("stand-in API server on http://127.0.0.1:" + s.port() + " (api: /api and /, data: /data/, push: /push, bonus: /bonus, site: /site/)");
        Thread.currentThread().join();
    }

    public static ApiServer start(int port) {
        try {
            return new ApiServer(port, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private ApiServer(int port, String bindHost) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/stubs/api/seed.json")) {
            if (in == null) throw new IOException("seed.json not on the class path");
            seed = JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject();
        }
        load();
        routes();
        InetAddress addr = bindHost == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(bindHost);
        http = HttpServer.create(new InetSocketAddress(addr, port), 0);
        pool = Executors.newFixedThreadPool(8, r -> { Thread t = new Thread(r, "stub-api"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public synchronized int rating(long postId) { return meta(posts.get(postId)).has("tmx_rating") ? meta(posts.get(postId)).get("tmx_rating").getAsInt() : 0; }

    public synchronized Set<Long> favoritesOf(long userId) { return new LinkedHashSet<>(favorites.getOrDefault(userId, Set.of())); }

    public synchronized List<JsonObject> commentsOf(long postId) { return comments.values().stream().filter(c -> postOf(c) == postId).collect(Collectors.toList()); }

    public synchronized List<JsonObject> eventsOf(String deviceId) { return new ArrayList<>(deviceEvents.getOrDefault(deviceId, List.of())); }

    // ---- seed ----

    private void load() {
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("id").getAsLong();
            u.username = str(o, "username"); u.email = str(o, "email"); u.password = str(o, "password");
            u.displayName = str(o, "display_name"); u.role = str(o, "role");
            u.avatar = "{base}/files/avatar-" + u.id + ".png";
            users.put(u.id, u);
        }
        for (JsonElement e : seed.getAsJsonArray("terms")) terms.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        int i = 0;
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            if (!p.has("created_at")) p.addProperty("created_at", fmt(now - (2L * i++ + 1) * 3_600_000L));
            if (!p.has("modified_at")) p.add("modified_at", p.get("created_at"));
            if (p.has("thumbnails") && p.get("thumbnails").isJsonPrimitive()) p.add("thumbnails", thumbnails(p.get("thumbnails").getAsString()));
            posts.put(p.get("id").getAsLong(), p);
        }
        JsonArray cs = seed.getAsJsonArray("comments");
        for (int j = 0; j < cs.size(); j++) {
            JsonObject c = cs.get(j).getAsJsonObject().deepCopy();
            if (!c.has("created_at")) c.addProperty("created_at", fmt(now - (cs.size() - j) * 900_000L));
            comments.put(c.get("id").getAsLong(), c);
        }
    }

    private static JsonObject thumbnails(String path) {
        JsonObject t = new JsonObject();
        for (String size : IMAGE_SIZES) t.addProperty(size, "{base}" + path);
        return t;
    }

    // ---- routing ----

    private record Route(String zone, String method, Pattern path, Handler handler) {}

    private interface Handler { Res handle(Req r) throws IOException; }

    private void on(String zone, String method, String regex, Handler h) { routes.add(new Route(zone, method, Pattern.compile(regex), h)); }

    private void routes() {
        on("api", "GET", "/search/posts", this::search);
        on("api", "GET", "/posts", this::postsByIds);
        on("api", "POST", "/posts", this::createPost);
        on("api", "GET", "/posts/random", this::randomPost);
        on("api", "GET", "/posts/url", this::postByUrl);
        on("api", "GET", "/posts/(\\d+)", this::postById);
        on("api", "GET", "/posts/([a-z_,]+)", this::postList);
        on("api", "POST", "/posts/(\\d+)/rate", this::rate);
        on("api", "POST", "/posts/(\\d+)/thumbnail", this::uploadThumbnail);
        on("api", "GET", "/posts/(\\d+)/comments", r -> { post(r.id(1)); return commentPage(r, c -> postOf(c) == r.id(1) && (!"toplevel".equals(r.q("filter")) || !c.has("parent"))); });
        on("api", "POST", "/posts/(\\d+)/comments", r -> createComment(r, null));
        on("api", "POST", "/posts/(\\d+)/comments/(\\d+)/comments", r -> createComment(r, r.id(2)));
        on("api", "GET", "/comments", r -> commentPage(r, c -> true));
        on("api", "GET", "/comments/(\\d+)/comments", r -> { comment(r.id(1)); return commentPage(r, c -> c.has("parent") && c.get("parent").getAsLong() == r.id(1)); });
        on("api", "POST", "/comments/(\\d+)/image", this::uploadCommentImage);
        on("api", "GET", "/contents/fixed", this::fixedContents);
        on("api", "POST", "/sessions", this::createSession);
        on("api", "POST", "/users", this::createUser);
        on("api", "POST", "/users/lost-password", this::lostPassword);
        on("api", "GET", "/users/(\\d+)/feed", this::feed);
        on("api", "GET", "/users/(\\d+)/favorites", r -> ids(favs(r)));
        on("api", "POST", "/users/(\\d+)/favorites", r -> { Set<Long> f = favs(r); f.add(post(lng(r.json(), "favorite_id", 0)).get("id").getAsLong()); return ids(f).withStatus(201); });
        on("api", "PUT", "/users/(\\d+)/favorites", this::syncFavorites);
        on("api", "DELETE", "/users/(\\d+)/favorites/(\\d+)", r -> { Set<Long> f = favs(r); f.remove(r.id(2)); return ids(f); });
        on("api", "HEAD", "/users/(\\d+)/profile", this::profile);
        on("api", "GET", "/users/(\\d+)/profile", this::profile);
        on("api", "POST", "/tokens/([\\w-]+)", this::token);
        on("api", "GET", "/notifications", this::notifications);
        on("api", "GET", "/terms/([a-z_]+)", this::termList);
        on("push", "POST", "/applications/(\\d+)/variants/(\\d+)/devices", this::createDevice);
        on("push", "GET", "/devices/([^/]+)", r -> Res.json(200, device(r.m.group(1))));
        on("push", "PATCH", "/devices/([^/]+)", this::updateDevice);
        on("push", "POST", "/devices/([^/]+)/events", this::deviceEvent);
        on("bonus", "GET", "/users/([^/]+)/publisherbonusdeals", r -> Res.json(200, bonusDeals(r)));
        on("bonus", "GET", "/users/([^/]+)/publisherbonusdeals/([^/]+)/userlink", this::bonusUserLink);
    }

    private void exchange(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host == null || host.isBlank() ? "127.0.0.1:" + port() : host);
        Res res;
        try {
            Req r = new Req(method, path, base, query(ex.getRequestURI().getRawQuery()), ex.getRequestHeaders(), ex.getRequestBody().readAllBytes());
            synchronized (this) { res = dispatch(r); }
        } catch (ApiError e) {
            res = Res.json(e.status, errorBody(e));
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.json(500, errorBody(new ApiError(500, "server", "unknown", "unknown", String.valueOf(e))));
        }
        byte[] data = res.body == null ? new byte[0] : res.body instanceof byte[] b ? b : ((String) res.body).replace("{base}", base).getBytes(UTF_8);
        Headers h = ex.getResponseHeaders();
        if (res.type != null) h.set("Content-Type", res.type);
        res.headers.forEach((k, v) -> h.set(k, v.replace("{base}", base)));
        boolean noBody = method.equals("HEAD") || res.status == 204 || data.length == 0;
        ex.sendResponseHeaders(res.status, noBody ? -1 : data.length);
        if (!noBody) ex.getResponseBody().write(data);
        ex.close();
        System.err.println(method + " " + path + " " + res.status);
    }

    private Res dispatch(Req r) throws IOException {
        String p = r.path.replaceAll("/{2,}", "/"), zone = "api", rest = p;
        if (p.equals("/api") || p.startsWith("/api/")) rest = p.substring(4);
        else if (p.startsWith("/push/")) { zone = "push"; rest = p.substring(5); }
        else if (p.startsWith("/bonus/")) { zone = "bonus"; rest = p.substring(6); }
        else if (p.startsWith("/data/")) return data(p.substring(6));
        else if (p.startsWith("/files/")) return file(p);
        else if (p.equals("/site") || p.startsWith("/site/")) return site(r, p.substring(5));
        else if (p.matches("/go(to)?/\\d+/?")) return gotoPost(Long.parseLong(p.replaceAll("\\D", "")));
        if (rest.length() > 1 && rest.endsWith("/")) rest = rest.substring(0, rest.length() - 1);
        boolean known = false;
        for (Route rt : routes) {
            Matcher m = rt.path.matcher(rest);
            if (!rt.zone.equals(zone) || !m.matches()) continue;
            known = true;
            if (!rt.method.equals(r.method)) continue;
            String auth = r.h("Authorization");
            if (auth == null || auth.isBlank()) throw new ApiError(403, "api", "authorization", "missing_field", "Authorization header required");
            r.m = m;
            return rt.handler.handle(r);
        }
        throw known ? new ApiError(405, "request", "method", "invalid", "Method not allowed") : new ApiError(404, "request", "path", "missing", "Not found: " + p);
    }

    // ---- sessions and users ----

    /** Session from header X-Session-Id, query or JSON body session_id; unknown or expired -> 401. */
    private Session session(Req r, boolean required) {
        String id = r.h("X-Session-Id");
        if (id == null) id = r.q("session_id");
        if (id == null && r.body.length > 0 && isJson(r)) id = str(r.json(), "session_id");
        if (id == null || id.isEmpty()) {
            if (required) throw new ApiError(401, "session", "session_id", "missing_field", "Login required");
            return null;
        }
        Session s = sessions.get(id);
        if (s == null || s.expiresOn <= System.currentTimeMillis()) throw new ApiError(401, "session", "session_id", "invalid", "Session is invalid or expired");
        return s;
    }

    private User findUser(String name) {
        if (name == null) return null;
        return users.values().stream().filter(u -> name.equalsIgnoreCase(u.username) || name.equalsIgnoreCase(u.email)).findFirst().orElse(null);
    }

    private Res createSession(Req r) {
        JsonObject b = r.json();
        String refresh = str(b, "refresh_token"), name = str(b, "username"), password = str(b, "password");
        User u;
        if (refresh != null) {
            Session old = sessions.values().stream().filter(s -> refresh.equals(s.refreshToken)).findFirst().orElse(null);
            if (old == null) throw new ApiError(400, "session", "refresh_token", "invalid", "Unknown refresh token");
            u = users.get(old.userId);
        } else {
            if (blank(name)) throw new ApiError(400, "session", "username", "missing_field", "Username required");
            u = findUser(name);
            if (u == null) throw new ApiError(400, "session", "username", "invalid", "Unknown user");
            if (!u.password.equals(password)) throw new ApiError(400, "session", "password", "invalid", "Wrong password");
        }
        Session s = new Session();
        s.id = "s" + uuid(); s.refreshToken = "r" + uuid(); s.jwtId = str(b, "jwt_id"); s.userId = u.id;
        s.createdAt = System.currentTimeMillis(); s.expiresOn = s.createdAt + sessionTtlMillis;
        sessions.put(s.id, s);
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("refresh_token", s.refreshToken);
        o.addProperty("expires_on", fmt(s.expiresOn));
        o.addProperty("created_at", fmt(s.createdAt));
        o.add("user", userResponse(u));
        return Res.json(201, o);
    }

    private Res createUser(Req r) {
        JsonObject b = r.json();
        String name = str(b, "username"), email = str(b, "email"), password = str(b, "password");
        if (blank(name)) throw new ApiError(400, "user", "username", "missing_field", "Username required");
        if (name.trim().length() > 32) throw new ApiError(400, "user", "username", "invalid", "Username too long");
        if (blank(email)) throw new ApiError(400, "user", "email", "missing_field", "E-mail required");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(400, "user", "email", "invalid", "Invalid e-mail");
        if (password == null || password.length() < 6) throw new ApiError(400, "user", "password", "invalid", "Password too short (6+)");
        if (users.values().stream().anyMatch(u -> u.username.equalsIgnoreCase(name.trim()))) throw new ApiError(409, "user", "username", "already_exists", "Username taken");
        if (users.values().stream().anyMatch(u -> u.email.equalsIgnoreCase(email))) throw new ApiError(409, "user", "email", "already_exists", "E-mail already registered");
        User u = new User();
        u.id = nextId++; u.username = name.trim(); u.email = email; u.password = password; u.displayName = u.username; u.role = "subscriber";
        u.avatar = "{base}/files/avatar-" + u.id + ".png";
        users.put(u.id, u);
        return Res.json(201, userResponse(u));
    }

    private Res lostPassword(Req r) {
        String name = str(r.json(), "username");
        if (blank(name)) throw new ApiError(400, "user", "username", "missing_field", "Username or e-mail required");
        if (findUser(name.trim()) == null) throw new ApiError(400, "user", "username", "invalid", "Unknown user");
        passwordResets.add(name.trim());
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return Res.json(200, o);
    }

    private static JsonObject userResponse(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("email", u.email);
        o.addProperty("display_name", u.displayName);
        o.addProperty("avatar", u.avatar);
        return o;
    }

    private static JsonObject userPublic(User u) {
        JsonObject o = new JsonObject(), meta = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("display_name", u.displayName);
        o.addProperty("avatar", u.avatar);
        meta.addProperty("wp_role", u.role);
        o.add("meta_fields", meta);
        return o;
    }

    private Res profile(Req r) {
        session(r, false);
        if (!users.containsKey(r.id(1))) throw new ApiError(404, "user", "id", "missing", "Unknown user");
        return Res.redirect("{base}/site/profile/" + r.id(1) + "/");
    }

    private Res token(Req r) {
        if (!"chat-auth-jwt".equals(r.m.group(1))) throw new ApiError(404, "token", "type", "invalid", "Unknown token type");
        Session s = session(r, false);
        User u = s == null ? null : users.get(s.userId);
        JsonObject o = new JsonObject();
        o.addProperty("token", u == null ? chatToken(0, "") : chatToken(u.id, u.displayName));
        return Res.json(201, o);
    }

    /** Token "<userId>.<base64url(displayName)>.<hmac-sha256 hex>"; user id 0 and empty name = guest. */
    public static String chatToken(long userId, String displayName) {
        String payload = userId + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(displayName.getBytes(UTF_8));
        return payload + "." + hmacHex(payload);
    }

    /** Display name bound to a chat token ("" for a guest token), or null if the token is not valid. */
    public static String userForChatToken(String token) {
        String[] p = token == null ? new String[0] : token.split("\\.", -1);
        if (p.length != 3 || !MessageDigest.isEqual(hmacHex(p[0] + "." + p[1]).getBytes(UTF_8), p[2].getBytes(UTF_8))) return null;
        try {
            Long.parseLong(p[0]);
            return new String(Base64.getUrlDecoder().decode(p[1]), UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** User id bound to a chat token (0 = guest), or -1 if the token is not valid. */
    public static long userIdForChatToken(String token) {
        return userForChatToken(token) == null ? -1 : Long.parseLong(token.substring(0, token.indexOf('.')));
    }

    private static String hmacHex(String s) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(CHAT_KEY, "HmacSHA256"));
            return hex(mac.doFinal(s.getBytes(UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- posts ----

    private JsonObject post(long id) {
        JsonObject p = posts.get(id);
        if (p == null) throw new ApiError(404, "post", "id", "missing", "Unknown post " + id);
        return p;
    }

    private static long postOf(JsonObject c) { return c.get("_post").getAsLong(); }

    private static JsonObject meta(JsonObject p) {
        if (!p.has("meta_fields") || !p.get("meta_fields").isJsonObject()) p.add("meta_fields", new JsonObject());
        return p.getAsJsonObject("meta_fields");
    }

    private JsonObject render(JsonObject p) {
        JsonObject o = strip(p);
        long id = p.get("id").getAsLong();
        o.addProperty("comment_count", comments.values().stream().filter(c -> postOf(c) == id).count());
        o.addProperty("comment_count_parent", comments.values().stream().filter(c -> postOf(c) == id && !c.has("parent")).count());
        JsonArray cats = new JsonArray();
        if (p.has("categories")) for (JsonElement e : p.getAsJsonArray("categories")) if (terms.containsKey(e.getAsLong())) cats.add(strip(terms.get(e.getAsLong())));
        o.add("categories", cats);
        User u = users.get(lng(p, "_author", 0));
        if (u != null) o.add("user", userPublic(u));
        return o;
    }

    private static boolean visible(JsonObject p, String status) {
        String st = str(p, "status");
        return blank(status) ? !"pending".equals(st) && !"draft".equals(st) : status.equals(st);
    }

    private static boolean isTop(JsonObject p) { return truthy(meta(p).get("tmx_top_deal")) || truthy(meta(p).get("coupon_top")); }

    /** Ids of the post's terms plus their parents. */
    private Set<Long> termIds(JsonObject p) {
        Set<Long> ids = new HashSet<>();
        if (p.has("categories")) for (JsonElement e : p.getAsJsonArray("categories")) {
            for (Long id = e.getAsLong(); id != null && ids.add(id); ) id = terms.containsKey(id) && terms.get(id).has("parent") && !terms.get(id).get("parent").isJsonNull() ? terms.get(id).get("parent").getAsLong() : null;
        }
        return ids;
    }

    /** term = comma list of ids; a negative id excludes posts with that term. */
    private boolean termMatches(JsonObject p, String term) {
        if (blank(term)) return true;
        Set<Long> ids = termIds(p);
        boolean anyInclude = false, included = false;
        for (String t : term.split(",")) {
            if (t.isBlank()) continue;
            long id = Long.parseLong(t.trim());
            if (id < 0 && ids.contains(-id)) return false;
            if (id > 0) { anyInclude = true; included |= ids.contains(id); }
        }
        return !anyInclude || included;
    }

    private List<JsonObject> sorted(Predicate<JsonObject> filter) {
        return posts.values().stream().filter(filter)
                .sorted(Comparator.comparing((JsonObject p) -> str(p, "created_at")).thenComparing(p -> p.get("id").getAsLong()).reversed())
                .collect(Collectors.toList());
    }

    private Res page(Req r, List<JsonObject> list, java.util.function.Function<JsonObject, JsonObject> render) {
        int page = Math.max(1, r.qi("page", 1)), per = Math.max(1, Math.min(100, r.qi("per_page", 15)));
        JsonArray a = new JsonArray();
        list.stream().skip((long) (page - 1) * per).limit(per).forEach(o -> a.add(render.apply(o)));
        Res res = Res.json(200, a);
        res.headers.put("X-Total-Count", String.valueOf(list.size()));
        return res;
    }

    private Res postList(Req r) {
        String types = blank(r.q("types")) ? r.m.group(1) : r.q("types");
        Set<String> ts = Set.of(types.split(","));
        boolean front = r.qi("frontpage", 0) == 1;
        return page(r, sorted(p -> visible(p, r.q("status")) && (ts.contains(str(p, "type")) || ts.contains("top") && isTop(p))
                && termMatches(p, r.q("term")) && (!front || !p.has("_frontpage") || truthy(p.get("_frontpage")))), this::render);
    }

    private Res postsByIds(Req r) {
        List<JsonObject> list = new ArrayList<>();
        if (blank(r.q("id"))) list = sorted(p -> visible(p, null));
        else for (String id : r.q("id").split(",")) if (!id.isBlank() && posts.containsKey(Long.parseLong(id.trim()))) list.add(posts.get(Long.parseLong(id.trim())));
        list.removeIf(p -> !termMatches(p, r.q("term")));
        return page(r, list, this::render);
    }

    private Res postById(Req r) {
        session(r, false);
        return Res.json(200, render(post(r.id(1))));
    }

    private Res randomPost(Req r) {
        List<JsonObject> list = sorted(p -> visible(p, "publish"));
        if (list.isEmpty()) throw new ApiError(404, "post", "id", "missing", "No posts");
        return Res.json(200, render(list.get(random.nextInt(list.size()))));
    }

    private Res postByUrl(Req r) {
        String url = r.q("url");
        if (blank(url)) throw new ApiError(400, "post", "url", "missing_field", "url required");
        String path = url.replaceFirst("/?#.*$", "");
        try { path = URI.create(path).getPath(); } catch (IllegalArgumentException ignored) { }
        Matcher m = Pattern.compile("(/site)?/go(to)?/(\\d+)/?").matcher(path == null ? "" : path);
        JsonObject p = m.matches() ? posts.get(Long.parseLong(m.group(3))) : postByPath(path);
        if (p == null) throw new ApiError(404, "post", "url", "missing", "No post with this url");
        return Res.json(200, render(p));
    }

    private JsonObject postByPath(String path) {
        String want = trimSlash(path);
        return posts.values().stream().filter(p -> str(p, "url") != null && trimSlash(str(p, "url").replace("{base}", "")).equals(want)).findFirst().orElse(null);
    }

    private Res search(Req r) {
        String q = r.q("q");
        if (blank(q)) throw new ApiError(400, "search", "q", "missing_field", "Query required");
        String[] words = q.toLowerCase(Locale.ROOT).trim().split("\\s+");
        return page(r, sorted(p -> {
            if (!visible(p, r.q("status"))) return false;
            StringBuilder text = new StringBuilder().append(s(p, "title")).append(' ').append(s(p, "excerpt")).append(' ').append(s(p, "content"));
            for (long id : termIds(p)) if (terms.containsKey(id)) text.append(' ').append(str(terms.get(id), "title"));
            String t = text.toString().replaceAll("<[^>]*>", " ").toLowerCase(Locale.ROOT);
            for (String w : words) if (!t.contains(w)) return false;
            return true;
        }), this::render);
    }

    private Res feed(Req r) {
        long uid = r.id(1);
        if (uid > 0 && !users.containsKey(uid)) throw new ApiError(404, "user", "id", "missing", "Unknown user");
        Set<Long> include = new HashSet<>(), exclude = new HashSet<>();
        if (!blank(r.q("term"))) for (String t : r.q("term").split(",")) if (!t.isBlank()) (Long.parseLong(t.trim()) < 0 ? exclude : include).add(Math.abs(Long.parseLong(t.trim())));
        List<String> keywords = blank(r.q("keyword")) ? List.of() : List.of(r.q("keyword").toLowerCase(Locale.ROOT).split(","));
        boolean top = r.qi("top_posts", 0) == 1;
        return page(r, sorted(p -> {
            if (!visible(p, r.q("status"))) return false;
            Set<Long> ids = termIds(p);
            if (ids.stream().anyMatch(exclude::contains)) return false;
            if (include.isEmpty() && keywords.isEmpty()) return true;
            String title = (s(p, "title") + " " + s(p, "content")).toLowerCase(Locale.ROOT);
            return ids.stream().anyMatch(include::contains) || keywords.stream().anyMatch(k -> !k.isBlank() && title.contains(k.trim())) || top && isTop(p);
        }), this::render);
    }

    private Res fixedContents(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("fixed")) {
            JsonObject f = e.getAsJsonObject(), o = new JsonObject();
            JsonObject p = posts.get(f.get("post_id").getAsLong());
            if (p == null) continue;
            o.add("id", f.get("id"));
            if (f.has("page")) o.add("page", f.get("page"));
            o.add("position", f.get("position"));
            o.add("priority", f.get("priority"));
            o.add("content", render(p));
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("post", list);
        return Res.json(200, o);
    }

    private Res rate(Req r) {
        Session s = session(r, true);
        JsonObject p = post(r.id(1));
        int rating = (int) lng(r.json(), "rating", 0);
        if (rating != 1 && rating != -1) throw new ApiError(400, "postrating", "rating", "invalid", "Rating must be 1 or -1");
        String key = s.userId + ":" + r.id(1);
        if (votes.containsKey(key)) throw new ApiError(400, "postrating", "rating", "already_exists", "Already rated");
        votes.put(key, rating);
        int now = rating(r.id(1)) + rating;
        meta(p).addProperty("tmx_rating", now);
        JsonObject o = new JsonObject();
        o.addProperty("rating", now);
        return Res.json(200, o);
    }

    private Res createPost(Req r) {
        Session s = session(r, false);
        JsonObject b = r.json();
        String title = str(b, "title"), content = str(b, "content"), type = str(b, "type");
        if (blank(title)) throw new ApiError(400, "post", "title", "missing_field", "Title required");
        if (blank(content)) throw new ApiError(400, "post", "content", "missing_field", "Content required");
        if (!USER_POST_TYPES.contains(type)) throw new ApiError(400, "post", "type", "invalid", "Type must be one of " + USER_POST_TYPES);
        Map<String, String> fields = metaFields(b.get("meta_fields"));
        if (s == null && blank(fields.get("guest_email"))) throw new ApiError(400, "post", "guest_email", "missing_field", "Guests must give an e-mail");
        JsonArray cats = new JsonArray();
        if (b.has("categories") && b.get("categories").isJsonArray()) for (JsonElement e : b.getAsJsonArray("categories")) {
            if (!terms.containsKey(e.getAsLong())) throw new ApiError(400, "post", "categories", "invalid", "Unknown category " + e);
            cats.add(e.getAsLong());
        }
        long id = nextId++;
        String txn = uuid(), now = fmt(System.currentTimeMillis());
        JsonObject p = new JsonObject(), meta = new JsonObject();
        fields.forEach((k, v) -> {
            if (k.equals("guest_email")) p.addProperty("_guest_email", v);
            else if (v.matches("-?\\d+(\\.\\d+)?")) meta.addProperty(k, Double.parseDouble(v));
            else meta.addProperty(k, v);
        });
        p.addProperty("id", id);
        p.addProperty("type", type);
        p.addProperty("status", "pending");
        p.addProperty("title", title.trim());
        p.addProperty("content", content);
        p.addProperty("url", "{base}/site/" + type + "/" + id + "-" + title.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "") + "/");
        p.addProperty("comment_status", "open");
        p.add("categories", cats);
        p.addProperty("created_at", now);
        p.addProperty("modified_at", now);
        p.add("meta_fields", meta);
        p.addProperty("_author", s == null ? 0 : s.userId);
        p.addProperty("_txn", txn);
        posts.put(id, p);
        createdPosts.add(id);
        Res res = Res.json(201, render(p));
        res.headers.put("X-Api-Transaction-Id", txn);
        return res;
    }

    private Res uploadThumbnail(Req r) {
        JsonObject p = post(r.id(1));
        Map<String, Part> parts = multipart(r);
        String txn = parts.containsKey("transaction_id") ? parts.get("transaction_id").text() : null;
        if (txn == null || !txn.equals(str(p, "_txn"))) throw new ApiError(400, "post", "transaction_id", "invalid", "Transaction id does not match the post");
        Upload u = store(parts.get("thumbnail"), "post", r.id(1), "thumbnail", txn);
        p.add("thumbnails", thumbnails(u.url));
        p.addProperty("modified_at", fmt(System.currentTimeMillis()));
        return Res.json(200, imageUrls(u));
    }

    // ---- comments ----

    private JsonObject comment(long id) {
        JsonObject c = comments.get(id);
        if (c == null) throw new ApiError(404, "comment", "id", "missing", "Unknown comment " + id);
        return c;
    }

    private JsonObject renderComment(JsonObject c) {
        JsonObject o = strip(c);
        // every comment carries its meta fields with an image list, which the app adds uploaded images to
        if (!o.has("meta_fields")) o.add("meta_fields", new JsonObject());
        if (!o.getAsJsonObject("meta_fields").has("comment_images")) o.getAsJsonObject("meta_fields").add("comment_images", new JsonArray());
        long id = c.get("id").getAsLong();
        o.addProperty("comment_count", comments.values().stream().filter(x -> x.has("parent") && x.get("parent").getAsLong() == id).count());
        User u = users.get(lng(c, "author_id", 0));
        if (u != null) {
            o.add("user", userPublic(u));
            o.addProperty("author", u.displayName);
            o.addProperty("author_avatar", u.avatar);
        }
        if (posts.containsKey(postOf(c))) o.add("post", render(posts.get(postOf(c))));
        return o;
    }

    private Res commentPage(Req r, Predicate<JsonObject> filter) {
        Comparator<JsonObject> order = Comparator.comparing((JsonObject c) -> str(c, "created_at")).thenComparing(c -> c.get("id").getAsLong());
        if (!"created_at".equals(r.q("sort"))) order = order.reversed();
        return page(r, comments.values().stream().filter(filter).sorted(order).collect(Collectors.toList()), this::renderComment);
    }

    private Res createComment(Req r, Long parentId) {
        Session s = session(r, false);
        long postId = r.id(1);
        JsonObject p = post(postId);
        if (!"open".equals(str(p, "comment_status"))) throw new ApiError(400, "comment", "post_id", "invalid", "Comments are closed");
        if (parentId != null && (!comments.containsKey(parentId) || postOf(comments.get(parentId)) != postId)) throw new ApiError(404, "comment", "parent", "missing", "Unknown parent comment");
        JsonObject b = r.json(), c = new JsonObject(), meta = new JsonObject();
        if (blank(str(b, "content"))) throw new ApiError(400, "comment", "content", "missing_field", "Text required");
        User u = s == null ? null : users.get(s.userId);
        if (u == null) {
            String name = str(b, "username"), email = str(b, "email");
            if (blank(name)) throw new ApiError(400, "comment", "username", "missing_field", "Name required");
            if (blank(email)) throw new ApiError(400, "comment", "email", "missing_field", "E-mail required");
            if (findUser(name.trim()) != null) throw new ApiError(400, "comment", "username", "invalid", "This username is registered, please log in");
            c.addProperty("author_id", 0);
            c.addProperty("author", name.trim());
            c.addProperty("_email", email);
        } else {
            c.addProperty("author_id", u.id);
            c.addProperty("_email", u.email);
        }
        long id = nextId++;
        String txn = uuid();
        metaFields(b.get("meta_fields")).forEach(meta::addProperty);
        c.addProperty("id", id);
        c.addProperty("_post", postId);
        if (parentId != null) c.addProperty("parent", parentId);
        c.addProperty("content", str(b, "content"));
        c.addProperty("status", "1");
        c.addProperty("created_at", fmt(System.currentTimeMillis()));
        c.add("meta_fields", meta);
        c.addProperty("_txn", txn);
        comments.put(id, c);
        Res res = Res.json(201, renderComment(c));
        res.headers.put("X-Api-Transaction-Id", txn);
        return res;
    }

    private Res uploadCommentImage(Req r) {
        JsonObject c = comment(r.id(1));
        Map<String, Part> parts = multipart(r);
        String txn = parts.containsKey("transaction_id") ? parts.get("transaction_id").text() : null;
        if (txn == null || !txn.equals(str(c, "_txn"))) throw new ApiError(400, "comment", "transaction_id", "invalid", "Transaction id does not match the comment");
        Upload u = store(parts.get("image"), "comment", r.id(1), "image", txn);
        JsonObject meta = meta(c), img = new JsonObject();
        if (!meta.has("comment_images")) meta.add("comment_images", new JsonArray());
        img.addProperty("thumbnail", "{base}" + u.url);
        img.addProperty("full", "{base}" + u.url);
        meta.getAsJsonArray("comment_images").add(img);
        return Res.json(200, imageUrls(u));
    }

    // ---- favourites, terms, notifications ----

    private Set<Long> favs(Req r) {
        Session s = session(r, true);
        if (s.userId != r.id(1)) throw new ApiError(403, "user", "id", "invalid", "Not your favorites");
        return favorites.computeIfAbsent(s.userId, k -> new LinkedHashSet<>());
    }

    private Res syncFavorites(Req r) {
        Set<Long> f = favs(r);
        JsonObject b = r.json();
        if (b.has("favorites") && b.get("favorites").isJsonArray()) for (JsonElement e : b.getAsJsonArray("favorites")) if (posts.containsKey(e.getAsLong())) f.add(e.getAsLong());
        return ids(f);
    }

    private static Res ids(Set<Long> ids) {
        JsonArray a = new JsonArray();
        ids.forEach(a::add);
        return Res.json(200, a);
    }

    private Res termList(Req r) {
        String type = r.m.group(1), key = r.q("meta_key"), value = r.q("meta_value");
        List<JsonObject> list = terms.values().stream().filter(t -> type.equals(str(t, "type")) && (blank(key) || metaEquals(meta(t).get(key), value))).collect(Collectors.toList());
        if (r.q("page") == null) {
            JsonArray a = new JsonArray();
            list.forEach(t -> a.add(strip(t)));
            return Res.json(200, a);
        }
        if (r.q("per_page") == null) r.query.put("per_page", "100");
        return page(r, list, ApiServer::strip);
    }

    private static boolean metaEquals(JsonElement e, String value) {
        if (e == null || e.isJsonNull()) return false;
        if ("1".equals(value) || "true".equals(value)) return truthy(e);
        return e.isJsonPrimitive() && e.getAsString().equals(value);
    }

    private Res notifications(Req r) {
        String now = fmt(System.currentTimeMillis());
        JsonArray a = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("notices")) if (str(e.getAsJsonObject(), "expires_at") == null || str(e.getAsJsonObject(), "expires_at").compareTo(now) > 0) a.add(e);
        return Res.json(200, a);
    }

    // ---- push ----

    private JsonObject device(String id) {
        JsonObject d = devices.get(id);
        if (d == null) throw new ApiError(404, "device", "id", "missing", "Unknown device " + id);
        return d;
    }

    private static void deviceDefaults(JsonObject d) {
        if (!d.has("night_sleep_enabled")) d.addProperty("night_sleep_enabled", false);
        if (!d.has("night_sleep_from")) d.addProperty("night_sleep_from", "22:00:00");
        if (!d.has("night_sleep_to")) d.addProperty("night_sleep_to", "07:00:00");
    }

    private Res createDevice(Req r) {
        JsonObject d = r.json().deepCopy();
        String id = "dev-" + nextId++;
        d.addProperty("id", id);
        d.addProperty("application_id", r.id(1));
        d.addProperty("variant_id", r.id(2));
        deviceDefaults(d);
        devices.put(id, d);
        return Res.json(201, d);
    }

    private Res updateDevice(Req r) {
        JsonObject d = device(r.m.group(1));
        r.json().entrySet().forEach(e -> { if (!e.getKey().equals("id")) d.add(e.getKey(), e.getValue()); });
        deviceDefaults(d);
        return Res.json(200, d);
    }

    private Res deviceEvent(Req r) {
        String id = r.m.group(1);
        device(id);
        JsonObject e = r.json().deepCopy();
        if (blank(str(e, "event"))) throw new ApiError(400, "event", "event", "missing_field", "event required");
        e.addProperty("received_at", fmt(System.currentTimeMillis()));
        deviceEvents.computeIfAbsent(id, k -> new ArrayList<>()).add(e);
        return new Res(204, null, null, new HashMap<>());
    }

    // ---- bonus deals ----

    /** The token the app's generator produces for the given time (uppercase hex SHA-256). */
    public static String bonusToken(long timeMillis) {
        SimpleDateFormat f = new SimpleDateFormat("ddMMyyyyHHmm", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest((f.format(new Date(timeMillis)) + BONUS_SECRET + BONUS_SUFFIX).getBytes(UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonArray bonusDeals(Req r) {
        if (!BONUS_API_KEY.equals(r.q("apikey"))) throw new ApiError(401, "apikey", "apikey", "invalid", "Unknown api key");
        long now = System.currentTimeMillis();
        String token = r.q("token");
        if (token == null || !(token.equalsIgnoreCase(bonusToken(now)) || token.equalsIgnoreCase(bonusToken(now - 60_000)))) throw new ApiError(401, "token", "token", "invalid", "Token invalid or too old");
        JsonObject all = seed.getAsJsonObject("bonus_deals");
        if (!all.has(r.m.group(1))) throw new ApiError(404, "publisher", "publisher", "missing", "Unknown publisher");
        return all.getAsJsonArray(r.m.group(1));
    }

    private Res bonusUserLink(Req r) {
        String dealId = r.m.group(2), user = r.q("duser");
        JsonElement deal = null;
        for (JsonElement e : bonusDeals(r)) if (dealId.equals(str(e.getAsJsonObject(), "id"))) deal = e;
        if (deal == null) throw new ApiError(404, "deal", "id", "missing", "Unknown bonus deal");
        if (blank(user)) throw new ApiError(400, "userlink", "duser", "missing_field", "duser required");
        JsonObject o = new JsonObject();
        o.addProperty("url", "{base}/site/out/bonus-" + dealId + "?duser=" + URLEncoder.encode(user, UTF_8));
        return Res.json(200, o);
    }

    // ---- data, files, site ----

    private Res data(String path) throws IOException {
        if (path.equals("meta.json")) return Res.json(200, seed.getAsJsonObject("meta"));
        // binary data files (the icon font) lie beside seed.json under data/
        try (InputStream in = ApiServer.class.getResourceAsStream("/stubs/api/data/" + path)) {
            if (in != null) return new Res(200, "application/octet-stream", in.readAllBytes(), new HashMap<>());
        }
        JsonObject files = seed.getAsJsonObject("data_files");
        if (!files.has(path)) return Res.html(404, "Not found", "No data file " + esc(path));
        String type = path.endsWith(".css") ? "text/css" : path.endsWith(".js") ? "application/javascript" : "text/plain";
        return new Res(200, type + "; charset=utf-8", files.get(path).getAsString(), new HashMap<>());
    }

    private Res file(String path) throws IOException {
        Upload u = uploads.get(path);
        if (u != null) return new Res(200, u.contentType, u.data, new HashMap<>());
        String name = path.substring(7);
        if (!name.matches("[\\w.-]+\\.png")) return Res.html(404, "Not found", "No file " + esc(name));
        if (!pngs.containsKey(name)) pngs.put(name, png(96, 72, 0x808080 | name.hashCode() & 0x7f7f7f));
        return new Res(200, "image/png", pngs.get(name), new HashMap<>());
    }

    private Res gotoPost(long id) {
        JsonObject p = posts.get(id);
        return p == null ? Res.html(404, "Not found", "No post " + id) : Res.redirect(str(p, "url"));
    }

    private Res site(Req r, String rest) {
        String p = trimSlash(rest);
        if (p.isEmpty()) {
            StringBuilder b = new StringBuilder("<ul>");
            for (JsonObject post : sorted(x -> visible(x, null))) b.append("<li><a href=\"").append(str(post, "url")).append("\">").append(esc(str(post, "title"))).append("</a></li>");
            return Res.html(200, "Deals", b.append("</ul>").toString());
        }
        Matcher m = Pattern.compile("/profile/(\\d+)").matcher(p);
        if (m.matches()) {
            User u = users.get(Long.parseLong(m.group(1)));
            return u == null ? Res.html(404, "Not found", "No such user") : Res.html(200, "Profile of " + u.displayName, "<img src=\"" + u.avatar + "\"><p>Member role: " + esc(u.role) + "</p>");
        }
        if (p.matches("/go(to)?/\\d+")) return gotoPost(Long.parseLong(p.replaceAll("\\D", "")));
        if (p.startsWith("/out/")) return Res.html(200, "Shop page", "<p>Stand-in target for " + esc(p.substring(5)) + (r.rawQuery() == null ? "" : "?" + esc(r.rawQuery())) + "</p>");
        JsonObject post = postByPath("/site" + p);
        if (post != null) {
            String img = post.has("thumbnails") ? str(post.getAsJsonObject("thumbnails"), "large") : null;
            return Res.html(200, str(post, "title"), (img == null ? "" : "<img src=\"" + img + "\">") + (str(post, "content") == null ? "" : str(post, "content")));
        }
        JsonObject pages = seed.getAsJsonObject("pages");
        String key = p.substring(1);
        return pages.has(key) ? Res.html(200, key, "<p>" + esc(pages.get(key).getAsString()) + "</p>") : Res.html(404, "Not found", "No page " + esc(p));
    }

    // ---- uploads and multipart ----

    private record Part(String filename, String type, byte[] data) {
        String text() { return new String(data, UTF_8).trim().replaceAll("^\"|\"$", ""); }
    }

    private static Map<String, Part> multipart(Req r) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(String.valueOf(r.h("Content-Type")));
        if (!m.find()) throw new ApiError(400, "upload", "body", "invalid", "multipart/form-data expected");
        Map<String, Part> parts = new LinkedHashMap<>();
        for (String chunk : new String(r.body, ISO_8859_1).split(Pattern.quote("--" + m.group(1)))) {
            int split = chunk.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = chunk.substring(0, split), data = chunk.substring(split + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            String name = find(head, "[; ]name=\"([^\"]*)\"");
            if (name != null) parts.put(name, new Part(find(head, "filename=\"([^\"]*)\""), find(head, "(?i)content-type:\\s*([^\\r\\n;]+)"), data.getBytes(ISO_8859_1)));
        }
        return parts;
    }

    private Upload store(Part part, String target, long targetId, String field, String txn) {
        if (part == null || part.data.length == 0) throw new ApiError(400, target, field, "missing_field", field + " part required");
        String name = part.filename == null ? field + ".png" : part.filename.replaceAll("[^\\w.-]", "_");
        String type = part.type != null && part.type.trim().startsWith("image/") ? part.type.trim()
                : name.matches("(?i).*\\.png") ? "image/png" : name.matches("(?i).*\\.(jpe?g)") ? "image/jpeg" : name.matches("(?i).*\\.(gif|webp)") ? "image/" + name.replaceAll(".*\\.", "").toLowerCase(Locale.ROOT) : null;
        if (type == null) throw new ApiError(400, target, field, "invalid", "Not an image");
        Upload u = new Upload();
        u.url = "/files/uploads/" + nextId++ + "-" + name;
        u.target = target; u.targetId = targetId; u.field = field; u.filename = part.filename; u.contentType = type; u.transactionId = txn; u.data = part.data;
        uploads.put(u.url, u);
        return u;
    }

    private static JsonObject imageUrls(Upload u) {
        JsonObject o = new JsonObject();
        o.addProperty("url", "{base}" + u.url);
        o.addProperty("thumbnail_url", "{base}" + u.url);
        return o;
    }

    /** Meta fields sent as a list of {key,value} (also meta_key/meta_value, name/value) or as an object. */
    private static Map<String, String> metaFields(JsonElement e) {
        Map<String, String> map = new LinkedHashMap<>();
        if (e != null && e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(x -> { if (x.getValue().isJsonPrimitive()) map.put(x.getKey(), x.getValue().getAsString()); });
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) {
            if (!x.isJsonObject()) continue;
            JsonObject o = x.getAsJsonObject();
            String k = str(o, "key") != null ? str(o, "key") : str(o, "meta_key") != null ? str(o, "meta_key") : str(o, "name");
            String v = str(o, "value") != null ? str(o, "value") : str(o, "meta_value");
            if (k != null && v != null) map.put(k, v);
        }
        return map;
    }

    /** A solid-colour RGB PNG. */
    private static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) { z.write(rgb >> 16); z.write(rgb >> 8); z.write(rgb); }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(d, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(d, "IDAT", raw.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO_8859_1));
        crc.update(data);
        d.writeInt(data.length);
        d.write(type.getBytes(ISO_8859_1));
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    // ---- request, response, errors, helpers ----

    private static final class Req {
        final String method, path, base;
        final Map<String, String> query;
        final Headers headers;
        final byte[] body;
        Matcher m;
        private JsonObject json;

        Req(String method, String path, String base, Map<String, String> query, Headers headers, byte[] body) {
            this.method = method; this.path = path; this.base = base; this.query = query; this.headers = headers; this.body = body;
        }

        String q(String k) { return query.get(k); }

        int qi(String k, int def) {
            try { return query.containsKey(k) ? Integer.parseInt(query.get(k).trim()) : def; } catch (NumberFormatException e) { return def; }
        }

        String h(String k) { return headers.getFirst(k); }

        long id(int group) { return Long.parseLong(m.group(group)); }

        String rawQuery() { return query.isEmpty() ? null : query.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&")); }

        JsonObject json() {
            if (json == null) {
                String s = new String(body, UTF_8).trim();
                try {
                    json = s.isEmpty() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new ApiError(400, "request", "body", "invalid", "JSON object expected");
                }
            }
            return json;
        }
    }

    private static boolean isJson(Req r) {
        try { r.json(); return true; } catch (ApiError e) { return false; }
    }

    private record Res(int status, String type, Object body, Map<String, String> headers) {
        static Res json(int status, JsonElement e) { return new Res(status, "application/json; charset=utf-8", GSON.toJson(e), new HashMap<>()); }

        static Res html(int status, String title, String body) {
            return new Res(status, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>", new HashMap<>());
        }

        static Res redirect(String location) {
            Map<String, String> h = new HashMap<>();
            h.put("Location", location);
            return new Res(302, null, null, h);
        }

        Res withStatus(int s) { return new Res(s, type, body, headers); }
    }

    /** Error in the app's ErrorResponse shape. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String resource, field, code;

        ApiError(int status, String resource, String field, String code, String message) {
            super(message);
            this.status = status; this.resource = resource; this.field = field; this.code = code;
        }
    }

    private static JsonObject errorBody(ApiError e) {
        JsonObject o = new JsonObject(), err = new JsonObject();
        JsonArray list = new JsonArray();
        err.addProperty("resource", e.resource);
        err.addProperty("field", e.field);
        err.addProperty("code", e.code);
        err.addProperty("message", e.getMessage());
        list.add(err);
        o.addProperty("message", e.getMessage());
        o.add("errors", list);
        return o;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return q;
    }

    /** Deep copy without the internal "_" keys. */
    private static JsonObject strip(JsonObject o) {
        JsonObject c = o.deepCopy();
        c.keySet().removeIf(k -> k.startsWith("_"));
        return c;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static String s(JsonObject o, String k) { return str(o, k) == null ? "" : str(o, k); }

    private static long lng(JsonObject o, String k, long def) {
        try { return str(o, k) == null ? def : (long) Double.parseDouble(str(o, k)); } catch (NumberFormatException e) { return def; }
    }

    private static boolean truthy(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) return false;
        String s = e.getAsString();
        return s.equals("true") || s.equals("1") || e.getAsJsonPrimitive().isNumber() && e.getAsDouble() != 0;
    }

    private static boolean blank(String s) { return s == null || s.isBlank(); }

    private static String trimSlash(String s) { return s == null ? "" : s.replaceAll("/+$", ""); }

    private static String find(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.find() ? m.group(1) : null;
    }

    private static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    private static String uuid() { return UUID.randomUUID().toString().replace("-", ""); }

    private static String hex(byte[] bytes) {
        StringBuilder b = new StringBuilder();
        for (byte x : bytes) b.append(String.format("%02X", x));
        return b.toString();
    }

    static String fmt(long millis) {
        SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT, Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }
}
