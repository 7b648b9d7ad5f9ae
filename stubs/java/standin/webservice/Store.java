// Stand-in for the data behind the forum and community web service (Config.URL_WS / URL_WS_CLUB): members,
// forums, topics, posts, private messages, albums, photos, articles, comments and live items, kept in memory,
// seeded from stubs/data/webservice.json, and written out in the JSON shapes the app's parsers read.
package standin.webservice;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

final class Store {

    static final class Node { int id; String name, color; Node up; final List<Node> kids = new ArrayList<>(); }

    static final class Topic {
        final int id; final Node forum, cat, sub; final String title; boolean sticky, closed; final List<Entry> posts = new ArrayList<>();

        Topic(int id, Node forum, Node cat, Node sub, String title) { this.id = id; this.forum = forum; this.cat = cat; this.sub = sub; this.title = title; }
    }

    /** A post, private message, photo, article or comment; in = its topic, thread, album or commented entry. */
    static final class Entry {
        final int id; int pos, views; final String kind, title, content; String url; final Member by; final long date; final Object in; final Set<Member> votes = new HashSet<>();

        Entry(int id, String kind, Member by, String title, String content, long date, Object in) {
            this.id = id; this.kind = kind; this.by = by; this.title = title; this.content = content; this.date = date; this.in = in;
        }
    }

    static final class Album {
        final String id, title; final Member owner; boolean hidden; final List<Entry> photos = new ArrayList<>();

        Album(String id, String title, Member owner) { this.id = id; this.title = title; this.owner = owner; }
    }

    static final class MpThread { int id; String title; boolean closed; final List<Member> people = new ArrayList<>(); final List<Entry> msgs = new ArrayList<>(); final Set<Member> read = new HashSet<>(), gone = new HashSet<>(); }

    static final class Live {
        final int id; final Member who; final String type; final Object ref; final long date;

        Live(int id, Member who, String type, Object ref, long date) { this.id = id; this.who = who; this.type = type; this.ref = ref; this.date = date; }
    }

    static final class Member {
        int id; String pseudo, slug, password, avatar, hash; JSONObject info;
        final Set<Member> friends = new LinkedHashSet<>(), invited = new LinkedHashSet<>();
        final Set<Integer> favs = new HashSet<>();
        final Map<Integer, Integer> read = new HashMap<>();
        final List<JSONObject> avatars = new ArrayList<>();
        final List<Album> albums = new ArrayList<>();
    }

    final String base, ws, club, apps;
    final JSONObject seed;
    final Map<String, Member> members = new LinkedHashMap<>(), sessions = new HashMap<>();
    final List<Node> forums = new ArrayList<>();
    final Map<Integer, Topic> topics = new LinkedHashMap<>();
    final List<Entry> articles = new ArrayList<>(), comments = new ArrayList<>(), reports = new ArrayList<>();
    final List<MpThread> threads = new ArrayList<>();
    final List<Live> live = new ArrayList<>();
    final List<JSONObject> defaultAvatars = new ArrayList<>();
    final Map<String, String> smileys = new LinkedHashMap<>();
    final Map<String, byte[]> media = new HashMap<>();
    private final Map<String, Integer> ids = new HashMap<>();

