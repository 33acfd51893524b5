// Stub: the in-memory state of the stand-in social network (replaces the servers' databases): users,
// friendships, statuses, gossip, blogs, albums and photos, letters, news feed, notices (fangles),
// sessions and the talk server's message queues. Seeded from a small '|'-separated text file.
// All access is synchronized on the Model instance; talk long-polls wait on it.
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;

final class Model {
    static final String IMG = "http://img.meltavex.com/";
    static final String MOBILE_ALBUM = "手机相册", HEAD_ALBUM = "头像相册";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static final class User {
        long id, headAid, mobileAid, statusId;
        String account, pass, name, sex, birth, home, status = "", deviceInfo = "";
        int color, avatarVer;
        boolean priv;
        byte[] avatar;                                               // null: drawn
        final Set<Long> friends = new TreeSet<>();
        final Map<Long, String> requests = new LinkedHashMap<>();    // pending requests: from uid -> reason
        final List<long[]> visitors = new ArrayList<>();             // {uid, time}, newest first
        final Set<Long> hiddenFeeds = new HashSet<>();
        final List<Notice> notices = new ArrayList<>();
        String headUrl() { return IMG + "0/" + id + (avatarVer > 0 ? "-" + avatarVer : ""); }
    }
    /** A reply, comment, gossip entry or letter post. owner: board / object owner; rid: user answered. */
    static final class Item { long id, uid, owner, rid, time; String text; boolean whisper; }
    static final class Status { long id, uid, time; String text; final List<Item> replies = new ArrayList<>(); }
    static final class Blog { long id, uid, cate, time; String title, content, pw; boolean deleted; final List<Item> comments = new ArrayList<>(); }
    static final class Album { long id, uid, time; String name, pw; final List<Photo> photos = new ArrayList<>(); }
    static final class Photo { long id, aid, uid, time; String name; byte[] data; boolean deleted; final List<Item> comments = new ArrayList<>(); }
    static final class Letter { long id; String title; final List<Long> people = new ArrayList<>(); final List<Item> posts = new ArrayList<>(); final Set<Long> unread = new HashSet<>(); }
    static final class Feed { long id, actor, obj, pic, friend, time; int type, count; String title = "", content = "", album = ""; }
    static final class Notice { int type; long source, from, owner, aid, time; String title; }

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<Long, Status> statuses = new HashMap<>();
    final Map<Long, Item> gossip = new LinkedHashMap<>();
    final Map<Long, Blog> blogs = new LinkedHashMap<>();
    final Map<Long, Album> albums = new LinkedHashMap<>();
    final Map<Long, Photo> photos = new HashMap<>();
    final Map<Long, Letter> letters = new LinkedHashMap<>();
    final List<Feed> feeds = new ArrayList<>();
    final Map<Long, String> cates = new LinkedHashMap<>();
    final Map<String, Long> sessions = new HashMap<>(), tickets = new HashMap<>(), sids = new HashMap<>();
    final Map<Long, Long> lastSeen = new HashMap<>();                // talk: uid -> last request time
    final Map<Long, List<Object[]>> queues = new HashMap<>();        // talk: uid -> {Long id, String xml}
    String build = "20100202", minBuild = "0";
    int activations;
    long next = 1, msgSeq = 1;
    final long start = System.currentTimeMillis();

    // ---------------------------------------------------------------- helpers

    static String fmt(long t) { return LocalDateTime.ofInstant(Instant.ofEpochMilli(t), ZoneId.systemDefault()).format(TIME); }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** Album / blog password check: the client sends MD5(password + viewer uid). */
    static boolean pwOk(String stored, String given, long viewer) {
        return stored == null || stored.isEmpty() || md5(stored + viewer).equalsIgnoreCase(given == null ? "" : given.trim());
    }

    User user(long id) { return users.get(id); }
    String name(long id) { User u = users.get(id); return u == null ? "" : u.name; }
    boolean friends(long a, long b) { User u = users.get(a); return u != null && u.friends.contains(b); }
    /** Private users show nothing to non-friends. */
    boolean denied(long viewer, long owner) { User o = users.get(owner); return o != null && o.priv && viewer != owner && !friends(viewer, owner); }
    boolean online(long uid) { Long t = lastSeen.get(uid); return t != null && System.currentTimeMillis() - t < 60000; }
    static String token(int n) { String a = "abcdefghijkmnpqrstuvwxyz23456789"; StringBuilder sb = new StringBuilder(); Random r = new java.security.SecureRandom(); for (int i = 0; i < n; i++) sb.append(a.charAt(r.nextInt(a.length()))); return sb.toString(); }

