/*
 * Part of the backend stand-in (see BackendServer): places ("sections"), their POIs, tags and tag
 * groups — place pages, filtered and sorted lists and maps (nearby, search, tag, favourites), search
 * keywords and suggestions, favourites and who made them, remarks, POI search and creation, and
 * A-old's category/area lists. Answers in A's envelope; A-old's field names ride along.
 */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.IntPredicate;

import static server.Wire.a;
import static server.Wire.arr;
import static server.Wire.fail;
import static server.Wire.o;

final class SectionsArea {
    private SectionsArea() {
    }

    static void register(BackendServer s) {
        s.on("v2/section/view", SectionsArea::view);
        s.on("v2/section/share", r -> {
            section(r).share_count++;
            return a(o());
        });
        s.on("v2/section/list", SectionsArea::list);
        s.on("v2/favorite/list", SectionsArea::list);
        s.on("v2/section/listmap", SectionsArea::map);
        s.on("v2/search/listmap", SectionsArea::map);
        s.on("v2/favorite/listmap", SectionsArea::map);
        s.on("v2/section/grouptaglist", SectionsArea::groupTags);
        s.on("v2/discover/grouptaglist", SectionsArea::groupTags);
        s.on("v2/discover/city", SectionsArea::categories);
        s.on("v2/category/list", SectionsArea::categories);
        s.on("v2/favorite/catarealist", SectionsArea::categories);
        s.on("v2/index/index", SectionsArea::tagIndex);
        s.on("v2/section/favoriteuserlist", SectionsArea::collectors);
        s.on("v2/favorite/add", r -> favorite(r, true));
        s.on("v2/favorite/drop", r -> favorite(r, false));
        s.on("v2/tag/view", SectionsArea::tagView);
        s.on("v2/article/article_hot_tag", r -> a(o("tag_list", arr(Store.all(r.st.tags, t -> t.hot > 0
                && inCity(r, t.city_id)), r.v::tag))));
        s.on("v2/article/search_tag", r -> a(o("tag_list", arr(Store.all(r.st.tags, t -> inCity(r, t.city_id)
                && has(t.name, r.str("tag_name"))), r.v::tag))));
        s.on("v2/search/hotkey", SectionsArea::hotkeys);
        s.on("v2/search/suggest", SectionsArea::suggest);
        s.on("v2/article/search_cmpoi", SectionsArea::searchPoi);
        s.on("v2/article/create_user_poi", SectionsArea::createPoi);
        s.on("v2/remark/add", SectionsArea::addRemark);
        s.on("v2/remark/sectionremarklist", r -> remarks(r, Store.all(r.st.remarks, x -> x.section_id == section(r).id)));
        s.on("v2/remark/userremarklist", r -> remarks(r, userRemarks(r)));
        s.on("v2/comment/usercommentlist", r -> remarks(r, userRemarks(r)));
        s.on("v2/remark/drop", SectionsArea::dropRemark);
    }

    static Store.Section section(Req r) {
        Store.Section s = r.st.section(r.i("section_id", 0));
        if (s == null) {
            throw fail(Wire.NOT_FOUND, "no such place");
        }
        return s;
    }