    Store(String base, JSONObject s) {
        this.base = base;
        ws = base + "api/";
        club = base + "profile/api/";
        seed = s;
        for (JSONObject j : objs(s, "members")) addMember(j.optString("pseudo"), j.optString("password"), j);
        for (JSONArray p : arrays(s, "friends")) befriend(m(p.optString(0)), m(p.optString(1)));
        for (JSONArray p : arrays(s, "invites")) m(p.optString(0)).invited.add(m(p.optString(1)));
        JSONArray a = s.optJSONArray("default_avatars");
        for (int i = 0; i < a.length(); i++) defaultAvatars.add(avatar(img(a.optString(i))));
        for (JSONArray p : arrays(s, "smileys")) smileys.put(p.optString(0), img(p.optString(1)));
        for (JSONObject f : objs(s, "forums")) {
            Node forum = node(f, null);
            forums.add(forum);
            for (JSONObject c : objs(f, "categories")) {
                Node cat = node(c, forum);
                for (JSONObject sc : objs(c, "subcategories")) node(sc, cat);
            }
        }
        for (JSONObject j : objs(s, "topics")) {
            for (int i = 0; i < j.optInt("repeat", 1); i++) {
                Node f = find(forums, j.optString("forum")), c = find(f.kids, j.optString("category"));
                Topic t = topic(f, c, j.has("subcategory") ? find(c.kids, j.optString("subcategory")) : null,
                        j.optString("title").replace("%d", "" + (i + 1)));
                t.sticky = j.optBoolean("sticky");
                t.closed = j.optBoolean("closed");
                for (JSONArray p : arrays(j, "posts")) post(t, m(p.optString(0)), p.optString(1), time(p.optString(2)) + i * 3600000L);
                List<Member> all = new ArrayList<>(members.values());
                for (int k = 0; k < j.optInt("generate"); k++) {
                    Entry last = t.posts.get(t.posts.size() - 1);
                    post(t, all.get(k % all.size()), "Reply number " + (last.pos + 1) + " in this topic.", last.date + 60000);
                }
            }
        }
        for (JSONObject j : objs(s, "albums")) {
            Album al = album(m(j.optString("owner")), j.optString("id"), j.optString("title"));
            al.hidden = j.optBoolean("private");
            for (JSONObject p : objs(j, "photos")) votes(photo(al, p.optString("title"), img(p.optString("image")), time(p.optString("date"))), p);
        }
        for (JSONObject j : objs(s, "articles")) votes(article(m(j.optString("owner")), j.optString("title"), j.optString("content"), time(j.optString("date"))), j);
        for (JSONObject j : objs(s, "comments")) comment((Entry) ref(j.optString("on")), m(j.optString("author")), j.optString("content"), time(j.optString("date")));
        for (JSONObject j : objs(s, "threads")) {
            MpThread t = new MpThread();
            t.id = next("thread");
            t.title = j.optString("title");
            for (int i = 0; i < j.optJSONArray("people").length(); i++) t.people.add(m(j.optJSONArray("people").optString(i)));
            for (JSONArray p : arrays(j, "messages")) message(t, m(p.optString(0)), p.optString(1), time(p.optString(2)));
            t.read.clear();
            for (int i = 0; i < j.optJSONArray("read").length(); i++) t.read.add(m(j.optJSONArray("read").optString(i)));
            threads.add(t);
        }
        for (JSONObject j : objs(s, "live")) {
            Object r = ref(j.optString("ref"));
            live(m(j.optString("member")), j.optString("type"), r, j.has("date") ? time(j.optString("date")) : ((Entry) r).date);
        }
        Matcher im = Pattern.compile("\"([\\w-]+\\.png)\"").matcher(s.optJSONObject("apps").toString());
        StringBuffer sb = new StringBuffer();
        while (im.find()) im.appendReplacement(sb, "\"" + img(im.group(1)) + "\"");
        apps = im.appendTail(sb).toString();
    }

    // ---- building and finding ----

    int next(String kind) { return ids.merge(kind, 1, Integer::sum); }

    Member m(String pseudoOrSlug) {
        Member m = members.get(slug(pseudoOrSlug));
        if (m == null) throw new WebService.Fail(404, "Unknown member " + pseudoOrSlug);
        return m;
    }

