/*
 * Part of the backend stand-in (see BackendServer): version B's article, event, shop and search
 * pages and other users' pages. B's data sources ask by the path A calls for the same data; here
 * are B's answers on those paths (onB: an article's author, a user's page, follow lists, likers,
 * comments, a shop with its goods, hot words, search tips), and B's search of articles and events
 * (search/list), which no A path serves.
 */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static server.Wire.arr;
import static server.Wire.b;
import static server.Wire.fail;
import static server.Wire.o;

final class BContentArea {
    private BContentArea() {
    }

    static void register(BackendServer s) {
        s.onB("v2/article/view", BContentArea::author);
        s.onB("v2/user/info", r -> b("data", o("user", BViews.user(r.st, user(r), r.user()))));
        s.onB("v2/user/followlist", r -> users(r, UsersArea.follows(r, user(r))));
        s.onB("v2/like/articlelikelist", r -> users(r, r.st.likes.to(ArticlesArea.article(r).id)));
        s.onB("v2/comment/articlecommentlist", BContentArea::comments);
        s.onB("v2/section/view", BContentArea::shop);
        s.onB("v2/search/hotkey", r -> b("tags", SectionsArea.hotkeys(r).getAsJsonObject("body").get("hotkeys")));
        s.onB("v2/search/suggest", BContentArea::tips);
        s.on("search/list", BContentArea::search);
    }

    private static Store.User user(Req r) {
        Store.User u = r.st.user(r.need("id"));
        if (u == null) {
            throw fail(Wire.NOT_FOUND, "no such user");
        }
        return u;
    }

    /** The article's writer (ArticleDetailResponse reads data, an event's page reads author). */
    private static JsonObject author(Req r) {
        JsonObject a = BViews.article(r.st, ArticlesArea.article(r), r.user());
        return b("data", a, "author", o("avatarUrl", a.get("avatarUrl"), "name", a.get("userName")));
    }

    private static JsonObject users(Req r, List<Integer> ids) {
        Req.Page page = r.page();
        return b("data", o("users", arr(page.of(ids), id -> BViews.user(r.st, r.st.user(id), r.user()))),
                "nextPage", page.next(ids));
    }

    private static JsonObject comments(Req r) {
        List<Store.Comment> all = r.st.commentsOf(ArticlesArea.article(r).id);
        Req.Page page = r.page();
        return b("data", o("comments", arr(page.of(all), c -> o("userName", r.st.user(c.user_id) == null ? ""
                : r.st.user(c.user_id).name, "content", c.content))), "nextPage", page.next(all));
    }

    /** A shop (section): its place's hours, position and phones, its tags, and its goods by pages. */
    private static JsonObject shop(Req r) {
        Store.Section s = r.st.section(r.need("id"));
        if (s == null) {
            throw fail(Wire.NOT_FOUND, "no such shop");
        }
        Store.Poi poi = s.pois.isEmpty() ? new Store.Poi() : r.st.poi(s.pois.get(0));
        List<Store.Goods> goods = Store.all(r.st.goods, g -> g.section_id == s.id);
        Req.Page page = r.page();
        return b("name", s.title, "address", s.address, "imageUrl", s.pics.isEmpty() ? "" : s.pics.get(0),
                "openTime", poi.hour, "latitude", "" + poi.lat, "longitude", "" + poi.lng, "phones", poi.tel,
                "tags", arr(s.tags, id -> BViews.tag(r.st, r.st.tag(id))),
                "items", arr(page.of(goods), g -> BViews.good(r.st, g, r.user())), "nextPage", page.next(goods));
    }

    /** An article's title, tag and place names (a search also finds it by its text). */
    private static List<String> names(Store st, Store.Article a) {
        List<String> out = new ArrayList<>(List.of(a.title));
        a.tags.forEach(id -> out.add(st.tag(id) == null ? "" : st.tag(id).name));
        out.add(st.poi(a.poi_id) == null ? "" : st.poi(a.poi_id).name);
        return out;
    }

    /** Shown articles of cityId (any when not positive) that the keyword finds. */
    private static List<Store.Article> found(Req r, String kw) {
        return r.st.shown(a -> BHomeArea.inCity(r, a.city_id)
                && (SectionsArea.has(BViews.text(a), kw) || names(r.st, a).stream().anyMatch(n -> SectionsArea.has(n, kw))));
    }

    /** Search of type food (articles) or activity (events); the keyword counts toward the hot words. */
    private static JsonObject search(Req r) {
        String kw = r.str("keyword").trim();
        boolean events = "activity".equals(r.str("type"));
        List<Store.Article> found = Store.all(found(r, kw), a -> (a.event == 1) == events);
        if (!kw.isEmpty()) {
            r.st.hotkeys.add(kw);
        }
        Req.Page page = r.page();
        return b("result", o("items", arr(page.of(found), a -> BViews.article(r.st, a, r.user()))),
                "nextPage", page.next(found));
    }

    /** The titles, tag and place names holding the keyword, of the articles it finds. */
    private static JsonObject tips(Req r) {
        String kw = r.str("keyword").trim();
        List<String> keys = new ArrayList<>();
        found(r, kw).forEach(a -> names(r.st, a).stream().filter(n -> SectionsArea.has(n, kw)
                && !keys.contains(n)).forEach(keys::add));
        return b("data", o("tips", arr(keys, k -> o("keyword", k))));
    }
}