    // ---------------------------------------------------------------- writes (used by the seed and by REST)

    User addUser(long id, String account, String pass, String name, int color, String sex, String birth, String home, boolean priv) {
        User u = new User();
        u.id = id; u.account = account; u.pass = pass; u.name = name; u.color = color; u.sex = sex; u.birth = birth; u.home = home; u.priv = priv;
        users.put(id, u);
        u.headAid = addAlbum(id, HEAD_ALBUM, "", start).id;
        return u;
    }

    Album addAlbum(long uid, String name, String pw, long time) { return addAlbum(next++, uid, name, pw, time); }
    Album addAlbum(long id, long uid, String name, String pw, long time) {
        Album a = new Album();
        a.id = id; a.uid = uid; a.name = name; a.pw = pw; a.time = time;
        albums.put(id, a);
        return a;
    }

    Album mobileAlbum(User u) {
        if (u.mobileAid == 0) u.mobileAid = addAlbum(u.id, MOBILE_ALBUM, "", System.currentTimeMillis()).id;
        return albums.get(u.mobileAid);
    }

    Status addStatus(long id, long uid, String text, long time) {
        Status s = new Status();
        s.id = id; s.uid = uid; s.text = text; s.time = time;
        statuses.put(id, s);
        User u = users.get(uid);
        if (time >= statusTime(u)) { u.status = text; u.statusId = id; }
        Feed f = feed(10, uid, id, time);
        f.content = text;
        pushFeed(f);
        return s;
    }
    private long statusTime(User u) { Status s = statuses.get(u.statusId); return s == null ? Long.MIN_VALUE : s.time; }

    Item item(long uid, long owner, long rid, String text, boolean whisper, long time) {
        Item i = new Item();
        i.id = next++; i.uid = uid; i.owner = owner; i.rid = rid; i.text = text; i.whisper = whisper; i.time = time;
        return i;
    }

    Item replyStatus(Status s, long uid, long rid, String text, long time) {
        Item i = item(uid, s.uid, rid, text, false, time);
        s.replies.add(i);
        answer(uid, s.uid, rid, 65549, 65552, s.id, s.uid, 0, s.text, time);
        return i;
    }

    Item addGossip(long owner, long uid, long rid, String text, boolean whisper, long time) {
        Item i = item(uid, owner, rid, text, whisper, time);
        gossip.put(i.id, i);
        answer(uid, owner, rid, 16, 512, i.id, owner, 0, text, time);
        return i;
    }

    Blog addBlog(long id, long uid, String title, String content, long cate, String pw, long time) {
        Blog b = new Blog();
        b.id = id; b.uid = uid; b.title = title; b.content = content; b.cate = cate; b.pw = pw; b.time = time;
        blogs.put(id, b);
        Feed f = feed(20, uid, id, time);
        f.title = title;
        pushFeed(f);
        return b;
    }

    Item commentBlog(Blog b, long uid, long rid, String text, boolean whisper, long time) {
        Item i = item(uid, b.uid, rid, text, whisper, time);
        b.comments.add(i);
        answer(uid, b.uid, rid, 1, 32, b.id, b.uid, 0, b.title, time);
        return i;
    }

    Photo addPhoto(long id, Album a, String name, byte[] data, long time) {
        Photo p = new Photo();
        p.id = id; p.aid = a.id; p.uid = a.uid; p.name = name; p.data = data; p.time = time;
        photos.put(id, p);
        a.photos.add(p);
        a.time = Math.max(a.time, time);
        User u = users.get(a.uid);
        if (a.id == u.headAid) {
            if (data != null) { u.avatar = data; u.avatarVer++; }
            return p;
        }
        Feed f = feeds.isEmpty() ? null : feeds.get(feeds.size() - 1);   // uploads to one album within an hour share a feed
        if (f == null || f.type != 30 || f.obj != a.id || Math.abs(time - f.time) > 3600000L) { f = feed(30, a.uid, a.id, time); f.album = a.name; }
        f.pic = id; f.count++; f.time = Math.max(f.time, time);
        pushFeed(f);
        return p;
    }

    Item commentPhoto(Photo p, long uid, long rid, String text, boolean whisper, long time) {
        Item i = item(uid, p.uid, rid, text, whisper, time);
        p.comments.add(i);
        answer(uid, p.uid, rid, 4, 128, p.id, p.uid, p.aid, p.name, time);
        return i;
    }