    static String slug(String pseudo) { return pseudo.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", ""); }

    Member addMember(String pseudo, String password, JSONObject info) {
        Member m = new Member();
        m.id = next("member");
        m.pseudo = pseudo;
        m.slug = slug(pseudo);
        m.password = password;
        m.hash = UUID.randomUUID().toString();
        m.info = info;
        m.avatar = info.has("avatar") ? img(info.optString("avatar")) : defaultAvatars.get(0).optString("tns1");
        members.put(m.slug, m);
        return m;
    }

    void befriend(Member a, Member b) {
        a.friends.add(b);
        b.friends.add(a);
        a.invited.remove(b);
        b.invited.remove(a);
    }

    private Node node(JSONObject j, Node up) {
        Node n = new Node();
        n.id = j.optInt("id");
        n.name = j.optString("name");
        n.color = j.isNull("color") ? null : j.optString("color");
        n.up = up;
        if (up != null) up.kids.add(n);
        return n;
    }

    static Node find(List<Node> in, String id) {
        for (Node n : in) if (("" + n.id).equals(id)) return n;
        throw new WebService.Fail(404, "No such forum, category or sub-category " + id);
    }

    Topic topic(Node forum, Node cat, Node sub, String title) {
        Topic t = new Topic(next("topic"), forum, cat, sub, title);
        topics.put(t.id, t);
        return t;
    }

    Entry entry(String kind, Member by, String title, String content, long date, Object in) {
        return new Entry(next(kind), kind, by, title, content, date, in);
    }

    Entry post(Topic t, Member by, String text, long date) {
        Entry e = entry("post", by, null, text, date, t);
        e.pos = t.posts.size() + 1;
        t.posts.add(e);
        return e;
    }

    Entry message(MpThread t, Member by, String text, long date) {
        Entry e = entry("message", by, null, text, date, t);
        t.msgs.add(e);
        t.read.clear();
        t.read.add(by);
        return e;
    }

    Album album(Member owner, String id, String title) {
        Album a = new Album(id, title, owner);
        owner.albums.add(a);
        return a;
    }

    Entry photo(Album a, String title, String url, long date) {
        Entry e = entry("photo", a.owner, title, "", date, a);
        e.url = url;
        a.photos.add(0, e);
        return e;
    }

    Entry article(Member by, String title, String content, long date) {
        Entry e = entry("article", by, title, content, date, null);
        articles.add(0, e);
        return e;
    }

    Entry comment(Entry on, Member by, String text, long date) {
        Entry e = entry("comment", by, null, text, date, on);
        comments.add(e);
        return e;
    }

    void live(Member who, String type, Object ref, long date) {
        live.add(new Live(next("live"), who, type, ref, date));
        live.sort((x, y) -> Long.compare(y.date, x.date));
    }

    private void votes(Entry e, JSONObject j) {
        e.views = j.optInt("views");
        JSONArray v = j.optJSONArray("votes");
        for (int i = 0; v != null && i < v.length(); i++) e.votes.add(m(v.optString(i)));
    }

    /** "photo:1", "article:1", "comment:1" or a member. */
    Object ref(String r) {
        if (!r.contains(":")) return m(r);
        int id = Integer.parseInt(r.split(":")[1]);
        for (Entry e : r.startsWith("photo") ? photos() : r.startsWith("article") ? articles : comments) if (e.id == id) return e;
        throw new WebService.Fail(404, "No " + r);
    }

    List<Entry> photos() {
        List<Entry> all = new ArrayList<>();
        for (Member m : members.values()) for (Album a : m.albums) all.addAll(a.photos);
        return all;
    }

    List<Entry> posts() {
        List<Entry> all = new ArrayList<>();
        for (Topic t : topics.values()) all.addAll(t.posts);
        all.sort((a, b) -> Long.compare(b.date, a.date));
        return all;
    }

    JSONObject avatar(String url) {
        return o("id", next("avatar"), "tns0", url, "tns1", url, "tns2", url, "tns3", url);
    }

    /** A placeholder PNG of one colour for a seeded image name; returns its URL on this server. */
    String img(String name) {
        if (!media.containsKey(name)) {
            BufferedImage im = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            int[] px = new int[48 * 48];
            Arrays.fill(px, name.hashCode() & 0xFFFFFF);
            im.setRGB(0, 0, 48, 48, px, 0, 48);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(im, "png", out);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            media.put(name, out.toByteArray());
        }
        return base + "media/" + name;
    }

    // ---- JSON ----

    static JSONObject o(Object... kv) {
        try {
            JSONObject j = new JSONObject();
            for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
            return j;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static List<JSONObject> objs(JSONObject j, String key) {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = j.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    static List<JSONArray> arrays(JSONObject j, String key) {
        List<JSONArray> l = new ArrayList<>();
        JSONArray a = j.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONArray(i));
        return l;
    }

    static <T> JSONArray arr(Collection<T> items, Function<T, Object> f) {
        JSONArray a = new JSONArray();
        for (T t : items) a.put(f.apply(t));
        return a;
    }

    static long time(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s).getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    static String date(long t, boolean seconds) {
        return new SimpleDateFormat(seconds ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm").format(new Date(t));
    }

    /** The BBCode the app writes, as the HTML it shows. */
    String html(String bb) {
        String h = bb.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replaceAll("(?s)\\[quotemsg=[^\\]]*\\](.*?)\\[/quotemsg\\]", "<div class=\"quote\">$1</div>")
                .replaceAll("\\[url=([^\\]]+)\\](.*?)\\[/url\\]", "<a href=\"$1\">$2</a>")
                .replaceAll("\\[url\\](.*?)\\[/url\\]", "<a href=\"$1\">$1</a>")
                .replaceAll("\\[img\\](.*?)\\[/img\\]", "<img src=\"$1\"/>")
                .replaceAll("\\[(/?)([biu])\\]", "<$1$2>").replace("\n", "<br/>");
        for (Map.Entry<String, String> s : smileys.entrySet()) h = h.replace(s.getKey(), "<img src=\"" + s.getValue() + "\"/>");
        return h;
    }

    // ---- forum shapes ----

    JSONObject forumLink(Node f) {
        return o("title", f.name, "color", f.color == null ? JSONObject.NULL : f.color, "id_forum", f.id);
    }

    String catHref(Node c) { return ws + "forums/" + c.up.id + "/categories/" + c.id + "/"; }

    String topicHref(Topic t) { return catHref(t.cat) + (t.sub == null ? "" : "subcategories/" + t.sub.id + "/") + "topics/" + t.id + "/"; }

    JSONObject links(Topic t) {
        return o("forum", o("title", t.forum.name, "color", t.forum.color == null ? "#E6005A" : t.forum.color, "id_forum", t.forum.id),
                "category", o("title", t.cat.name), "subcategory", t.sub == null ? null : o("title", t.sub.name),
                "topic", o("title", t.title, "href", topicHref(t)));
    }

    JSONObject topic(Topic t, Member viewer) {
        Entry first = t.posts.get(0), last = t.posts.get(t.posts.size() - 1);
        int read = viewer == null ? 0 : viewer.read.getOrDefault(t.id, 0);
        boolean fav = viewer != null && viewer.favs.contains(t.id), mine = false;
        int pos = 0;
        for (Entry p : t.posts) {
            mine |= p.by == viewer;
            if (p.id <= read) pos = p.pos;
        }
        JSONObject links = links(t);
        return o("id", t.id, "title", t.title, "is_closed", t.closed, "is_sticky", t.sticky, "is_read", read >= last.id,
                "flag_owntopic", fav ? 3 : mine ? 1 : 0, "last_post_read_id", read, "last_position", pos,
                "last_post_date", date(last.date, false), "web_url", base + "forum/topic/" + t.id, "href", topicHref(t),
                "links", o("author", o("title", first.by.pseudo, "tns1", first.by.avatar), "last_author", o("title", last.by.pseudo),
                        "posts", o("count", t.posts.size()), "forum", links.opt("forum"), "category", links.opt("category"),
                        "subcategory", links.opt("subcategory")));
    }

    JSONObject post(Entry p) {
        Topic t = (Topic) p.in;
        JSONObject links = links(t);
        Object author = o("title", p.by.pseudo, "pseudo_rewritten", p.by.slug, "tns1", p.by.avatar);
        return o("id", p.id, "pos", p.pos, "user_id", p.by.id, "content", p.content, "html_content", html(p.content),
                "parsed_content", html(p.content), "creation_date", date(p.date, false), "href", topicHref(t) + "posts/" + p.id + "/",
                "links", o("author", author, "topic", links.opt("topic"), "forum", links.opt("forum"),
                        "category", links.opt("category"), "subcategory", links.opt("subcategory")));
    }

    JSONObject category(Node c, boolean withSubCount) {
        return o("id", "" + c.id, "name", c.name, "img", "", "web_url", base + "forum/category/" + c.id, "href", catHref(c),
                "number_of_subcategories", withSubCount ? c.kids.size() : 0,
                "links", o("category", o("title", c.name), "forum", forumLink(c.up)));
    }

    // ---- member shapes ----

    JSONObject user(Member m, Member viewer) {
        boolean self = m == viewer, mail = self || m.info.optBoolean("display_email"), site = self || m.info.optBoolean("display_personal_website");
        int posts = 0, unread = 0;
        for (Topic t : topics.values()) for (Entry p : t.posts) if (p.by == m) posts++;
        for (MpThread t : threads) if (t.people.contains(m) && !t.gone.contains(m) && !t.read.contains(m)) unread++;
        JSONObject u = o("id", m.id, "pseudo", m.pseudo, "pseudo_rewritten", m.slug, "tns1", m.avatar, "href", club + "users/" + m.slug + "/",
                "forum_grade", m.info.optString("forum_grade", "Member"), "nb_posts", posts,
                "is_friend", viewer != null && viewer.friends.contains(m), "is_friend_invited", viewer != null && viewer.invited.contains(m),
                "is_friend_to_validate", viewer != null && m.invited.contains(viewer),
                "display_email", m.info.optBoolean("display_email"), "display_personal_website", m.info.optBoolean("display_personal_website"),
                "email", mail ? m.info.optString("email") : null, "personal_website", site ? m.info.optString("personal_website") : null);
        if (!self) return u;
        try {
            String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(m.info.optString("email").getBytes("UTF-8"))));
            return u.put("hash", m.hash).put("nb_unread_thread", unread).put("encrypted_email", md5)
                    .put("push_new_media_comment", m.info.optBoolean("push_new_media_comment", true))
                    .put("push_friend_request", m.info.optBoolean("push_friend_request"))
                    .put("push_new_thread", m.info.optBoolean("push_new_thread"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    JSONObject ami(Member m) {
        return o("title", m.pseudo, "tns1", m.avatar, "pseudo_rewritten", m.slug, "href", club + "users/" + m.slug + "/");
    }

    JSONObject author(Member m) {
        return o("title", m.pseudo, "tns1", m.avatar, "pseudo_rewritten", m.slug);
    }

    String mediaHref(Entry e) {
        return club + "users/" + e.by.slug + "/medias/" + e.kind + "s/" + e.id + "/";
    }

    int commentCount(Entry on) {
        int n = 0;
        for (Entry c : comments) if (c.in == on) n++;
        return n;
    }

    JSONObject photo(Entry e, Member viewer) {
        String href = mediaHref(e);
        return o("id", e.id, "title", e.title, "href", href, "url", e.url, "tns1", e.url, "tns3", e.url,
                "number_of_views", e.views, "number_of_votes", e.votes.size(), "has_voted", e.votes.contains(viewer),
                "embed_bbcode", "[img]" + e.url + "[/img]", "creation_date", date(e.date, true),
                "links", o("comments", o("href", href + "comments/?page=1", "count", commentCount(e)),
                        "category", o("title", ((Album) e.in).title), "owner", author(e.by)));
    }

    JSONObject article(Entry e, Member viewer) {
        String href = mediaHref(e), text = html(e.content).replaceAll("<[^>]*>", "");
        return o("id", e.id, "title", e.title, "description", text.length() > 140 ? text.substring(0, 140) : text,
                "html_content", html(e.content), "number_of_views", e.views, "number_of_votes", e.votes.size(),
                "has_voted", e.votes.contains(viewer), "creation_date", date(e.date, true), "href", href, "tns1", e.by.avatar,
                "links", o("comments", o("href", href + "comments/?page=1", "count", commentCount(e)), "owner", author(e.by)));
    }

    JSONObject comment(Entry c) {
        Entry on = (Entry) c.in;
        return o("id", c.id, "content", c.content, "creation_date", date(c.date, true), "links", o("author", author(c.by),
                "commentable", o("title", on.title, "linked_type", on.kind, "href", mediaHref(on))));
    }

    JSONObject album(Album a, Member viewer) {
        return o("id", a.id, "title", a.title, "accessible", !a.hidden || a.owner == viewer || a.owner.friends.contains(viewer),
                "links", o("photos", o("count", a.photos.size(), "href", club + "users/" + a.owner.slug + "/categories/" + a.id + "/medias/photos/")));
    }

    JSONObject thread(MpThread t, Member me) {
        List<Member> others = new ArrayList<>(t.people);
        others.remove(me);
        boolean wrote = false;
        for (Entry e : t.msgs) wrote |= e.by == me;
        return o("type", "thread", "id", t.id, "title", t.title, "href", club + "users/" + me.slug + "/threads/" + t.id + "/",
                "last_message_date", date(t.msgs.get(t.msgs.size() - 1).date, true), "is_closed", t.closed,
                "is_read", t.read.contains(me), "has_participated", wrote, "participants", arr(others, this::author),
                "links", o("author", author(t.msgs.get(0).by), "messages", o("count", t.msgs.size())));
    }

    JSONObject message(Entry e) {
        return o("type", "message", "id", e.id, "creation_date", date(e.date, true), "html_content", html(e.content),
                "links", o("author", author(e.by)));
    }

    JSONObject live(Live l, Member viewer) {
        Object r;
        if (l.ref instanceof Member) {
            Member m = (Member) l.ref;
            r = o("pseudo", m.pseudo, "pseudo_rewritten", m.slug, "tns1", m.avatar, "href", club + "users/" + m.slug + "/");
        } else if (l.type.equals("blog")) r = article((Entry) l.ref, viewer);
        else if (l.type.equals("media")) r = photo((Entry) l.ref, viewer);
        else r = comment((Entry) l.ref);
        return o("id", l.id, "log_type", l.type, "creation_date", date(l.date, true), "related_resource", r);
    }
}
