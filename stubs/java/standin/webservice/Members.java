// Stand-in for the member part of the web service (Config.URL_WS_CLUB): login, account creation, profiles, friends,
// avatars, uploads, albums, photos, votes, comments, blog articles, live feed, a member's posts, private messages
// and smileys.
package standin.webservice;

import java.util.*;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.webservice.Store.Album;
import standin.webservice.Store.Entry;
import standin.webservice.Store.Live;
import standin.webservice.Store.Member;
import standin.webservice.Store.MpThread;
import standin.webservice.WebService.Fail;
import standin.webservice.WebService.Req;

import static standin.webservice.Store.arr;
import static java.nio.charset.StandardCharsets.UTF_8;
import static standin.webservice.Store.o;
import static standin.webservice.WebService.page;
import static standin.webservice.WebService.res;

final class Members {

    static Object route(Store d, Req r) throws Exception {
        Member v = r.viewer;
        long now = System.currentTimeMillis();
        if (r.at("auth")) {
            Member m = d.members.get(Store.slug(r.query.getOrDefault("pseudo", "")));
            if (m == null || !m.password.equals(new String(r.parts.getOrDefault("password", new byte[0]), UTF_8))) throw new Fail(401, "Wrong pseudo or password");
            return session(d, r, m);
        }
        if (r.at("ext_auth")) {
            JSONObject j = r.content();
            String uid = j.optString("uid"), email = j.optString("email");
            if (uid.isEmpty()) throw new Fail(400, "No account id");
            for (Member m : d.members.values()) {
                if (uid.equals(m.info.optString("uid")) || !email.isEmpty() && email.equalsIgnoreCase(m.info.optString("email"))) {
                    m.info.put("uid", uid);
                    return session(d, r, m);
                }
            }
            Member m = create(d, j.optString("pseudo"), UUID.randomUUID().toString(), email);
            m.info.put("uid", uid);
            return session(d, r, m);
        }
        if (r.at("users") && r.is("POST")) {
            JSONObject j = r.content();
            return session(d, r, create(d, j.optString("pseudo"), j.optString("password"), j.optString("email")));
        }
        if (r.at("smileys")) return res(o("resources", arr(d.smileys.entrySet(), e -> o("url", e.getValue(), "code", e.getKey()))));
        if (r.at("users")) {
            String q = r.query.getOrDefault("q", "").replaceFirst("^s=", "").toLowerCase(Locale.ROOT);
            List<Member> found = new ArrayList<>();
            for (Member m : d.members.values()) if (!q.isEmpty() && m.pseudo.toLowerCase(Locale.ROOT).contains(q)) found.add(m);
            return res(page(r, 25, found, d::ami));
        }
        if (r.at("users", "@default", "avatars")) return res(o("resources", arr(d.defaultAvatars, a -> a)));
        if (r.seg.size() < 2 || !r.s(0).equals("users")) throw new Fail(404, "No such resource");
        Member m = d.m(r.s(1));
        if (r.at("users", "*") && r.is("PUT")) return res(edit(d, r, m, now));
        if (r.at("users", "*")) return res(d.user(m, v));
        if (r.at("users", "*", "friends") || r.at("users", "*", "friends", "*")) {
            Member me = r.self(m);
            List<Member> l = new ArrayList<>(r.seg.size() == 3 ? me.friends : me.invited);
            if (r.seg.size() == 4 && r.s(3).equals("to_validate")) {
                l.clear();
                for (Member x : d.members.values()) if (x.invited.contains(me)) l.add(x);
            }
            return res(o("resources", arr(l, d::ami), "results_count", l.size()));
        }
        if (r.at("users", "*", "feed", "all") || r.at("users", "*", "friends", "feed", "all")) {
            Member me = r.self(m);
            List<Live> l = new ArrayList<>();
            for (Live x : d.live) if (r.seg.size() == 5 ? me.friends.contains(x.who) && !x.type.equals("friend") : x.who == me) l.add(x);
            return res(page(r, 20, l, x -> d.live(x, me)));
        }
        if (r.at("users", "*", "avatars")) {
            Member me = r.self(m);
            if (!r.is("POST")) return res(o("resources", arr(me.avatars, a -> a)));
            JSONObject a = d.avatar(WebService.store(d, "avatar", file(r)));
            me.avatars.add(0, a);
            me.avatar = a.optString("tns1");
            return res(a);
        }
        if (r.at("users", "*", "avatars", "*")) {
            Member me = r.self(m);
            List<JSONObject> all = new ArrayList<>(me.avatars);
            all.addAll(d.defaultAvatars);
            for (JSONObject a : all) if (r.s(3).equals(a.optString("id"))) me.avatar = a.optString("tns1");
            return res(d.user(me, me));
        }
        if (r.at("users", "*", "categories")) return res(page(r, 5, m.albums, a -> d.album(a, v)));
        if (r.at("users", "*", "categories", "*", "medias", "photos")) {
            Album al = null;
            for (Album a : m.albums) if (a.id.equals(r.s(3))) al = a;
            if (r.is("POST")) {
                Member me = r.self(m);
                if (al == null) al = d.album(me, r.s(3), "Mobile");
                Entry e = d.photo(al, "", WebService.store(d, "photo", file(r)), now);
                d.live(me, "media", e, now);
                return res(d.photo(e, me));
            }
            if (al == null) throw new Fail(404, "No such album");
            if (!d.album(al, v).optBoolean("accessible")) return o("error_code", 403);
            return res(page(r, 10, al.photos, e -> d.photo(e, v)));
        }
        if (r.at("users", "*", "medias", "articles")) {
            if (r.is("POST")) {
                Member me = r.self(m);
                JSONObject j = r.content();
                if (j.optString("title").trim().isEmpty() || j.optString("content").trim().isEmpty()) throw new Fail(400, "Title and text are required");
                Entry e = d.article(me, j.optString("title").trim(), j.optString("content").trim(), now);
                d.live(me, "blog", e, now);
                return res(d.article(e, me));
            }
            List<Entry> l = new ArrayList<>();
            for (Entry e : d.articles) if (e.by == m) l.add(e);
            return res(page(r, 25, l, e -> d.article(e, v)));
        }
        if (r.at("users", "*", "medias", "*", "*") || r.at("users", "*", "medias", "*", "*", "comments")) {
            Entry e = null;
            for (Entry x : r.s(3).equals("photos") ? d.photos() : d.articles) if (x.by == m && r.s(4).equals("" + x.id)) e = x;
            if (e == null || e.kind.equals("photo") && !d.album((Album) e.in, v).optBoolean("accessible")) throw new Fail(404, "No such media");
            if (r.seg.size() == 6) {
                List<Entry> l = new ArrayList<>();
                for (Entry c : d.comments) if (c.in == e) l.add(c);
                if (!r.is("POST")) return res(page(r, 25, l, d::comment));
                Member me = r.me();
                String text = r.content().optString("content").trim();
                if (text.isEmpty()) throw new Fail(400, "Empty comment");
                Entry c = d.comment(e, me, text, now);
                d.live(me, "comment", c, now);
                return res(d.comment(c));
            }
            if (r.is("PUT")) {
                JSONObject j = r.content();
                if (j.has("number_of_votes")) e.votes.add(r.me());
                if (j.has("number_of_views")) e.views++;
            } else if (r.is("DELETE")) {
                r.self(m);
                if (e.kind.equals("photo")) ((Album) e.in).photos.remove(e);
                else d.articles.remove(e);
                final Entry gone = e;
                d.comments.removeIf(c -> c.in == gone);
                d.live.removeIf(l -> l.ref == gone || l.ref instanceof Entry && ((Entry) l.ref).in == gone);
                return res(o("id", e.id));
            }
            return res(e.kind.equals("photo") ? d.photo(e, v) : d.article(e, v));
        }
        if (r.at("users", "*", "forum_posts")) {
            List<Entry> l = new ArrayList<>();
            for (Entry p : d.posts()) if (p.by == m) l.add(p);
            return page(r, 25, l, d::post);
        }
        if (r.at("users", "*", "threads")) {
            Member me = r.self(m);
            if (r.is("POST")) {
                JSONObject j = r.content();
                JSONArray to = j.optJSONArray("recipients");
                String title = j.optString("title").trim(), text = j.optString("content").trim();
                if (title.isEmpty() || text.isEmpty() || to == null || to.length() == 0) throw new Fail(400, "Recipient, title and message are required");
                MpThread t = new MpThread();
                t.id = d.next("thread");
                t.title = title;
                t.people.add(me);
                for (int i = 0; i < to.length(); i++) if (!t.people.contains(d.m(to.optString(i)))) t.people.add(d.m(to.optString(i)));
                d.message(t, me, text, now);
                d.threads.add(t);
                return res(d.thread(t, me));
            }
            List<MpThread> l = new ArrayList<>();
            int unread = 0;
            for (MpThread t : d.threads) {
                if (t.people.contains(me) && !t.gone.contains(me)) {
                    l.add(t);
                    if (!t.read.contains(me)) unread++;
                }
            }
            l.sort((a, b) -> Long.compare(b.msgs.get(b.msgs.size() - 1).date, a.msgs.get(a.msgs.size() - 1).date));
            return res(page(r, 20, l, t -> d.thread(t, me)).put("nb_unread_thread", unread));
        }
        if (r.at("users", "*", "threads", "*") || r.at("users", "*", "threads", "*", "messages")) {
            Member me = r.self(m);
            MpThread t = null;
            for (MpThread x : d.threads) if (r.s(3).equals("" + x.id) && x.people.contains(me) && !x.gone.contains(me)) t = x;
            if (t == null) throw new Fail(404, "No such thread");
            if (r.seg.size() == 4 && r.is("DELETE")) {
                t.gone.add(me);
                return res(o("id", t.id));
            }
            if (r.seg.size() == 4) return res(d.thread(t, me));
            if (r.is("POST")) {
                String text = r.content().optString("content").trim();
                if (text.isEmpty()) throw new Fail(400, "Empty message");
                if (t.closed) throw new Fail(403, "Thread closed");
                return res(d.message(d.message(t, me, text, now)));
            }
            t.read.add(me);
            return res(page(r, 20, t.msgs, d::message));
        }
        throw new Fail(404, "No such resource");
    }

