/*
 * Part of the backend stand-in (see BackendServer): the JSON shapes of version A's item beans
 * (pojo.CMUser, Article, Section, Poi, Tag, TagGroup, Comment, Goods, Order, ...), computed from the
 * store for a viewer (null = not logged in). Where A-old's bean reads the same thing under another
 * name (User.userid, next), the shape carries both.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import static server.Wire.arr;
import static server.Wire.o;

public final class Views {
    private final Store st;

    public Views(Store st) {
        this.st = st;
    }

    public JsonObject user(Store.User u, Store.User viewer) {
        if (u == null) {
            return null;
        }
        int following = viewer != null && st.follows.has(viewer.id, u.id) ? 1 : 0;
        int favs = st.favorites.of(u.id).size();
        int remarks = Store.all(st.remarks, r -> r.user_id == u.id).size();
        List<Store.Article> mine = st.articlesOf(u.id);
        int liked = 0;
        for (Store.Article a : mine) {
            liked += st.likes.to(a.id).size();
        }
        return o("user_id", u.id, "uid", u.id, "userid", u.id, "uname", u.name, "uavatar", u.avatar, "uemail", u.email,
                "gender", u.gender, "provincename", u.province, "cityname", u.city, "describe", u.describe,
                "udescribe", u.describe, "timeat", u.created, "role", u.role, "user_type", u.user_type,
                "is_exp_user", u.is_exp_user, "expuser_info", u.expuser_info, "wx_name", u.wx_name, "wb_name", u.wb_name,
                "isbind", u.wx_id.isEmpty() && u.wb_id.isEmpty() ? 0 : 1, "isregister", 1, "iscomplete", 1,
                "follow_count", st.follows.of(u.id).size(), "fans_count", st.follows.to(u.id).size(),
                "favorite_count", favs, "collect_count", favs, "remark_count", remarks, "comment_count", remarks,
                "article_count", mine.size(), "article_like_count", liked, "is_relation", following, "follow", following);
    }

    /** The logged-in user's own record, with the token (the login beans' uinfo). */
    public JsonObject self(Store.User u) {
        JsonObject out = user(u, u);
        out.addProperty("access_token", u.token);
        return out;
    }

    public JsonObject article(Store.Article a, Store.User viewer) {
        return o("article_id", a.id, "user_id", a.user_id, "author_info", user(st.user(a.user_id), viewer),
                "art_title", a.title, "newcontent", a.content, "created_at", a.created,
                "comment_count", st.commentsOf(a.id).size(), "like_count", st.likes.to(a.id).size(),
                "view_count", a.view_count, "viewcount", a.view_count, "share_count", a.share_count,
                "is_like", viewer != null && st.likes.has(viewer.id, a.id) ? 1 : 0, "is_show", a.is_show,
                "is_selected", a.selected, "city_id", a.city_id, "poi_info", st.poi(a.poi_id) == null ? o() : poi(st.poi(a.poi_id), null),
                "tag_list", arr(a.tags, id -> tag(st.tag(id))));
    }

    public JsonObject poi(Store.Poi p, double[] at) {
        if (p == null) {
            return null;
        }
        List<Store.Section> secs = Store.all(st.sections, s -> s.pois.contains(p.id));
        return o("poi_id", p.id, "poi_name", p.name, "poi_area", p.area, "city_id", p.city_id, "poi_lat", "" + p.lat,
                "poi_lng", "" + p.lng, "poi_type", p.type, "distance", distance(at, p.lat, p.lng), "pic_list", p.pics,
                "poi_tel", p.tel, "poi_address", p.address, "address", p.address, "poi_hour", p.hour,
                "map_icon", st.base + "pic/map_icon.png", "map_icon_big", st.base + "pic/map_icon_big.png",
                "section_list", arr(secs, s -> o("section_id", s.id, "section_title", s.title, "name", s.name,
                        "pic_list", s.pics, "isoutofdate", 0, "city_id", s.city_id)));
    }

    /** Metres from the caller to the section's nearest POI; Long.MAX_VALUE when it has none. */
    public long nearest(Store.Section s, double[] at) {
        long dist = Long.MAX_VALUE;
        for (int id : s.pois) {
            Store.Poi p = st.poi(id);
            dist = p == null ? dist : Math.min(dist, distance(at, p.lat, p.lng));
        }
        return dist;
    }

    public JsonObject section(Store.Section s, Store.User viewer, double[] at) {
        long dist = nearest(s, at);
        return o("section_id", s.id, "section_title", s.title, "name", s.name, "city_id", s.city_id,
                "collected", viewer != null && st.favorites.has(viewer.id, s.id) ? 1 : 0,
                "distance", "" + (dist == Long.MAX_VALUE ? 0 : dist), "fav_count", st.favorites.to(s.id).size(),
                "is_new", s.is_new, "isoutofdate", 0, "pic_list", s.pics,
                "poi_list", arr(s.pois, id -> poi(st.poi(id), at)));
    }

    public JsonObject tag(Store.Tag t) {
        if (t == null) {
            return null;
        }
        return o("tag_id", t.id, "tag_name", t.name, "name", t.name, "group_id", t.group_id, "city_id", t.city_id,
                "tag_describe", t.describe, "tag_introduce", t.introduce, "iconurl", t.icon, "tag_color", t.color,
                "color", t.color, "tag_type", t.type, "article_count", Store.all(st.articles, a -> a.tags.contains(t.id)).size(),
                "section_count", Store.all(st.sections, s -> s.tags.contains(t.id)).size());
    }

    /** A tag group with its tags (of one city when cityId > 0). */
    public JsonObject group(Store.Group g, int cityId) {
        List<Store.Tag> tags = Store.all(st.tags, t -> t.group_id == g.id && (cityId <= 0 || t.city_id == cityId));
        return o("group_id", g.id, "group_name", g.name, "iconurl", g.icon, "tag_count", tags.size(),
                "tag_list", arr(tags, this::tag));
    }

    public JsonObject comment(Store.Comment c, Store.User viewer) {
        Store.Comment to = st.comment(c.reply_to_id);
        return o("comment_id", c.id, "article_id", c.article_id, "user_id", c.user_id,
                "user", user(st.user(c.user_id), viewer), "old_comment_user_id", to == null ? 0 : to.user_id,
                "old_comment_user", to == null ? null : user(st.user(to.user_id), viewer), "city_id", c.city_id,
                "content", c.content, "create_time", c.created, "reply_to_id", c.reply_to_id, "status", 0);
    }

    /** A remark; A-old's "goto" list reads the same record as a comment (comment_id, comment_type). */
    public JsonObject remark(Store.Remark r, Store.User viewer) {
        Store.Poi p = st.poi(r.poi_id);
        return o("remark_id", r.id, "comment_id", r.id, "remark_type", r.type, "comment_type", r.type, "content", r.content,
                "user_id", r.user_id, "user", user(st.user(r.user_id), viewer), "created_at", r.created,
                "poi_id", r.poi_id, "poi_name", p == null ? "" : p.name, "section_id", r.section_id, "share_type", 0,
                "status", 0);
    }

    public JsonObject goods(Store.Goods g, Store.User viewer) {
        return o("goods_id", g.id, "city_id", g.city_id, "price", g.price, "describes", g.describes,
                "max_count", g.max_count, "min_count", g.min_count, "type", g.type, "expired_time", g.expired,
                "is_purchase", g.is_purchase, "is_delete", 0, "detail", g.detail, "brand_id", g.brand_id,
                "brand_name", g.brand_name, "created_at", g.created, "title", g.title, "update_time", g.created,
                "pic_list", g.pics, "poi_list", arr(g.pois, id -> poi(st.poi(id), null)),
                "article_list", arr(Store.all(st.articles, a -> g.articles.contains(a.id)), a -> article(a, viewer)));
    }

    public JsonObject order(Store.Order x) {
        Store.Goods g = st.goods(x.goods_id);
        return o("id", x.id, "order_id", x.order_id, "user_id", x.user_id, "order_status", x.status,
                "pay_status", x.pay_status, "amount", x.amount, "buy_number", x.count, "goods_id", x.goods_id,
                "pay_way", x.pay_way, "create_time", x.created, "update_time", x.updated,
                "order_type", g == null ? 0 : g.type, "receiver_name", x.receiver, "receiver_address_region", x.region,
                "receiver_address_detail", x.detail, "phone_number", x.phone, "note", x.note, "trade_no", x.trade_no,
                "goods_info", g == null ? null : goods(g, null),
                "consumer_codes", arr(x.codes, c -> o("consumer_code", c.code, "order_id", x.order_id,
                        "is_used", c.used, "created_at", "" + c.created, "expired_time", "" + c.expired)));
    }

    public JsonObject message(Store.Message m, Store.User viewer) {
        Store.Article a = st.article(m.article_id);
        Store.Tag t = st.tag(m.tag_id);
        Store.Comment c = st.comment(m.comment_id);
        Store.Comment to = c == null ? null : st.comment(c.reply_to_id);
        return o("message_id", m.id, "push_id", m.id, "message_type", m.type, "user_id", m.from_user,
                "action_user_id", m.from_user, "user", user(st.user(m.from_user), viewer), "title", m.title,
                "content", m.content, "comment_id", m.comment_id, "article_id", m.article_id, "section_id", m.section_id,
                "tag_id", m.tag_id, "article", a == null ? null : article(a, viewer), "read_status", m.read,
                "add_time", m.created, "read_time", m.read_time, "jump_url_type", m.jump,
                "tag_type", t == null ? 0 : t.type, "tag_introduce", t == null ? "" : t.introduce,
                "tag_color", t == null ? "" : t.color, "color", t == null ? "" : t.color, "is_index", 0,
                "old_comment_user_id", to == null ? 0 : to.user_id,
                "old_comment_user", to == null ? null : user(st.user(to.user_id), viewer));
    }

    public static JsonArray users(List<Integer> ids, Store st, Views v, Store.User viewer) {
        return arr(ids, id -> v.user(st.user(id), viewer));
    }

    /** Metres between the caller and a point; 0 when the caller sent no position. */
    public static long distance(double[] at, double lat, double lng) {
        if (at == null) {
            return 0;
        }
        double r = 6371000, dLat = Math.toRadians(lat - at[0]), dLng = Math.toRadians(lng - at[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(at[0])) * Math.cos(Math.toRadians(lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return Math.round(2 * r * Math.asin(Math.sqrt(h)));
    }
}