    static boolean has(String text, String part) {
        return text != null && !part.isEmpty() && text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    /** city_id (A) or city (A-old's key, the city's code): positive = that city, else any. */
    private static int city(Req r) {
        Store.City c = Store.find(r.st.cities, x -> x.code.equals(r.str("city")));
        return r.i("city_id", c != null ? c.id : r.i("city", -1));
    }

    private static boolean inCity(Req r, int cityId) {
        return city(r) <= 0 || city(r) == cityId;
    }

    /** The city's tags of a type (3 areas, 4 special tags). */
    private static List<Store.Tag> tags(Req r, int type) {
        return Store.all(r.st.tags, t -> t.type == type && inCity(r, t.city_id));
    }

    /** A section matches a keyword by its title, name, summary, address, tags or POI names. */
    static boolean matches(Store st, Store.Section s, String kw) {
        if (has(s.title, kw) || has(s.name, kw) || has(s.abstract_content, kw) || has(s.address, kw)) {
            return true;
        }
        for (int id : s.tags) {
            if (st.tag(id) != null && has(st.tag(id).name, kw)) {
                return true;
            }
        }
        for (int id : s.pois) {
            if (st.poi(id) != null && has(st.poi(id).name, kw)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The sections a list asks for: cat_type nearby/search/tag/favorite (favourites of other_uid, else
     * the caller), city, tag_id "area,tag[,label]" (all must apply), group_id, keyword; A-old's
     * areaid/catid(group)/childcatid. Sorted by sortway: nearby or distance (or is_nearby=1), time, hot.
     */
    static List<Store.Section> find(Req r) {
        String type = r.str("cat_type");
        List<Integer> tags = Wire.ids(r.str("tag_id") + "," + r.str("areaid") + "," + r.str("childcatid"));
        int group = r.i("group_id", r.i("catid", 0));
        String kw = r.str("keyword").trim();
        List<Integer> favs = "favorite".equals(type) || r.path.startsWith("v2/favorite/")
                ? r.st.favorites.of(r.subject().id) : null;
        List<Store.Section> out = Store.all(r.st.sections, s -> inCity(r, s.city_id) && s.tags.containsAll(tags)
                && (group <= 0 || s.tags.stream().anyMatch(id -> r.st.tag(id) != null && r.st.tag(id).group_id == group))
                && (kw.isEmpty() || matches(r.st, s, kw)) && (favs == null || favs.contains(s.id)));
        String sort = r.str("sortway");
        double[] at = r.at();
        if (at != null && (sort.equals("nearby") || sort.equals("distance") || r.str("is_nearby").equals("1") || sort.isEmpty() && type.equals("nearby"))) {
            out.sort(Comparator.comparingLong(s -> r.v.nearest(s, at)));
        } else if (sort.equals("hot")) {
            out.sort(Comparator.comparingInt(s -> -r.st.favorites.to(s.id).size()));
        } else if (favs != null) {
            out.sort(Comparator.comparingInt(s -> favs.indexOf(s.id)));
        } else {
            out.sort(Comparator.comparingLong((Store.Section s) -> -s.updated).thenComparingInt(s -> -s.id));
        }
        if ("search".equals(type) && !kw.isEmpty()) {
            r.st.hotkeys.add(kw);
        }
        return out;
    }

    private static JsonObject list(Req r) {
        List<Store.Section> found = find(r);
        Req.Page page = r.page();
        Store.User viewer = r.user();
        int next = page.next(found);
        return a(o("section_list", arr(page.of(found), s -> r.v.section(s, viewer, r.at())), "section_count", found.size(),
                "next_page", next, "next", next, "can_show_map", 1,
                "tag_info_list", arr(Wire.ids(r.str("tag_id")), id -> r.v.tag(r.st.tag(id)))));
    }

    /** The POIs of the matching sections (A reads map_list, A-old map_info.map_list). */
    private static JsonObject map(Req r) {
        List<Store.Section> found = find(r);
        List<Integer> poiIds = new ArrayList<>();
        found.forEach(s -> s.pois.stream().filter(id -> !poiIds.contains(id)).forEach(poiIds::add));
        var pois = arr(poiIds, id -> r.v.poi(r.st.poi(id), r.at()));
        return a(o("map_list", pois, "map_info", o("map_list", pois), "section_count", found.size()));
    }

    /** Tag groups with their tags (special_list) and the areas (area_list) of the city. */
    private static JsonObject groupTags(Req r) {
        int cityId = city(r);
        List<Store.Tag> areas = tags(r, 3);
        List<Store.Tag> special = tags(r, 4);
        int group = r.i("group_id", -1);
        List<Store.Group> groups = Store.all(r.st.groups, g -> group <= 0 || g.id == group);
        return a(o("special_list", arr(groups, g -> r.v.group(g, cityId)), "area_list", arr(areas, r.v::tag),
                "tag_list", arr(special, r.v::tag), "section_count", r.path.startsWith("v2/section/") ? find(r).size()
                        : Store.all(r.st.sections, s -> inCity(r, s.city_id)).size(), "tag_count", special.size()));
    }

    /** A-old's categories (tag groups, their tags as childinfo) and areas, counted over the city's or favourite sections. */
    private static JsonObject categories(Req r) {
        List<Store.Section> secs = r.path.startsWith("v2/favorite/")
                ? Store.all(r.st.sections, s -> r.st.favorites.has(r.subject().id, s.id) && inCity(r, s.city_id))
                : Store.all(r.st.sections, s -> inCity(r, s.city_id));
        Map<Integer, Integer> count = new LinkedHashMap<>();
        secs.forEach(s -> s.tags.forEach(id -> count.merge(id, 1, Integer::sum)));
        List<Store.Tag> areas = tags(r, 3);
        return a(o("cat_list", arr(r.st.groups, g -> {
            List<Store.Tag> tags = Store.all(r.st.tags, t -> t.group_id == g.id && inCity(r, t.city_id));
            return o("tag_id", g.id, "catname", g.name, "iconurl", g.icon, "map_icon", g.icon, "map_icon_big", g.icon,
                    "section_count", tags.stream().mapToInt(t -> count.getOrDefault(t.id, 0)).sum(), "showpriority", g.id,
                    "selectpage", "", "childinfo", arr(tags, t -> o("tag_id", t.id, "name", t.name, "iconurl", t.icon,
                            "section_count", count.getOrDefault(t.id, 0), "color", t.color)));
        }), "area_list", arr(areas, t -> o("tag_id", t.id, "areaname", t.name, "iconurl", t.icon, "priority", t.id,
                "section_count", count.getOrDefault(t.id, 0))), "section_count", secs.size(),
                "cat_count", r.st.groups.size(), "area_count", areas.size()));
    }

    /** A-old's home: the city's special tags with their sections, and its areas. */
    private static JsonObject tagIndex(Req r) {
        Store.User viewer = r.user();
        List<Store.Tag> special = tags(r, 4);
        List<Store.Tag> areas = tags(r, 3);
        Req.Page page = r.page();
        return a(o("tag_list", arr(page.of(special), t -> {
            JsonObject tag = r.v.tag(t);
            tag.add("section_list", arr(Store.all(r.st.sections, s -> s.tags.contains(t.id)), s -> r.v.section(s, viewer, r.at())));
            return tag;
        }), "nearby_tag_list", arr(areas, r.v::tag), "nearby_tag_count", areas.size(), "next", page.next(special)));
    }

    private static JsonObject view(Req r) {
        Store.Section s = section(r);
        Store.User viewer = r.user();
        List<Store.Article> arts = r.st.shown(x -> x.section_id == s.id || s.pois.contains(x.poi_id));
        Store.City city = r.st.city(s.city_id);
        Store.Tag area = Store.find(r.st.tags, t -> t.type == 3 && s.tags.contains(t.id));
        return a(o("poi_list", arr(s.pois, id -> r.v.poi(r.st.poi(id), r.at())),
                "iscollect", viewer != null && r.st.favorites.has(viewer.id, s.id) ? 1 : 0,
                "article_list", arr(arts, x -> r.v.article(x, viewer)),
                "section_info", o("name", s.title, "address", s.address, "short_addr", s.short_addr,
                        "areaname", area == null ? "" : area.name, "city_name", city == null ? "" : city.name,
                        "abstract_content", s.abstract_content, "pic_list", s.pics, "article_count", arts.size(),
                        "article_update_time", arts.isEmpty() ? s.updated : arts.get(0).created, "isoutofdate", 0,
                        "can_show_map", s.pois.isEmpty() ? 0 : 1, "wxsharetxt", s.title,
                        "share_cnt", s.share_count, "section_attr", s.attrs,
                        "special_list", arr(Store.all(r.st.tags, t -> t.type == 4 && s.tags.contains(t.id)), r.v::tag))));
    }

    private static JsonObject collectors(Req r) {
        List<Integer> ids = r.st.favorites.to(section(r).id);
        Req.Page page = r.page();
        int next = page.next(ids);
        return a(o("collectlist", Views.users(page.of(ids), r.st, r.v, r.user()), "fav_count", ids.size(),
                "next_page", next, "next", next));
    }

    private static JsonObject favorite(Req r, boolean on) {
        Store.User me = r.me();
        Store.Section s = section(r);
        if (on) {
            r.st.favorites.add(me.id, s.id);
        } else {
            r.st.favorites.remove(me.id, s.id);
        }
        return a(o("fav_count", r.st.favorites.to(s.id).size()));
    }

    private static JsonObject tagView(Req r) {
        Store.Tag t = r.st.tag(Wire.ids(r.str("tag_id")).stream().findFirst().orElse(0));
        if (t == null) {
            throw fail(Wire.NOT_FOUND, "no such tag");
        }
        return a(o("tag_info", r.v.tag(t), "tag_data", r.v.tag(t)));
    }

    /** The seeded hot keywords, then the most searched ones. */
    static JsonObject hotkeys(Req r) {
        Map<String, Integer> asked = new LinkedHashMap<>();
        r.st.hotkeys.forEach(k -> asked.merge(k, 1, Integer::sum));
        List<String> keys = new ArrayList<>(asked.keySet());
        keys.sort(Comparator.comparingInt(k -> -asked.get(k)));
        return a(o("hotkeys", keys.subList(0, Math.min(10, keys.size()))));
    }

    /** Titles, tag and POI names holding the keyword, each with how many sections it finds. */
    private static JsonObject suggest(Req r) {
        String kw = r.str("keyword").trim();
        List<String> keys = new ArrayList<>();
        for (Store.Section s : r.st.sections) {
            if (inCity(r, s.city_id)) {
                List<String> names = new ArrayList<>(List.of(s.title));
                s.tags.forEach(id -> names.add(r.st.tag(id) == null ? "" : r.st.tag(id).name));
                s.pois.forEach(id -> names.add(r.st.poi(id) == null ? "" : r.st.poi(id).name));
                names.stream().filter(n -> has(n, kw) && !keys.contains(n)).forEach(keys::add);
            }
        }
        int total = Store.all(r.st.sections, s -> inCity(r, s.city_id) && matches(r.st, s, kw)).size();
        return a(o("suggest_list", arr(keys, k -> o("key", k, "result", Store.all(r.st.sections, s -> inCity(r, s.city_id)
                && matches(r.st, s, k)).size())), "search_count", total));
    }

    /** The POIs of the cities that pass, holding the text in their name or address (all when empty), nearest first. */
    static List<Store.Poi> pois(Req r, IntPredicate city, String text) {
        double[] at = r.at();
        List<Store.Poi> found = Store.all(r.st.pois, p -> city.test(p.city_id)
                && (text.isEmpty() || has(p.name, text) || has(p.address, text)));
        found.sort(Comparator.comparingLong(p -> Views.distance(at, p.lat, p.lng)));
        return found;
    }

    /** POIs by name, in the city when is_current_city=1, nearest first. */
    private static JsonObject searchPoi(Req r) {
        List<Store.Poi> found = pois(r, id -> r.i("is_current_city", 0) != 1 || inCity(r, id), r.str("poi_name").trim());
        Req.Page page = r.page();
        return a(o("poi_list", arr(page.of(found), p -> r.v.poi(p, r.at())), "search_count", found.size()));
    }

    private static JsonObject createPoi(Req r) {
        Store.User me = r.user();
        if (r.str("poi_name").isBlank()) {
            throw fail(Wire.BAD_PARAM, "no name");
        }
        Store.Poi p = new Store.Poi();
        p.id = r.st.nextId(r.st.pois, x -> x.id);
        p.name = r.str("poi_name");
        p.address = r.str("poi_address");
        p.hour = r.str("poi_hour");
        p.area = r.str("poi_area");
        p.city_id = r.i("city_id", 0);
        p.type = 2;
        p.user_id = me == null ? 0 : me.id;
        p.tel.addAll(List.of(r.str("poi_tel").split("[,，\\s]+")));
        p.tel.removeIf(String::isEmpty);
        Store.City c = r.st.city(p.city_id);
        p.lat = c == null ? 0 : c.lat;
        p.lng = c == null ? 0 : c.lng;
        r.st.pois.add(p);
        return a(o("poi_info", r.v.poi(p, null)));
    }

    private static JsonObject addRemark(Req r) {
        Store.User me = r.me();
        Store.Section s = section(r);
        Req.unmuted(me);
        if (r.str("content").isBlank()) {
            throw fail(Wire.BAD_PARAM, "empty remark");
        }
        Store.Remark x = new Store.Remark();
        x.id = r.st.nextId(r.st.remarks, m -> m.id);
        x.section_id = s.id;
        x.poi_id = r.i("poi_id", s.pois.isEmpty() ? 0 : s.pois.get(0));
        x.user_id = me.id;
        x.type = r.i("remark_type", 1) == 2 ? 2 : 1;
        x.content = r.str("content");
        x.created = Store.now();
        r.st.remarks.add(x);
        return a(o("remark_id", x.id));
    }

    /** The remarks of other_uid (else the caller) in city_id/city (when positive). */
    private static List<Store.Remark> userRemarks(Req r) {
        Store.User u = r.subject();
        return Store.all(r.st.remarks, x -> x.user_id == u.id && (city(r) <= 0
                || r.st.section(x.section_id) != null && r.st.section(x.section_id).city_id == city(r)));
    }

    /** A page of remarks of one type (remark_type / comment_type 1 or 2; else all) with the counts of each. */
    private static JsonObject remarks(Req r, List<Store.Remark> all) {
        int type = r.i("remark_type", r.i("comment_type", -1));
        List<Store.Remark> found = Store.newest(Store.all(all, x -> type <= 0 || x.type == type), x -> x.id);
        int good = Store.all(all, x -> x.type == 1).size();
        Req.Page page = r.page();
        Store.User viewer = r.user();
        int next = page.next(found);
        var list = arr(page.of(found), x -> r.v.remark(x, viewer));
        return a(o("remark_list", list, "comment_list", list, "like_remark_count", good, "like_comment_count", good,
                "unlike_remark_count", all.size() - good, "unlike_comment_count", all.size() - good,
                "remark_count", all.size(), "comment_count", all.size(), "count", found.size(),
                "next_page", next, "next", next));
    }

    private static JsonObject dropRemark(Req r) {
        Store.User me = r.me();
        Store.Remark x = r.st.remark(r.i("remark_id", r.i("comment_id", 0)));
        if (x == null || x.user_id != me.id) {
            throw fail(Wire.BAD_PARAM, "cannot delete this remark");
        }
        r.st.remarks.remove(x);
        return a(o());
    }
}