    /** Share types 1 blog, 2 photo, 8 album become feeds 21, 32, 33 (the id of 32 is the photo's album). */
    Feed share(long uid, int type, long objId, String content, long time) {
        Feed f;
        if (type == 1) { Blog b = blogs.get(objId); f = feed(21, uid, b.id, time); f.title = b.title; f.friend = b.uid; }
        else if (type == 2) { Photo p = photos.get(objId); f = feed(32, uid, p.aid, time); f.album = p.name; f.pic = p.id; f.count = 1; f.friend = p.uid; }
        else { Album a = albums.get(objId); f = feed(33, uid, a.id, time); f.album = a.name; f.count = live(a).size(); f.friend = a.uid; }
        f.content = content;
        pushFeed(f);
        return f;
    }

    Letter addLetter(long from, List<Long> to, String title, String text, long time) {
        Letter l = new Letter();
        l.id = next++; l.title = title;
        l.people.add(from);
        for (Long t : to) if (!l.people.contains(t)) l.people.add(t);
        letters.put(l.id, l);
        postLetter(l, from, text, time);
        return l;
    }

    void postLetter(Letter l, long from, String text, long time) {
        l.posts.add(item(from, 0, 0, text, false, time));
        for (Long p : l.people) if (p != from) l.unread.add(p);
        l.unread.remove(from);
    }

    /** A friend request; if the target had already asked, both become friends. Returns the client's status code. */
    int request(User from, User to, String reason) {
        if (from.friends.contains(to.id)) return 1;
        if (from.requests.remove(to.id) != null) { befriend(from, to); return 1; }
        to.requests.put(from.id, reason);
        return 0;
    }

    void befriend(User a, User b) { a.friends.add(b.id); b.friends.add(a.id); a.requests.remove(b.id); b.requests.remove(a.id); }

    static List<Photo> live(Album a) { List<Photo> l = new ArrayList<>(); for (Photo p : a.photos) if (!p.deleted) l.add(p); return l; }

    // ---------------------------------------------------------------- feed, notices, talk pushes

    private Feed feed(int type, long actor, long obj, long time) {
        Feed f = new Feed();
        f.id = next++; f.type = type; f.actor = actor; f.obj = obj; f.time = time;
        feeds.add(f);
        return f;
    }

    /** Whether the feed's object still exists. */
    boolean alive(Feed f) {
        switch (f.type) {
            case 10: return statuses.containsKey(f.obj);
            case 20: case 21: { Blog b = blogs.get(f.obj); return b != null && !b.deleted; }
            case 30: case 32: { Photo p = photos.get(f.pic); return p != null && !p.deleted; }
            default: return albums.containsKey(f.obj);
        }
    }

    /** Notices for an answer: to the object's owner (typeOwner) and to the user answered (typeRid). */
    private void answer(long from, long owner, long rid, int typeOwner, int typeRid, long source, long objOwner, long aid, String title, long time) {
        notice(owner, typeOwner, from, source, objOwner, aid, title, time);
        if (rid != 0 && rid != owner) notice(rid, typeRid, from, source, objOwner, aid, title, time);
    }

    private void notice(long to, int type, long from, long source, long owner, long aid, String title, long time) {
        User u = users.get(to);
        if (u == null || to == from) return;
        Notice n = new Notice();
        n.type = type; n.from = from; n.source = source; n.owner = owner; n.aid = aid; n.title = title; n.time = time;
        u.notices.add(0, n);
        if (online(to))
            push(to, "phone_notify", "><reply><type>" + type + "</type><source>" + source + "</source><fromid>" + from
                    + "</fromid><fromname>" + plain(name(from)) + "</fromname><ownerid>" + owner + "</ownerid><psource>" + aid
                    + "</psource><title>" + plain(title) + "</title><time>" + time + "</time></reply></message>");
    }

    /** Live feed item for online friends (client feed codes, epoch-millisecond time). */
    private void pushFeed(Feed f) {
        int[][] map = {{10, 502}, {20, 601}, {21, 102}, {30, 701}, {32, 103}, {33, 104}};
        int t = 0;
        for (int[] m : map) if (m[0] == f.type) t = m[1];
        String xml = "><xfeed><type>" + t + "</type><feedid>" + f.id + "</feedid><from><id>" + f.actor
                + "</id><name>" + plain(name(f.actor)) + "</name></from><friend><id>" + f.friend + "</id><name>" + plain(name(f.friend))
                + "</name></friend><id>" + f.obj + "</id><title>" + plain(f.title) + "</title><content>" + plain(f.content) + "</content><albumname>"
                + plain(f.album) + "</albumname><picid>" + f.pic + "</picid><count>" + f.count + "</count><time>" + f.time + "</time></xfeed></message>";
        User u = users.get(f.actor);
        if (u != null) for (Long fr : u.friends) if (online(fr)) push(fr, "phone_notify", xml);
    }

