// Stand-in for the forum part of the web service (Config.URL_WS): forums, categories, sub-categories, topics and
// their posts, reply, new topic, favourite, flags, report and search.
package standin.webservice;

import java.util.*;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.webservice.Store.Entry;
import standin.webservice.Store.Member;
import standin.webservice.Store.Node;
import standin.webservice.Store.Topic;
import standin.webservice.WebService.Fail;
import standin.webservice.WebService.Req;

import static standin.webservice.Store.arr;
import static standin.webservice.Store.o;
import static standin.webservice.WebService.page;
import static standin.webservice.WebService.res;
import static standin.webservice.WebService.slice;

final class Forums {

    static Object route(Store d, Req r) throws Exception {
        Member v = r.viewer;
        if (r.seg.isEmpty() || !r.s(0).equals("forums")) throw new Fail(404, "No such resource");
        if (r.at("forums")) return res(o("resources", arr(d.forums, f -> o("id", "" + f.id, "name", f.name,
                "color", f.color == null ? JSONObject.NULL : f.color, "href", d.ws + "forums/" + f.id, "id_forum", f.id,
                "web_url", d.base + "forum/" + f.id))));
        if (r.at("forums", "flags", "*")) {
            Member me = r.me();
            List<Topic> all = topics(d, null, null, null, r.s(2), me);
            int n = r.num("results_per_page", 35), p = r.num("page", 1);
            String next = p * n < all.size() ? d.ws + "forums/flags/" + r.s(2) + "/?results_per_page=" + n + "&page=" + (p + 1) : "";
            return o("next_page_href", next, "resources", arr(slice(r, 35, all), t -> d.topic(t, me)));
        }
        if (r.at("forums", "search", "*")) return search(d, r);
        Node f = Store.find(d.forums, r.s(1));
        if (r.at("forums", "*", "categories")) return res(o("resources", arr(f.kids, c -> d.category(c, true))));
        if (r.at("forums", "*", "topics", "*")) {
            Member me = r.me();
            List<Topic> all = topics(d, f, null, null, r.s(3), me);
            Map<Node, JSONArray> byCat = new LinkedHashMap<>();
            for (Topic t : slice(r, 30, all)) byCat.computeIfAbsent(t.cat, c -> new JSONArray()).put(d.topic(t, me));
            JSONArray cats = new JSONArray();
            for (Map.Entry<Node, JSONArray> e : byCat.entrySet()) cats.put(d.category(e.getKey(), false).put("resources", e.getValue()));
            return res(o("results_count", all.size(), "resources", cats));
        }
        if (r.seg.size() < 4 || !r.s(2).equals("categories")) throw new Fail(404, "No such resource");
        Node c = Store.find(f.kids, r.s(3));
        if (r.at("forums", "*", "categories", "*", "subcategories")) return res(o("resources", arr(c.kids, s -> o("id", "" + s.id,
                "name", s.name, "img", "", "href", d.catHref(c) + "subcategories/" + s.id + "/",
                "links", o("category", o("title", c.name), "forum", d.forumLink(f))))));
        Node s = r.s(4).equals("subcategories") ? Store.find(c.kids, r.s(5)) : null;
        int i = r.seg.indexOf("topics");
        if (i < 0 || i + 1 >= r.seg.size()) throw new Fail(404, "No such resource");
        String key = r.s(i + 1);
        List<String> rest = r.seg.subList(i + 2, r.seg.size());
        if (!key.matches("\\d+")) {
            if (!r.is("POST")) return res(page(r, 30, topics(d, f, c, s, key, v), t -> d.topic(t, v)));
            Member me = r.me();
            JSONObject j = r.content();
            String title = j.optString("title").trim(), text = j.optString("content").trim();
            if (title.isEmpty() || text.isEmpty()) throw new Fail(400, "Title and message are required");
            Topic t = d.topic(f, c, s, title);
            d.post(t, me, text, System.currentTimeMillis());
            return res(d.topic(t, me));
        }
        Topic t = d.topics.get(Integer.parseInt(key));
        if (t == null || t.cat != c || s != null && t.sub != s) throw new Fail(404, "No such topic");
        if (rest.isEmpty() && r.is("PUT")) {
            Member me = r.me();
            int flag = r.content().optInt("flag_owntopic");
            if (flag == 3) me.favs.add(t.id);
            else if (flag == -1) me.favs.remove(t.id);
            else throw new Fail(400, "flag_owntopic must be 3 or -1");
            return res(d.topic(t, me));
        }
        if (rest.equals(List.of("posts")) && r.is("POST")) {
            Member me = r.me();
            String text = r.content().optString("content").trim();
            if (text.isEmpty()) throw new Fail(400, "Empty message");
            if (t.closed) throw new Fail(403, "Topic closed");
            return res(d.post(d.post(t, me, text, System.currentTimeMillis())));
        }
        if (rest.equals(List.of("posts"))) {
            int last = Math.min(t.posts.size(), r.num("page", 1) * r.num("results_per_page", 35)) - 1;
            if (v != null && last >= 0) v.read.merge(t.id, t.posts.get(last).id, Math::max);
            return res(page(r, 35, t.posts, d::post));
        }
        if (rest.size() == 3 && rest.get(0).equals("posts") && rest.get(2).equals("alert") && r.is("POST")) {
            for (Entry p : t.posts) {
                if (("" + p.id).equals(rest.get(1))) {
                    Entry report = d.entry("report", v, null, r.content().optString("message"), System.currentTimeMillis(), p);
                    d.reports.add(report);
                    return res(o("id", report.id));
                }
            }
            throw new Fail(404, "No such post");
        }
        throw new Fail(404, "No such resource");
    }

    /** Topics in a forum, category or sub-category; a flag key keeps those the member has flagged. */
    static List<Topic> topics(Store d, Node f, Node c, Node s, String key, Member m) {
        List<Topic> l = new ArrayList<>();
        for (Topic t : d.topics.values()) {
            boolean mine = false;
            for (Entry p : t.posts) mine |= p.by == m;
            boolean flagged = key.equals("favorites") ? m != null && m.favs.contains(t.id)
                    : key.equals("participated") ? mine : !key.equals("read") || m != null && m.read.containsKey(t.id);
            if ((f == null || t.forum == f) && (c == null || t.cat == c) && (s == null || t.sub == s) && flagged) l.add(t);
        }
        l.sort(Comparator.comparing((Topic t) -> !t.sticky).thenComparing(t -> -t.posts.get(t.posts.size() - 1).date));
        return l;
    }

    /** Posts whose text, or whose topic's title for a first post, holds the words; without a forum, one page per forum. */
    private static Object search(Store d, Req r) {
        String q = r.s(2).toLowerCase(Locale.ROOT), in = r.query.get("search_forums");
        List<Entry> hits = new ArrayList<>(), shown = new ArrayList<>();
        for (Entry p : d.posts()) {
            Topic t = (Topic) p.in;
            if ((in == null || in.equals("" + t.forum.id))
                    && (p.content.toLowerCase(Locale.ROOT).contains(q) || p.pos == 1 && t.title.toLowerCase(Locale.ROOT).contains(q))) hits.add(p);
        }
        if (in != null) shown.addAll(slice(r, 25, hits));
        else for (Node f : d.forums) {
            List<Entry> ofForum = new ArrayList<>();
            for (Entry p : hits) if (((Topic) p.in).forum == f) ofForum.add(p);
            shown.addAll(slice(r, 25, ofForum));
        }
        return o("results_count", hits.size(), "resources", arr(shown, d::post));
    }
}
