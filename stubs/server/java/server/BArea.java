/*
 * Part of the backend stand-in (see BackendServer): the paths only version B calls outside users and
 * the shop — subjects (tag groups) and themes (a city's tags), articles of a tag, posting a photo
 * note with its uploaded pictures, and event enrolment. B's hidden data sources add their paths
 * here (see BackendServer's comment), with B's shapes from BViews.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import static server.Wire.arr;
import static server.Wire.b;
import static server.Wire.fail;
import static server.Wire.o;

final class BArea {
    private BArea() {
    }

    static void register(BackendServer s) {
        s.on("tag/subject", r -> b("subjects", arr(Store.all(r.st.tags, t -> t.type == 4 && BHomeArea.inCity(r, t.city_id)), t -> BViews.tag(r.st, t))));
        s.on("subject/index", r -> {
            Req.Page page = r.page();
            return b("items", arr(page.of(r.st.groups), g -> o("id", g.id, "title", g.name, "imageUrl", g.icon)),
                    "nextPage", page.next(r.st.groups));
        });
        s.on("tag/subject_info", r -> tags(r, Store.all(r.st.tags, t -> t.group_id == r.i("groupId", 0) && BHomeArea.inCity(r, t.city_id))));
        s.on("tag/index_subject_info", r -> tags(r, Store.all(r.st.tags, t -> t.hot > 0 && BHomeArea.inCity(r, t.city_id))));
        s.on("tag_article/list", BArea::tagArticles);
        s.on("article/write", BArea::write);
        s.on("articlepic/upload_multi_pics", r -> {
            List<Wire.Part> pics = r.files("img[]");
            if (pics.isEmpty()) {
                throw fail(Wire.BAD_PARAM, "no picture");
            }
            Store.User me = r.user();
            return b("urls", arr(pics, p -> r.st.upload(p, me == null ? 0 : me.id).url));
        });
        s.on("activity/act_apply_url", r -> {
            Store.User me = r.me();
            Store.Article event = r.st.article(r.need("activityId"));
            if (event == null) {
                throw fail(Wire.NOT_FOUND, "no such event");
            }
            r.st.enrolments.add(me.id, event.id);
            return b("url", r.st.base + "web/activity/" + event.id + "/apply?user=" + me.id);
        });
    }

    private static JsonObject tags(Req r, List<Store.Tag> tags) {
        Req.Page page = r.page();
        return b("items", arr(page.of(tags), t -> BViews.tag(r.st, t)), "nextPage", page.next(tags));
    }

    /** Articles with tagId (in cityId when positive), newest first. */
    private static JsonObject tagArticles(Req r) {
        int tagId = r.i("tagId", 0);
        List<Store.Article> found = r.st.shown(x -> x.tags.contains(tagId) && BHomeArea.inCity(r, x.city_id));
        Store.User viewer = r.userOrId();
        Req.Page page = r.page();
        JsonArray items = arr(page.of(found), x -> BViews.article(r.st, x, viewer));
        return b("articles", items, "items", items, "nextPage", page.next(found));
    }

    /** Posts a photo note: content is the JSON text of its blocks, tags ",5,9", locationId a POI. */
    private static JsonObject write(Req r) {
        Store.User me = r.userOrId();
        if (me == null) {
            throw fail(Wire.NEED_LOGIN, "please log in");
        }
        Req.unmuted(me);
        String content = r.str("content");
        Store.Article a = new Store.Article();
        a.content = content.startsWith("[") ? JsonParser.parseString(content).getAsJsonArray() : new JsonArray();
        if (a.content.isEmpty()) {
            throw fail(Wire.BAD_PARAM, "empty article");
        }
        a.id = r.st.nextId(r.st.articles, x -> x.id);
        a.user_id = me.id;
        a.created = Store.now();
        a.title = r.strOr("remark", BViews.text(a).split("\n")[0]);
        a.poi_id = r.i("locationId", 0);
        a.tags = Wire.ids(r.str("tags"));
        Store.City city = Store.find(r.st.cities, c -> c.name.equals(r.str("cityName")));
        a.city_id = city != null ? city.id : r.st.poi(a.poi_id) != null ? r.st.poi(a.poi_id).city_id : 0;
        Store.Section sec = r.st.sectionOfPoi(a.poi_id);
        a.section_id = sec == null ? 0 : sec.id;
        r.st.articles.add(a);
        return b("data", BViews.article(r.st, a, me));
    }
}
