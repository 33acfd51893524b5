// Stub: a small working stand-in for the social network's servers (replaces login.api / m1.api / m3.api,
// m.talk and img.meltavex.com) on com.sun.net.httpserver, on a loopback port. The app reaches it through the
// JVM proxy (http.proxyHost/Port), so requests arrive in absolute-URI form; CMWAP requests come to
// http://10.0.0.172/... with X-Online-Host. Routing: X-Online-Host, else the URI's host, else Host, plus the path.
//
// Protocol choices made here (the client code leaves them open):
//  - phoneclient.getFriendList answers
//      {"friends":[{"uid":N,"user_name":"..","doing":"<status text>"}...],"total":N}
//  - images: http://img.meltavex.com/<kind>/<id>; kind 0 avatar (50x50), id <uid> (current) or <uid>-<version>
//    (head_url; a new avatar gets a new version); kind 1 thumbnail (within 50x50) / kind 2 large photo (as uploaded),
//    id <ownerUid>-<pid>-<size>
//    (pid 0: an empty or protected album cover).
//  - photo upload: POST restserver.do method=photos.upload&aid=<album id or empty>&data=<%XX bytes> -> {"aid","src"}.
//  - error codes: 450 unknown session_key, 102 missing session_key, 10 missing/bad parameter, 3 unknown method,
//    10001 wrong account/password, 10002 unknown user, 100 status gone, 200 no permission / private,
//    10300 blog gone, 10312 blog password, 10508 photo gone, 10516 album password.
//  - blog.getCategories -> {"cate_info":[...]} (the client never sends the category request; the name is ours).
//  - talk: the sid login answer is plain text (the client reads it raw); every other talk answer is gzipped
//    (Content-Encoding: gzip). A poll holds up to 25 s (-Dstubserver.pollSeconds) and answers <msglist>...</msglist>.
//    A broadcast's sendlist is read as XML; one that is not well-formed gets a 400 and nothing is sent.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import static stubserver.Json.o;
import static stubserver.Model.*;

public final class StubServer {
    static final int E_METHOD = 3, E_PARAM = 10, E_NOSESSION = 102, E_SESSION = 450, E_LOGIN = 10001, E_NOUSER = 10002,
            E_STATUS = 100, E_DENIED = 200, E_BLOG = 10300, E_BLOGPW = 10312, E_PHOTO = 10508, E_ALBUMPW = 10516;
    static final long POLL_MS = Integer.getInteger("stubserver.pollSeconds", 25) * 1000L;

    final Model m;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    boolean verbose;

    static final class ApiError extends RuntimeException {
        final int code;
        ApiError(int code, String msg) { super(msg); this.code = code; }
    }

    private StubServer(int port, Model model) throws IOException {
        m = model;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static StubServer start(int port, String seedPath) throws IOException {
        System.setProperty("java.awt.headless", "true");
        return new StubServer(port, Model.load(seedPath));
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        synchronized (m) { m.notifyAll(); }
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "stubs/seed.txt");
        s.verbose = true;
        System.out.println("stub server on 127.0.0.1:" + s.port() + "; users:");
        for (User u : s.m.users.values()) System.out.println("  " + u.id + " " + u.account + " / " + u.pass + " (" + u.name + ")");
    }

    // ================================================================ HTTP plumbing