    /** Pushed titles are parsed twice by the client (outer XML, then as rich text): keep them free of markup. */
    static String plain(String s) { return s == null ? "" : s.replace('&', '＆').replace('<', '＜').replace('>', '＞'); }
    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    /** Queues a talk message {@code <message type="type" id="N"rest} and wakes the recipient's long-poll. */
    synchronized void push(long uid, String type, String rest) {
        long id = msgSeq++;
        queues.computeIfAbsent(uid, k -> new ArrayList<>()).add(new Object[] {id, "<message type=\"" + type + "\" id=\"" + id + "\"" + rest});
        notifyAll();
    }

    // ---------------------------------------------------------------- seed

    /** Seed lines: kind|field|field...; '#' starts a comment. See stubs/seed.txt for the kinds. */
    static Model load(String path) throws IOException {
        Model m = new Model();
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            rows.add(f);
            if (f[0].matches("status|blog|album|photo")) m.next = Math.max(m.next, Long.parseLong(f[1]) + 1);
        }
        for (String[] f : rows) {
            try {
                m.seed(f);
            } catch (RuntimeException e) {
                throw new IOException("bad seed line: " + String.join("|", f) + " (" + e + ")");
            }
        }
        return m;
    }

    private void seed(String[] f) {
        switch (f[0]) {
            case "build": build = f[1]; minBuild = f[2]; break;
            case "cate": cates.put(Long.parseLong(f[1]), f[2]); break;
            case "user": {
                String birth = f[7].equals("today") ? LocalDate.now().toString().substring(5) : f[7];
                addUser(Long.parseLong(f[1]), f[2], f[3], f[4], Integer.parseInt(f[5], 16), f[6], birth, f[8], f[9].equals("private"));
                break;
            }
            case "friend": befriend(user(Long.parseLong(f[1])), user(Long.parseLong(f[2]))); break;
            case "request": request(user(Long.parseLong(f[1])), user(Long.parseLong(f[2])), f[3]); break;
            case "status": addStatus(Long.parseLong(f[1]), Long.parseLong(f[2]), f[4], when(f[3])); break;
            case "sreply": replyStatus(statuses.get(Long.parseLong(f[1])), Long.parseLong(f[2]), 0, f[4], when(f[3])); break;
            case "gossip": addGossip(Long.parseLong(f[1]), Long.parseLong(f[2]), 0, f[5], f[4].equals("1"), when(f[3])); break;
            case "blog": addBlog(Long.parseLong(f[1]), Long.parseLong(f[2]), f[6], f[7].replace("\\n", "\n"), Long.parseLong(f[4]), f[5], when(f[3])); break;
            case "bcomment": commentBlog(blogs.get(Long.parseLong(f[1])), Long.parseLong(f[2]), 0, f[5], f[4].equals("1"), when(f[3])); break;
            case "album": addAlbum(Long.parseLong(f[1]), Long.parseLong(f[2]), f[4], f[3], when("-7d")); break;
            case "photo": addPhoto(Long.parseLong(f[1]), albums.get(Long.parseLong(f[2])), f[4], null, when(f[3])); break;
            case "pcomment": commentPhoto(photos.get(Long.parseLong(f[1])), Long.parseLong(f[2]), 0, f[5], f[4].equals("1"), when(f[3])); break;
            case "message": addLetter(Long.parseLong(f[1]), Collections.singletonList(Long.parseLong(f[2])), f[4], f[5], when(f[3])); break;
            default: throw new IllegalArgumentException("unknown kind " + f[0]);
        }
    }

    /** "-2d", "-3h", "-30m" before start, or "yyyy-MM-dd HH:mm:ss". */
    private long when(String s) {
        if (s.startsWith("-")) {
            long n = Long.parseLong(s.substring(1, s.length() - 1));
            char u = s.charAt(s.length() - 1);
            return start - n * (u == 'd' ? 86400000L : u == 'h' ? 3600000L : 60000L);
        }
        return LocalDateTime.parse(s, TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
