/*
 * Part of the backend stand-in (see BackendServer): the JSON shapes of version B's beans, which read
 * camelCase names (their Java field names). Where two B beans read one record under two names
 * (GoodListResult.items/imageUrl vs GoodListBean.goods/image), the shape carries both.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static server.Wire.arr;
import static server.Wire.o;

public final class BViews {
    private BViews() {
    }

    /** UserInfo: gender 1 male, 0 otherwise. */
    public static JsonObject user(Store st, Store.User u, Store.User viewer) {
        if (u == null) {
            return null;
        }
        return o("userId", u.id, "id", u.id, "nickname", u.name, "userName", u.name, "description", u.describe,
                "avatar", u.avatar, "avatarUrl", u.avatar, "email", u.email, "mobile", u.mobile, "city", u.city,
                "district", u.district, "gender", u.gender == 1 ? 1 : 0, "wxName", u.wx_name, "wbName", u.wb_name,
                "wechatBound", !u.wx_id.isEmpty(), "weiboBound", !u.wb_id.isEmpty(),
                "fansCount", st.follows.to(u.id).size(), "followCount", st.follows.of(u.id).size(),
                "focusCount", st.follows.of(u.id).size(), "articleCount", st.articlesOf(u.id).size(),
                "shareCount", st.articlesOf(u.id).size(),
                "followed", viewer != null && st.follows.has(viewer.id, u.id) ? 1 : 0);
    }

    /** The picture URLs of an article's blocks. */
    public static List<String> pics(Store.Article a) {
        List<String> out = new ArrayList<>();
        for (JsonElement block : a.content) {
            if (block.isJsonObject() && block.getAsJsonObject().has("pic")) {
                out.add(block.getAsJsonObject().get("pic").getAsString());
            }
        }
        return out;
    }

    /** The text of an article's blocks, one block a line. */
    public static String text(Store.Article a) {
        StringBuilder out = new StringBuilder();
        for (JsonElement block : a.content) {
            if (block.isJsonObject() && block.getAsJsonObject().has("ch")) {
                out.append(out.length() > 0 ? "\n" : "").append(block.getAsJsonObject().get("ch").getAsString());
            }
        }
        return out.toString();
    }

    public static JsonObject article(Store st, Store.Article a, Store.User viewer) {
        Store.User author = st.user(a.user_id);
        Store.Poi poi = st.poi(a.poi_id);
        List<String> pics = pics(a);
        return o("articleId", a.id, "id", a.id, "title", a.title, "content", text(a), "userId", a.user_id,
                "userName", author == null ? "" : author.name, "avatarUrl", author == null ? "" : author.avatar,
                "imageUrl", pics.isEmpty() ? "" : pics.get(0), "images", pics, "likeCount", st.likes.to(a.id).size(),
                "commentCount", st.commentsOf(a.id).size(), "viewCount", a.view_count,
                "liked", viewer != null && st.likes.has(viewer.id, a.id) ? 1 : 0,
                "collected", viewer != null && st.articleFavorites.has(viewer.id, a.id) ? 1 : 0, "createTime", a.created,
                "cityId", a.city_id, "poiId", a.poi_id, "poiName", poi == null ? "" : poi.name,
                "location", poi == null ? "" : poi.name, "cover", pics.isEmpty() ? "" : pics.get(0),
                "url", st.base + "web/article/" + a.id, "tags", arr(a.tags, id -> tag(st, st.tag(id))));
    }

    public static JsonObject tag(Store st, Store.Tag t) {
        if (t == null) {
            return null;
        }
        return o("tagId", t.id, "id", t.id, "tagName", t.name, "name", t.name, "color", t.color, "type", t.type,
                "shopCount", Store.all(st.sections, s -> s.tags.contains(t.id)).size(),
                "articleCount", Store.all(st.articles, a -> a.tags.contains(t.id)).size());
    }

    /** GoodListResult.GoodItem, GoodListBean.Item and GoodInfoBean.good in one. */
    public static JsonObject good(Store st, Store.Goods g, Store.User viewer) {
        Store.Poi poi = g.pois.isEmpty() ? null : st.poi(g.pois.get(0));
        String image = g.pics.isEmpty() ? "" : g.pics.get(0);
        return o("id", g.id, "goodId", g.id, "name", g.title, "goodName", g.title, "title", g.title,
                "caption", g.caption, "desc", g.describes, "intro", g.intro, "images", g.pics, "image", image,
                "imageUrl", image, "price", g.price, "rawPrice", g.raw_price, "originalPrice", g.raw_price,
                "oldPrice", g.raw_price, "currency", g.currency, "unit", g.unit, "category", goodType(g) == 1 ? 1 : 0,
                "favFlag", viewer != null && st.goodsFavorites.has(viewer.id, g.id) ? 1 : 0, "phones", g.phones,
                "poiName", poi == null ? "" : poi.name, "secId", g.section_id, "shareUrl", st.base + "web/exp/" + g.id,
                "poi", poi(poi));
    }

    /** A goods' place (GoodInfoBean's poi, the coupon page's). */
    public static JsonObject poi(Store.Poi poi) {
        return poi == null ? null : o("name", poi.name, "address", poi.address, "addr", poi.address,
                "lat", "" + poi.lat, "lng", "" + poi.lng);
    }

    /** B's goodType: 1 = delivered home (A's type 2), 2 = a voucher; its category: 1 delivered home, 0 a voucher. */
    public static int goodType(Store.Goods g) {
        return g != null && g.type == 2 ? 1 : 2;
    }

    /** OrderListResponse.OrderItem and OrderInfoResponse.order in one; deliveryStatus/status 1 = not yet received. */
    public static JsonObject order(Store st, Store.Order x) {
        Store.Goods g = st.goods(x.goods_id);
        JsonObject good = g == null ? null : good(st, g, null);
        long unused = x.codes.stream().filter(c -> c.used == 0).count();
        return o("orderId", x.order_id, "goodId", x.goods_id, "goodType", goodType(g), "payStatus", x.pay_status,
                "deliveryStatus", x.status >= 3 ? 2 : 1, "status", x.status == 3 ? 2 : 1, "amount", x.amount,
                "count", x.count, "unusedCount", x.status == 1 ? unused : 0, "createTime", x.created,
                "timestamp", x.created, "phones", g == null ? new JsonArray() : Wire.json(g.phones),
                "good", good, "goodInfo", good,
                "address", o("name", x.receiver, "phone", x.phone, "region", x.region, "detail", x.detail));
    }

    /** AddrInfo; province/city are the first two words of the region, address the rest and the detail. */
    public static JsonObject address(Store.Address a) {
        String[] region = (a.region == null ? "" : a.region).trim().split("\\s+", 3);
        return o("id", a.id, "name", a.name, "phone", a.phone, "region", a.region, "addrDetail", a.detail,
                "postCode", a.post_code, "extra", a.extra,
                "province", region[0], "city", region.length > 1 ? region[1] : region[0],
                "address", (region.length > 2 ? region[2] + " " : "") + a.detail);
    }
}