    private void handle(HttpExchange ex) {
        try {
            URI uri = ex.getRequestURI();
            String host = ex.getRequestHeaders().getFirst("X-Online-Host");
            if (host == null || host.isEmpty()) host = uri.getHost();
            if (host == null) host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.toLowerCase().replaceAll(":\\d+$", "");
            String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
            byte[] body = readAll(ex.getRequestBody());
            String kind = host.startsWith("img.") ? "img" : host.contains("talk.") ? "talk" : host.startsWith("login.") ? "login"
                    : host.contains(".api.") ? "rest" : "";
            if (kind.isEmpty())
                kind = path.endsWith("/CL.do") ? "login" : path.startsWith("/wap_") ? "talk" : path.endsWith("/restserver.do") ? "rest"
                        : path.matches("/[012]/[^/]+") ? "img" : "";
            Map<String, String> p = new LinkedHashMap<>();
            form(uri.getRawQuery(), p);
            if (kind.equals("rest") || kind.equals("login")) form(new String(body, StandardCharsets.ISO_8859_1), p);
            if (verbose) System.out.println(ex.getRequestMethod() + " " + host + path + " " + (p.containsKey("method") ? text(p.get("method")) : ""));
            if (kind.equals("login") && path.endsWith("/CL.do")) json(ex, safe(() -> login(p)));
            else if (kind.equals("rest") && path.endsWith("/restserver.do")) json(ex, rest(p, true));
            else if (kind.equals("talk")) talk(ex, path, p, body);
            else if (kind.equals("img")) image(ex, path);
            else send(ex, 404, "text/plain; charset=UTF-8", ("no such endpoint: " + host + path).getBytes(StandardCharsets.UTF_8), false);
        } catch (Throwable t) {
            t.printStackTrace();
            try { send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8), false); } catch (IOException ignored) { }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) bo.write(b, 0, n);
        return bo.toByteArray();
    }

    /** name=value&... split on '&' only; values percent-decoded to bytes, kept as ISO-8859-1 strings (see text()). */
    static void form(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) return;
        for (String part : q.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            into.put(unpct(eq < 0 ? part : part.substring(0, eq)), unpct(eq < 0 ? "" : part.substring(eq + 1)));
        }
    }

    private static String unpct(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                sb.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else sb.append(c == '+' ? ' ' : c);
        }
        return sb.toString();
    }

    private static boolean isHex(char c) { return Character.digit(c, 16) >= 0; }
    /** The UTF-8 text of a decoded value. */
    static String text(String raw) { return raw == null ? null : new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8); }

    private static void send(HttpExchange ex, int code, String type, byte[] body, boolean gzip) throws IOException {
        if (gzip) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (GZIPOutputStream g = new GZIPOutputStream(bo)) { g.write(body); }
            body = bo.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
        ex.close();
    }

    private static void json(HttpExchange ex, Object v) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", Json.write(v).getBytes(StandardCharsets.UTF_8), false);
    }

    private Object safe(java.util.function.Supplier<Object> f) {
        try {
            synchronized (m) { return f.get(); }
        } catch (ApiError e) {
            return o("error_code", e.code, "error_msg", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return o("error_code", 1, "error_msg", "服务器内部错误：" + e);
        }
    }

    // ================================================================ parameters

    private static ApiError err(int code, String msg) { return new ApiError(code, msg); }

    private static String opt(Map<String, String> p, String k) { String v = text(p.get(k)); return v == null ? "" : v.trim(); }

    private static String req(Map<String, String> p, String k) {
        String v = opt(p, k);
        if (v.isEmpty()) throw err(E_PARAM, "缺少参数：" + k);
        return v;
    }

    private static long id(Map<String, String> p, String k) { return num(k, req(p, k)); }
    private static long optId(Map<String, String> p, String k) { String v = opt(p, k); return v.isEmpty() ? 0 : num(k, v); }
    private static int optInt(Map<String, String> p, String k, int def) { String v = opt(p, k); return v.isEmpty() ? def : (int) num(k, v); }

    private static long num(String k, String v) {
        try { return Long.parseLong(v.trim()); } catch (NumberFormatException e) { throw err(E_PARAM, "参数错误：" + k + "=" + v); }
    }

    private User target(Map<String, String> p, String k) {
        User u = m.user(id(p, k));
        if (u == null) throw err(E_NOUSER, "该用户不存在");
        return u;
    }

    private void guard(User me, long owner) { if (m.denied(me.id, owner)) throw err(E_DENIED, "由于对方的隐私设置，你没有访问权限"); }

    /** 1-based page of count items (count <= 0: everything from the page on). */
    static <T> List<T> page(List<T> l, int page, int count) {
        if (count <= 0) return l;
        int from = Math.max(0, (Math.max(page, 1) - 1) * count);
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + count)));
    }

    private static List<Object> list(Object... v) { return new ArrayList<>(Arrays.asList(v)); }
    private static Map<String, Object> ok() { return o("result", 1); }
    private Map<String, Object> person(long uid, String idKey, String nameKey) { return o(idKey, uid, nameKey, m.name(uid)); }

    // ================================================================ login (CL.do)

    private Object login(Map<String, String> p) {
        String account = req(p, "user"), hash = req(p, "password");
        for (User u : m.users.values()) {
            if (!u.account.equalsIgnoreCase(account)) continue;
            if (!md5(u.pass).equalsIgnoreCase(hash)) break;
            String key = token(24), ticket = token(16);
            m.sessions.put(key, u.id);
            m.tickets.put(ticket, u.id);
            return o("session_key", key, "ticket", ticket, "uid", u.id);
        }
        throw err(E_LOGIN, "帐号或密码错误");
    }

    // ================================================================ REST (restserver.do)

    private Object rest(Map<String, String> p, boolean top) {
        return safe(() -> {
            String method = opt(p, "method");
            if (method.isEmpty() && p.containsKey("data")) method = "photos.upload";
            if (method.isEmpty()) throw err(E_PARAM, "缺少参数：method");
            if (method.equals("batch.run")) {                    // each sub-request checks the session (outer key as fallback)
                if (!top) throw err(E_PARAM, "batch.run 不能嵌套");
                return batch(p);
            }
            User me = null;
            if (!method.matches("phoneclient\\.activeClient|phoneclient\\.getUpdateInfo") || !opt(p, "session_key").isEmpty()) {
                String key = opt(p, "session_key");
                if (key.isEmpty()) throw err(E_NOSESSION, "缺少 session_key，请重新登录");
                Long uid = m.sessions.get(key);
                if (uid == null) throw err(E_SESSION, "会话已过期，请重新登录");
                me = m.user(uid);
            }
            return call(method, p, me);
        });
    }

    private Object batch(Map<String, String> p) {
        Object feed;
        try { feed = Json.parse(req(p, "method_feed")); } catch (RuntimeException e) { throw e instanceof ApiError ? e : err(E_PARAM, "method_feed 不是 JSON 数组"); }
        if (!(feed instanceof List)) throw err(E_PARAM, "method_feed 不是 JSON 数组");
        List<Object> out = new ArrayList<>();
        for (Object el : (List<?>) feed) {
            Map<String, String> sub = new LinkedHashMap<>();
            if (el instanceof Map) for (Map.Entry<?, ?> e : ((Map<?, ?>) el).entrySet())
                sub.put(String.valueOf(e.getKey()), new String(String.valueOf(e.getValue()).getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1));
            else form(new String(String.valueOf(el).getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1), sub);
            if (opt(sub, "session_key").isEmpty() && p.containsKey("session_key")) sub.put("session_key", p.get("session_key"));
            out.add(rest(sub, false));
        }
        return out;
    }

    private Object call(String method, Map<String, String> p, User me) {
        long now = System.currentTimeMillis();
        switch (method) {
            case "phoneclient.activeClient": {
                String data = opt(p, "data");
                try { if (!data.isEmpty()) Json.parse(data); } catch (RuntimeException e) { throw err(E_PARAM, "参数错误：data"); }
                m.activations++;
                return o("result", 1, "count", m.activations);
            }
            case "phoneclient.saveDeviceInfo": me.deviceInfo = req(p, "device_info"); return ok();
            case "phoneclient.getUpdateInfo": {
                long pub = digits(req(p, "pubdate")), build = digits(m.build);
                if (pub < digits(m.minBuild)) return o("type", 2, "info", "您的版本(" + pub + ")已停止服务，请安装新版本 " + m.build + "。");
                if (pub < build) return o("type", 1, "info", "发现新版本 " + m.build + "（当前 " + pub + "），是否退出并下载？");
                return o("type", 0, "info", "当前已是最新版本");
            }
            case "phoneclient.getHome": return home(me, p);
            case "phoneclient.getFeedList": return o("newsfeed", feedFor(me, optInt(p, "offset", 0), optInt(p, "limit", 30)));
            case "feed.read": {
                long fid = id(p, "fid");
                boolean known = false;
                for (Feed f : m.feeds) known |= f.id == fid;
                if (!known) throw err(E_PARAM, "该新鲜事不存在");
                me.hiddenFeeds.add(fid);
                return ok();
            }
            case "wall.dealFangles": {
                Set<String> ids = new HashSet<>(Arrays.asList(req(p, "ids").split(","))), types = new HashSet<>(Arrays.asList(opt(p, "types").split(",")));
                me.notices.removeIf(n -> ids.contains(String.valueOf(n.source)) && (types.contains("") || types.contains(String.valueOf(n.type))));
                return ok();
            }
            case "phoneclient.getFriendRequestInfo": {
                List<Object> l = new ArrayList<>();
                for (Map.Entry<Long, String> r : me.requests.entrySet()) l.add(o("uid", r.getKey(), "user_name", m.name(r.getKey()), "content", r.getValue()));
                return page(l, optInt(p, "page", 1), optInt(p, "count", 20));
            }
            case "requests.dealFriendRequest": {
                int type = optInt(p, "type", 0);
                User from = target(p, "uid");
                if (!me.requests.containsKey(from.id)) throw err(E_PARAM, "没有来自该用户的好友申请");
                if (type == 0) m.befriend(me, from); else me.requests.remove(from.id);
                return ok();
            }
            case "requests.sendFriendRequest": {
                User to = m.user(id(p, "uid"));
                String reason = opt(p, "reason");
                if (reason.contains("http://")) return o("status", 8);
                return o("status", to == null ? 2 : to == me ? 6 : m.request(me, to, reason));
            }
            case "phoneclient.getProfile": return profile(me, target(p, "uid"));
            case "phoneclient.getGossipWall": {
                User owner = target(p, "uid");
                guard(me, owner.id);
                List<Object> l = new ArrayList<>();
                List<Item> all = new ArrayList<>(m.gossip.values());
                Collections.reverse(all);
                for (Item g : all)
                    if (g.owner == owner.id && (!g.whisper || me.id == g.owner || me.id == g.uid))
                        l.add(o("id", g.id, "uid", g.uid, "user_name", m.name(g.uid), "content", g.text, "time", fmt(g.time), "is_whisper", g.whisper ? 1 : 0));
                return o("gossip", page(l, optInt(p, "page", 1), optInt(p, "count", 20)));
            }
            case "phoneclient.postGossip": {
                User owner = target(p, "uid");
                guard(me, owner.id);
                m.addGossip(owner.id, me.id, optId(p, "r_id"), req(p, "content"), optInt(p, "type", 0) == 1, now);
                return ok();
            }
            case "phoneclient.getStatus": {
                User owner = target(p, "uid");
                guard(me, owner.id);
                List<Status> all = new ArrayList<>();
                for (Status s : m.statuses.values()) if (s.uid == owner.id) all.add(s);
                all.sort((a, b) -> Long.compare(b.time, a.time));
                List<Object> l = new ArrayList<>();
                for (Status s : page(all, optInt(p, "page", 1), optInt(p, "count", 20)))
                    l.add(o("doing_id", s.id, "uid", s.uid, "content", s.text, "time", fmt(s.time), "comment_count", s.replies.size()));
                return o("status", l);
            }
            case "users.setStatus": {
                String text = req(p, "status");
                if (text.length() > 140) throw err(E_PARAM, "状态不能超过140个字");
                m.addStatus(m.next++, me.id, text, now);
                return ok();
            }
            case "phoneclient.getStatusReply": {
                Status s = status(id(p, "doingId"), optId(p, "uid"));
                guard(me, s.uid);
                List<Object> l = new ArrayList<>();
                for (Item r : page(s.replies, optInt(p, "page", 1), optInt(p, "count", 50)))
                    l.add(o("reply_id", r.id, "uid", r.uid, "user_name", m.name(r.uid), "content", r.text, "time", fmt(r.time)));
                return o("reply_count", s.replies.size(), "reply", l);
            }
            case "users.replyStatus": {
                Status s = status(id(p, "status_id"), optId(p, "uid"));
                guard(me, s.uid);
                m.replyStatus(s, me.id, optId(p, "r_id"), req(p, "content"), now);
                return ok();
            }
            case "phoneclient.getFriendList": {
                List<Object> l = new ArrayList<>();
                for (Long f : me.friends) { User u = m.user(f); l.add(o("uid", u.id, "user_name", u.name, "doing", u.status)); }
                return o("friends", page(l, optInt(p, "page", 1), optInt(p, "count", 5000)), "total", l.size());
            }
            case "phoneclient.getMessages": return messages(me, p);
            case "phoneclient.getOneMessage": {
                Letter l = letter(me, id(p, "mid"), true);
                l.unread.remove(me.id);
                List<Object> people = new ArrayList<>(), body = new ArrayList<>();
                for (Long u : l.people) people.add(person(u, "uid", "user_name"));
                for (Item i : l.posts) body.add(o("uid", i.uid, "user_name", m.name(i.uid), "content", i.text, "time", fmt(i.time)));
                return o("message_s_id", l.id, "title", l.title, "message", o("people", people, "body", body));
            }
            case "phoneclient.sendMessage": {
                String content = req(p, "content"), to = opt(p, "to_ids");
                if (to.isEmpty()) {
                    long sid = optId(p, "s_id");
                    m.postLetter(letter(me, sid != 0 ? sid : id(p, "r_id"), sid == 0), me.id, content, now);
                    return ok();
                }
                List<Long> ids = new ArrayList<>();
                for (String t : to.split(",")) {
                    if (t.trim().isEmpty()) continue;
                    if (m.user(num("to_ids", t)) == null) throw err(E_NOUSER, "收信人不存在：" + t.trim());
                    ids.add(num("to_ids", t));
                }
                String title = opt(p, "title");
                m.addLetter(me.id, ids, title.isEmpty() ? (content.length() > 12 ? content.substring(0, 12) + "…" : content) : title, content, now);
                return ok();
            }
            case "phoneclient.getBlogs": {
                User owner = target(p, "uid");
                guard(me, owner.id);
                List<Blog> all = new ArrayList<>();
                for (Blog b : m.blogs.values()) if (b.uid == owner.id && !b.deleted) all.add(b);
                all.sort((a, b) -> Long.compare(b.time, a.time));
                List<Object> l = new ArrayList<>();
                for (Blog b : page(all, optInt(p, "page", 1), optInt(p, "count", 20))) {
                    boolean prot = b.pw != null && !b.pw.isEmpty();
                    l.add(o("id", b.id, "uid", b.uid, "title", b.title, "content", prot && me.id != b.uid ? "" : b.content, "time", fmt(b.time),
                            "cate", m.cates.getOrDefault(b.cate, "默认分类"), "password_protected", prot ? 1 : 0));
                }
                return o("from", l);
            }
            case "blog.delete": {
                Blog b = blog(id(p, "id"), 0);
                if (b.uid != me.id) throw err(E_DENIED, "只能删除自己的日志");
                b.deleted = true;
                return ok();
            }
            case "blog.getCategories": {
                List<Object> l = new ArrayList<>();
                for (Map.Entry<Long, String> c : m.cates.entrySet()) l.add(o("cate_id", c.getKey(), "cate_name", c.getValue()));
                return o("cate_info", l);
            }
            case "phoneclient.getBlogAbout": {
                Blog b = blog(id(p, "bid"), optId(p, "uid"));
                guard(me, b.uid);
                if (me.id != b.uid && !pwOk(b.pw, opt(p, "password"), me.id))
                    throw err(E_BLOGPW, opt(p, "password").isEmpty() ? "该日志设置了密码，请输入密码" : "密码错误，请重新输入");
                int count = optInt(p, "count", 100), limit = optInt(p, "comments_limit", 0);
                Map<String, Object> r = new LinkedHashMap<>();
                if (!opt(p, "type").equals("1")) r.put("blog", o("user_name", m.name(b.uid), "title", b.title, "time", fmt(b.time), "content", b.content));
                r.put("comments", comments(me, b.comments, optInt(p, "page", 1), limit > 0 ? Math.min(count, limit) : count, false));
                return r;
            }
            case "phoneclient.addBlogComment": {
                Blog b = blog(id(p, "bid"), optId(p, "uid"));
                guard(me, b.uid);
                m.commentBlog(b, me.id, optId(p, "rid"), req(p, "content"), optInt(p, "type", 0) == 1, now);
                return ok();
            }
            case "phoneclient.addBlog": {
                String title = req(p, "title"), content = req(p, "content");
                if (title.length() > 50 || content.length() > 3000) throw err(E_PARAM, "标题不能超过50字，内容不能超过3000字");
                long cate = optId(p, "cate_id");
                Blog b = m.addBlog(m.next++, me.id, title, content, m.cates.containsKey(cate) ? cate : 0, "", now);
                return o("result", 1, "id", b.id);
            }
            case "phoneclient.share": {
                int type = optInt(p, "type", 0);
                long oid = id(p, "id");
                long owner = type == 1 ? blog(oid, 0).uid : type == 2 ? photo(oid).uid : type == 8 ? album(oid, 0).uid : -1;
                if (owner < 0) throw err(E_PARAM, "参数错误：type");
                guard(me, owner);
                m.share(me.id, type, oid, opt(p, "content"), now);
                return ok();
            }
            case "phoneclient.getAlbums": {
                User owner = target(p, "uid");
                guard(me, owner.id);
                List<Object> l = new ArrayList<>();
                for (Album a : m.albums.values()) {
                    if (a.uid != owner.id) continue;
                    List<Photo> ps = live(a);
                    boolean prot = a.pw != null && !a.pw.isEmpty();
                    long cover = ps.isEmpty() || prot && me.id != a.uid ? 0 : ps.get(ps.size() - 1).id;
                    l.add(o("aid", a.id, "aname", a.name, "uid", a.uid, "user_name", owner.name, "size", ps.size(), "update_time", fmt(a.time),
                            "tiny_url", IMG + "1/" + a.uid + "-" + cover + "-1", "password_protected", prot ? 1 : 0));
                }
                return o("from", page(l, optInt(p, "page", 1), optInt(p, "count", 20)));
            }
            case "phoneclient.getPhotos": {
                Album a = album(id(p, "aid"), optId(p, "uid"));
                guard(me, a.uid);
                if (me.id != a.uid && !pwOk(a.pw, opt(p, "password"), me.id)) throw err(E_ALBUMPW, "该相册设置了密码，请输入密码");
                List<Photo> ps = live(a);
                Collections.reverse(ps);
                List<Object> l = new ArrayList<>();
                for (Photo ph : page(ps, optInt(p, "page", 1), optInt(p, "count", 20)))
                    l.add(o("pid", ph.id, "pname", ph.name, "comments_count", visible(me, ph.comments).size()));
                return o("photo", l);
            }
            case "phoneclient.getPhotoAbout": {
                Photo ph = photo(id(p, "pid"));
                Album a = m.albums.get(ph.aid);
                guard(me, a.uid);
                if (me.id != a.uid && !pwOk(a.pw, opt(p, "password"), me.id)) throw err(E_ALBUMPW, "该照片所在相册设置了密码");
                return o("pname", ph.name, "comments", comments(me, ph.comments, optInt(p, "page", 1), optInt(p, "count", 100), optInt(p, "comment_order", 0) == 1));
            }
            case "photos.delete": {
                List<Photo> del = new ArrayList<>();
                for (String s : req(p, "ids").split(",")) {
                    if (s.trim().isEmpty()) continue;
                    Photo ph = photo(num("ids", s));
                    if (ph.uid != me.id) throw err(E_DENIED, "只能删除自己的照片");
                    del.add(ph);
                }
                for (Photo ph : del) ph.deleted = true;
                return ok();
            }
            case "phoneclient.addCommentOfPic": {
                Photo ph = photo(id(p, "pid"));
                guard(me, ph.uid);
                m.commentPhoto(ph, me.id, optId(p, "rid"), req(p, "content"), optInt(p, "type", 0) == 1, now);
                return ok();
            }
            case "photos.upload": {
                byte[] data = p.getOrDefault("data", "").getBytes(StandardCharsets.ISO_8859_1);
                if (mime(data) == null) throw err(E_PARAM, "上传的不是 JPEG 或 PNG 图片");
                long aid = optId(p, "aid");
                Album a = aid == 0 ? m.mobileAlbum(me) : album(aid, 0);
                if (a.uid != me.id) throw err(E_DENIED, "不能上传到别人的相册");
                String caption = opt(p, "caption");
                Photo ph = m.addPhoto(m.next++, a, caption.isEmpty() ? (a.id == me.headAid ? "头像" : "手机照片") + " " + fmt(now).substring(5, 16) : caption, data, now);
                return o("aid", a.id, "src", a.id == me.headAid ? me.headUrl() : IMG + "2/" + me.id + "-" + ph.id + "-3");
            }
            default: throw err(E_METHOD, "未知的方法：" + method);
        }
    }

    private static long digits(String s) { String d = s.replaceAll("\\D", ""); return d.isEmpty() ? 0 : Long.parseLong(d.length() > 14 ? d.substring(0, 14) : d); }

    private Status status(long id, long uid) {
        Status s = m.statuses.get(id);
        if (s == null || uid != 0 && s.uid != uid) throw err(E_STATUS, "该条状态已被删除！");
        return s;
    }

    private Blog blog(long id, long uid) {
        Blog b = m.blogs.get(id);
        if (b == null || b.deleted || uid != 0 && b.uid != uid) throw err(E_BLOG, "该日志不存在或已被删除");
        return b;
    }

    private Photo photo(long id) {
        Photo ph = m.photos.get(id);
        if (ph == null || ph.deleted) throw err(E_PHOTO, "该照片不存在或已被删除");
        return ph;
    }

    private Album album(long id, long uid) {
        Album a = m.albums.get(id);
        if (a == null || uid != 0 && a.uid != uid) throw err(E_DENIED, "该相册不存在");
        return a;
    }

    /** Whispers are seen by the object owner, the writer and the user answered. */
    private static List<Item> visible(User me, List<Item> all) {
        List<Item> l = new ArrayList<>();
        for (Item c : all) if (!c.whisper || me.id == c.owner || me.id == c.uid || me.id == c.rid) l.add(c);
        return l;
    }

    private List<Object> comments(User me, List<Item> all, int page, int count, boolean newestFirst) {
        List<Item> v = visible(me, all);
        if (newestFirst) Collections.reverse(v);
        List<Object> l = new ArrayList<>();
        for (Item c : page(v, page, count))
            l.add(o("id", c.id, "uid", c.uid, "user_name", m.name(c.uid), "content", c.text, "time", fmt(c.time), "is_whisper", c.whisper ? 1 : 0));
        return l;
    }

    private Map<String, Object> home(User me, Map<String, String> p) {
        String fields = opt(p, "feilds").isEmpty() ? opt(p, "fields") : opt(p, "feilds");
        boolean all = fields.isEmpty();
        int unread = 0;
        for (Letter l : m.letters.values()) if (l.unread.contains(me.id)) unread++;
        Map<String, Object> r = o("name", me.name, "status", me.status, "friend_request_total", me.requests.size(), "message_total", unread, "head_aid", me.headAid);
        if (all || fields.contains("birthday")) {
            List<Object> l = new ArrayList<>();
            java.time.LocalDate today = java.time.LocalDate.now();
            for (Long f : me.friends) {
                User u = m.user(f);
                int mo = Integer.parseInt(u.birth.substring(0, 2)), d = Integer.parseInt(u.birth.substring(3, 5));
                java.time.LocalDate next = today.withMonth(mo).withDayOfMonth(Math.min(d, today.withMonth(mo).lengthOfMonth()));
                if (next.isBefore(today)) next = next.plusYears(1);
                if (java.time.temporal.ChronoUnit.DAYS.between(today, next) <= 7) l.add(o("uid", u.id, "user_name", u.name, "birth_month", mo, "birth_day", d));
            }
            r.put("birthday", l);
        }
        if (all || fields.contains("fangle")) {
            List<Object> l = new ArrayList<>();
            List<Notice> ns = new ArrayList<>(me.notices);
            ns.sort((x, y) -> Long.compare(y.time, x.time));
            for (Notice n : page(ns, 1, optInt(p, "fangles_limit", 99)))
                l.add(o("type", n.type, "source_id", n.source, "uid", n.from, "user_name", m.name(n.from), "owner_id", n.owner, "aid", n.aid, "title", n.title, "time", fmt(n.time)));
            r.put("fangles", l);
        }
        if (all || fields.contains("feed")) r.put("newsfeed", feedFor(me, 0, optInt(p, "feeds_limit", 30)));
        return r;
    }

    /** The user's news feed: own and friends' items, newest first, minus hidden ones and ones whose object is gone. */
    private List<Object> feedFor(User me, int offset, int limit) {
        List<Feed> fs = new ArrayList<>();
        for (Feed f : m.feeds) if ((f.actor == me.id || me.friends.contains(f.actor)) && !me.hiddenFeeds.contains(f.id) && m.alive(f)) fs.add(f);
        fs.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : Long.compare(b.id, a.id));
        List<Object> l = new ArrayList<>();
        for (Feed f : fs.subList(Math.min(Math.max(offset, 0), fs.size()), Math.min(fs.size(), Math.max(offset, 0) + Math.max(limit, 0)))) {
            int replies = f.type == 10 ? m.statuses.get(f.obj).replies.size() : f.type == 20 ? m.blogs.get(f.obj).comments.size()
                    : f.type == 30 || f.type == 32 ? m.photos.get(f.pic).comments.size() : 0;
            l.add(o("type", f.type, "feed_id", f.id, "id", f.obj, "title", f.title, "content", f.content, "album_name", f.album, "pic_id", f.pic,
                    "pic_count", f.count, "reply_count", replies, "from", list(person(f.actor, "id", "name")),
                    "friend", f.friend == 0 ? list() : list(person(f.friend, "id", "name")), "time", fmt(f.time)));
        }
        return l;
    }

    private Map<String, Object> profile(User me, User u) {
        guard(me, u.id);
        if (me != u) {
            u.visitors.removeIf(v -> v[0] == me.id);
            u.visitors.add(0, new long[] {me.id, System.currentTimeMillis()});
        }
        List<Object> visitors = new ArrayList<>();
        for (long[] v : page(u.visitors, 1, 9))
            visitors.add(o("uid", v[0], "user_name", m.name(v[0]), "time", fmt(v[1]), "online", m.online(v[0]) ? 1 : 0));
        return o("uid", u.id, "user_name", u.name, "head_url", u.headUrl(), "status", o("doing_id", String.valueOf(u.statusId), "content", u.status),
                "is_my_friend", me == u || me.friends.contains(u.id) ? 1 : 0,
                "info", list("家乡：" + u.home + "\n好友：" + u.friends.size() + " 人\n帐号：" + u.account, "姓名：" + u.name, "性别：" + u.sex, "生日：" + u.birth),
                "recent_visitor", visitors);
    }

    private Object messages(User me, Map<String, String> p) {
        List<Letter> ls = new ArrayList<>();
        for (Letter l : m.letters.values()) if (l.people.contains(me.id)) ls.add(l);
        ls.sort((a, b) -> Long.compare(b.posts.get(b.posts.size() - 1).time, a.posts.get(a.posts.size() - 1).time));
        List<Object> out = new ArrayList<>();
        for (Letter l : page(ls, optInt(p, "page", 1), optInt(p, "count", 20))) {
            Item last = l.posts.get(l.posts.size() - 1);
            long peer = last.uid;
            if (peer == me.id) for (Long u : l.people) if (u != me.id) { peer = u; break; }
            out.add(o("id", l.id, "uid", peer, "user_name", m.name(peer), "time", fmt(last.time), "content", last.text, "title", l.title,
                    "read", l.unread.contains(me.id) ? 0 : 1));
        }
        return o("messages", out);
    }

    /** A letter thread by id, or (tolerating the client's mixed-up ids) the latest thread with a peer uid. */
    private Letter letter(User me, long id, boolean peerFallback) {
        Letter l = m.letters.get(id);
        if (l != null && l.people.contains(me.id)) return l;
        if (peerFallback) {
            Letter best = null;
            for (Letter c : m.letters.values()) if (c.people.contains(me.id) && c.people.contains(id) && id != me.id) best = c;
            if (best != null) return best;
        }
        throw err(E_PARAM, "该站内信不存在");
    }

    // ================================================================ talk server (m.talk)

    private void talk(HttpExchange ex, String path, Map<String, String> p, byte[] body) throws IOException {
        long uid = opt(p, "uid").matches("\\d{1,18}") ? Long.parseLong(opt(p, "uid")) : -1;
        String sid = opt(p, "sid"), pw = opt(p, "pw");
        Long who;
        synchronized (m) { who = path.endsWith("/wap_getonlinefriends.do") ? m.tickets.get(opt(p, "t")) : sid.isEmpty() ? m.tickets.get(pw) : m.sids.get(sid); }
        if (who == null || who != uid) { send(ex, 403, "text/plain; charset=UTF-8", "invalid ticket or sid".getBytes(StandardCharsets.UTF_8), false); return; }
        if (path.endsWith("/wap_getonlinefriends.do")) {
            List<Object> l = new ArrayList<>();
            synchronized (m) {
                for (Long f : m.user(uid).friends)
                    if (m.online(f)) { User u = m.user(f); l.add(o("id", u.id, "name", u.name, "tiny", u.headUrl(), "doing", u.status, "status", 1)); }
            }
            send(ex, 200, "application/json; charset=UTF-8", Json.write(o("onlineFriendsCount", l.size(), "friends", l)).getBytes(StandardCharsets.UTF_8), true);
        } else if (path.endsWith("/wap_comet_get") && sid.isEmpty()) {
            String newSid = token(20);
            synchronized (m) { m.sids.put(newSid, uid); m.lastSeen.put(uid, System.currentTimeMillis()); }
            send(ex, 200, "text/plain; charset=UTF-8", newSid.getBytes(StandardCharsets.US_ASCII), false);
        } else if (path.endsWith("/wap_comet_get")) {
            long ack = opt(p, "mid").matches("\\d{1,18}") ? Long.parseLong(opt(p, "mid")) : 0;
            StringBuilder sb = new StringBuilder("<msglist>");
            synchronized (m) {
                List<Object[]> q = m.queues.computeIfAbsent(uid, k -> new ArrayList<>());
                q.removeIf(e -> (Long) e[0] <= ack);
                long until = System.currentTimeMillis() + POLL_MS;
                for (long left; q.isEmpty() && (left = until - System.currentTimeMillis()) > 0; ) {
                    m.lastSeen.put(uid, System.currentTimeMillis());
                    try { m.wait(left); } catch (InterruptedException e) { break; }
                }
                m.lastSeen.put(uid, System.currentTimeMillis());
                for (Object[] e : q) sb.append(e[1]);
            }
            send(ex, 200, "text/xml; charset=UTF-8", sb.append("</msglist>").toString().getBytes(StandardCharsets.UTF_8), true);
        } else if (path.endsWith("/wap_comet_broadcast")) {
            String xml = new String(body, StandardCharsets.UTF_8);
            NodeList msgs;
            try {   // the sendlist is read as XML, the "/0" after it aside
                msgs = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(
                        new StringReader(xml.substring(0, xml.lastIndexOf('>') + 1)))).getElementsByTagName("message");
            } catch (Exception e) {
                send(ex, 400, "text/plain; charset=UTF-8", ("malformed sendlist: " + e.getMessage()).getBytes(StandardCharsets.UTF_8), false);
                return;
            }
            int sent = 0;
            synchronized (m) {
                m.lastSeen.put(uid, System.currentTimeMillis());
                for (int i = 0; i < msgs.getLength(); i++) {
                    Element e = (Element) msgs.item(i);
                    NodeList b = e.getElementsByTagName("body");
                    String to = e.getAttribute("to").replaceAll("@.*", "");
                    if (!"chat".equals(e.getAttribute("type")) || b.getLength() == 0 || !to.matches("\\d+") || m.user(Long.parseLong(to)) == null) continue;
                    m.push(Long.parseLong(to), "chat", " from=\"" + uid + "@talk.xiaonei.com\" fname=\"" + esc(m.name(uid)) + "\"><body>" + esc(b.item(0).getTextContent()) + "</body></message>");
                    sent++;
                }
            }
            send(ex, 200, "text/plain; charset=UTF-8", ("sent " + sent).getBytes(StandardCharsets.UTF_8), true);
        } else send(ex, 404, "text/plain; charset=UTF-8", "no such talk endpoint".getBytes(StandardCharsets.UTF_8), false);
    }

    // ================================================================ images (img.meltavex.com/<kind>/<id>)

    private void image(HttpExchange ex, String path) throws IOException {
        String[] k = path.substring(1).split("/");
        String[] id = k[k.length - 1].split("-");
        byte[] img = null;
        synchronized (m) {
            if (k.length == 2) try {
                User u = m.user(Long.parseLong(id[0]));
                if (u != null && k[0].equals("0")) img = u.avatar != null ? thumb(u.avatar, true) : draw(50, 50, u.color, u.account.substring(0, 1).toUpperCase(), false);
                else if (u != null && id.length == 3) {
                    Photo ph = m.photos.get(Long.parseLong(id[1]));
                    boolean big = k[0].equals("2");
                    if (id[1].equals("0")) img = draw(50, 50, 0x999999, "?", false);
                    else if (ph != null && !ph.deleted && ph.uid == u.id)
                        img = ph.data == null ? draw(big ? 240 : 50, big ? 180 : 50, (int) (ph.id * 0x9E3779B1L) & 0xffffff, "#" + ph.id, true)
                                : big ? ph.data : thumb(ph.data, false);
                }
            } catch (NumberFormatException ignored) { }
        }
        if (img == null) send(ex, 404, "text/plain; charset=UTF-8", "no such image".getBytes(StandardCharsets.UTF_8), false);
        else send(ex, 200, mime(img), img, false);
    }

    static String mime(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8) return "image/jpeg";
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        return null;
    }

    /** A PNG: a coloured square with a label (avatars), or a little landscape (photos). */
    static byte[] draw(int w, int h, int rgb, String label, boolean scene) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        if (scene) {
            g.setColor(new Color(255, 230, 120));
            g.fillOval(w * 3 / 4 - h / 10, h / 8, h / 5, h / 5);
            g.setColor(new Color(rgb).darker().darker());
            g.fillPolygon(new int[] {0, w / 3, w * 2 / 3, w}, new int[] {h, h / 3, h * 2 / 3, h}, 4);
        }
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.min(w, h) / (scene ? 5 : 2)));
        FontMetrics fm = g.getFontMetrics();
        g.drawString(label, (w - fm.stringWidth(label)) / 2, scene ? h - fm.getDescent() - 4 : (h + fm.getAscent() - fm.getDescent()) / 2);
        g.dispose();
        return encode(img, "png");
    }

    /** An uploaded picture as served small: an avatar (square) at 50x50, a thumbnail within 50x50, as the client lays them out. */
    private static byte[] thumb(byte[] data, boolean square) {
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
            if (src == null || src.getWidth() <= 50 && src.getHeight() <= 50 && !square) return data;
            int side = Math.min(src.getWidth(), src.getHeight());
            if (square) src = src.getSubimage((src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
            double s = 50.0 / Math.max(src.getWidth(), src.getHeight());
            BufferedImage t = new BufferedImage(Math.max(1, (int) Math.round(src.getWidth() * s)), Math.max(1, (int) Math.round(src.getHeight() * s)), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = t.createGraphics();
            g.drawImage(src.getScaledInstance(t.getWidth(), t.getHeight(), Image.SCALE_SMOOTH), 0, 0, null);
            g.dispose();
            return encode(t, "jpg");
        } catch (IOException e) {
            return data;
        }
    }

    private static byte[] encode(BufferedImage img, String fmt) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ImageIO.write(img, fmt, bo);
            return bo.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