    private static Object session(Store d, Req r, Member m) {
        String sid = UUID.randomUUID().toString();
        d.sessions.put(sid, m);
        r.cookies.add("sid=" + sid + "; Path=/; HttpOnly");
        return res(d.user(m, m));
    }

    private static Member create(Store d, String pseudo, String password, String email) {
        if (pseudo.trim().isEmpty() || password.isEmpty()) throw new Fail(400, "Pseudo and password are required");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(406, "Invalid e-mail");
        if (d.members.containsKey(Store.slug(pseudo))) throw new Fail(409, "Pseudo already taken");
        return d.addMember(pseudo.trim(), password, o("email", email));
    }

    private static JSONObject edit(Store d, Req r, Member m, long now) throws Exception {
        Member me = r.me();
        JSONObject j = r.content();
        if (m == me) {
            for (String k : new String[]{"push_new_thread", "push_friend_request", "push_new_media_comment"}) if (j.has(k)) me.info.put(k, j.optBoolean(k));
        } else if (j.optBoolean("is_friend_invited")) {
            if (!me.friends.contains(m)) me.invited.add(m);
        } else if (j.optBoolean("is_friend")) {
            if (!m.invited.contains(me)) throw new Fail(409, "No friend request from " + m.pseudo);
            d.befriend(me, m);
            d.live(me, "friend", m, now);
            d.live(m, "friend", me, now);
        } else if (j.has("is_friend")) {
            me.friends.remove(m);
            m.friends.remove(me);
            me.invited.remove(m);
            m.invited.remove(me);
        }
        return d.user(m, me);
    }

    private static byte[] file(Req r) {
        byte[] f = r.parts.get("file");
        if (f == null || f.length == 0) throw new Fail(400, "No image");
        return f;
    }
}
