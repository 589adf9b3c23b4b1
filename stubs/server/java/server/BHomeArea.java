/*
 * Part of the backend stand-in (see BackendServer): the paths of version B's home and browsing
 * screens, which its hidden data sources call (as the A paths that serve the same data, without
 * "v2/", where there are such) — the city list, the featured feed, food categories and the food
 * list, the discover grid, a topic (a tag group and its articles), nearby food and events, the home
 * list and the Mine tab's profile. A food is an article with a tag of the group 吃 (food); every other
 * article is an event ("activity"). Lists page by page/pageSize.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

import static server.Wire.arr;
import static server.Wire.b;
import static server.Wire.fail;
import static server.Wire.o;

final class BHomeArea {
    /** The tag group whose articles are foods. */
    static final int FOOD_GROUP = 1;

    private BHomeArea() {
    }

    static void register(BackendServer s) {
        s.on("city/list", r -> b("cities", arr(r.st.cities, c -> o("id", c.id, "name", c.name))));
        s.on("index/index", BHomeArea::featured);
        s.on("category/list", r -> b(
                "categories", arr(Store.all(r.st.tags, t -> t.type == 4 && t.group_id == FOOD_GROUP && inCity(r, t.city_id)),
                        t -> o("id", t.id, "name", t.name)),
                "businessUnits", arr(Store.all(r.st.tags, t -> t.type == 3 && inCity(r, t.city_id)),
                        t -> o("id", t.id, "name", t.name))));
        s.on("article/list", BHomeArea::foods);
        s.on("index/discover", r -> page(r, r.st.shown(a -> inCity(r, a.city_id)
                && (r.i("id", 0) <= 0 || a.tags.contains(r.i("id", 0))))));
        s.on("topic/info", BHomeArea::topic);
        s.on("nearby/list", BHomeArea::nearby);
        s.on("home/list", BHomeArea::home);
        s.on("user/info", BHomeArea::profile);
    }

    /** B's city filter: cityId when positive, else any city. */
    static boolean inCity(Req r, int cityId) {
        return r.i("cityId", 0) <= 0 || r.i("cityId", 0) == cityId;
    }

    static boolean isFood(Store st, Store.Article a) {
        return a.tags.stream().anyMatch(id -> st.tag(id) != null && st.tag(id).group_id == FOOD_GROUP);
    }

    private static JsonObject page(Req r, List<Store.Article> found) {
        Req.Page page = r.page();
        Store.User viewer = r.user();
        return b("items", arr(page.of(found), a -> BViews.article(r.st, a, viewer)), "nextPage", page.next(found));
    }

    /** Metres from the caller's lat/lng to the article's place (0 without either). */
    private static long distance(Req r, Store.Article a) {
        Store.Poi poi = r.st.poi(a.poi_id);
        return poi == null ? 0 : Views.distance(r.at(), poi.lat, poi.lng);
    }

    /** Foods of the city; id a category or business-area tag (any other id: all); sort update_time|colcnt|distance. */
    private static JsonObject foods(Req r) {
        int id = r.i("id", 0);
        boolean byTag = r.st.tag(id) != null;
        List<Store.Article> found = r.st.shown(a -> inCity(r, a.city_id) && isFood(r.st, a) && (!byTag || a.tags.contains(id)));
        if ("colcnt".equals(r.str("sort"))) {
            found.sort(Comparator.comparingInt(a -> -r.st.articleFavorites.to(a.id).size()));
        } else if ("distance".equals(r.str("sort"))) {
            found.sort(Comparator.comparingLong(a -> distance(r, a)));
        }
        return page(r, found);
    }

    /** Nearby foods or events (type "food" / "activity"), nearest first when the caller's place is sent. */
    private static JsonObject nearby(Req r) {
        boolean food = "food".equals(r.str("type"));
        List<Store.Article> found = r.st.shown(a -> isFood(r.st, a) == food);
        found.sort(Comparator.comparingLong(a -> distance(r, a)));
        return page(r, found);
    }

    /** A banner of the city: an article (3), a topic (2, the tag's group) or a place/goods page (4). */
    private static JsonObject banner(Store st, Store.Flash f) {
        if (f.article_id > 0) {
            Store.Article a = st.article(f.article_id);
            return o("type", "3", "targetId", "" + f.article_id, "title", a == null ? "" : a.title, "imageUrl", f.pic,
                    "url", st.base + "web/article/" + f.article_id);
        } else if (f.tag_id > 0 && st.tag(f.tag_id) != null) {
            Store.Tag t = st.tag(f.tag_id);
            return o("type", "2", "targetId", "" + t.group_id, "title", t.name, "imageUrl", f.pic);
        }
        Store.Goods g = st.goods(f.goods_id);
        Store.Section sec = st.section(f.section_id);
        return o("type", "4", "targetId", "", "imageUrl", f.pic, "title", g != null ? g.title : sec != null ? sec.title : "",
                "url", st.base + (g != null ? "web/exp/" + g.id : "web/section/" + f.section_id));
    }

    private static JsonArray banners(Req r) {
        return arr(Store.all(r.st.flash, f -> inCity(r, f.city_id)), f -> banner(r.st, f));
    }

    /** The featured feed: k 1 the banners, 2 a heading, 6 a topic, 3 a selected article. */
    private static JsonObject featured(Req r) {
        JsonArray items = new JsonArray();
        JsonArray banners = banners(r);
        if (!banners.isEmpty()) {
            items.add(o("k", 1, "banners", banners));
        }
        items.add(o("k", 2, "title", "专题"));
        r.st.groups.forEach(g -> items.add(o("k", 6, "id", g.id, "title", g.name, "imageUrl", g.icon)));
        items.add(o("k", 2, "title", "精选"));
        Store.User viewer = r.user();
        r.st.shown(a -> a.selected == 1 && inCity(r, a.city_id)).forEach(a -> items.add(o(BViews.article(r.st, a, viewer), "k", 3)));
        return b("items", items);
    }

    /** A topic: a tag group with the city's articles of its tags. */
    private static JsonObject topic(Req r) {
        Store.Group g = r.st.group(r.need("topicId"));
        if (g == null) {
            throw fail(Wire.NOT_FOUND, "no such topic");
        }
        List<Store.Article> found = r.st.shown(a -> inCity(r, a.city_id)
                && a.tags.stream().anyMatch(id -> r.st.tag(id) != null && r.st.tag(id).group_id == g.id));
        return b("imageUrl", g.icon, "title", g.name, "subtitle", found.size() + "篇推荐", "items", arr(found, a -> o(
                "imageUrl", BViews.pics(a).isEmpty() ? "" : BViews.pics(a).get(0), "title", a.title,
                "subtitle", r.st.poi(a.poi_id) == null ? "" : r.st.poi(a.poi_id).name)));
    }

    /** The home list: its topic (header), banners, goods and a page of the city's articles. */
    private static JsonObject home(Req r) {
        Req.Page page = r.page();
        Store.User viewer = r.user();
        List<Store.Article> found = r.st.shown(a -> inCity(r, a.city_id));
        return b("header", r.st.groups.isEmpty() ? null : o("id", r.st.groups.get(0).id), "banners", banners(r),
                "goods", arr(Store.all(r.st.goods, g -> inCity(r, g.city_id)), g -> BViews.good(r.st, g, viewer)),
                "moreItems", arr(page.of(found), a -> BViews.article(r.st, a, viewer)), "topItems", new JsonArray(),
                "bottomItems", new JsonArray(), "nextPage", page.next(found));
    }

    /** The caller's page header, at the top and again under data.profile. */
    private static JsonObject profile(Req r) {
        Store.User me = r.me();
        JsonObject p = BViews.user(r.st, me, me);
        JsonObject out = b("data", o("profile", p));
        p.entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
        return out;
    }
}
