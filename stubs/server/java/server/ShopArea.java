/*
 * Part of the backend stand-in (see BackendServer): goods, orders and addresses. Version A ("v28")
 * shows goods and submits, lists, shows, cancels and confirms orders; version B lists goods and
 * orders (by tab), places orders (on A's submit path), deletes orders, shows a shipped order or a
 * voucher order's codes, and keeps the address book. Nothing here takes payment (PayArea gives the
 * WeChat prepay info): an order stays unpaid until a test or the seed says otherwise.
 */
package server;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.Predicate;

import static server.Wire.a;
import static server.Wire.arr;
import static server.Wire.b;
import static server.Wire.fail;
import static server.Wire.o;

final class ShopArea {
    private ShopArea() {
    }

    static void register(BackendServer s) {
        s.on("v28/goods/view", r -> a(r.v.goods(goods(r, "goods_id"), r.user())));
        s.on("v28/order/submit", ShopArea::submit);
        s.onB("v28/order/submit", ShopArea::bSubmit);
        s.on("v28/order/list", r -> {
            List<Store.Order> mine = orders(r, x -> true);
            Req.Page page = r.page();
            return a(o("order_list", arr(page.of(mine), r.v::order), "next_page", page.next(mine), "order_count", mine.size()));
        });
        s.on("v28/order/view", r -> a(o("order", r.v.order(order(r, true)))));
        s.on("v28/order/cancel", r -> change(r, 0, 0, 5));
        s.on("v28/order/confirm_goods", r -> change(r, 2, 1, 3));
        s.on("good/list", ShopArea::goodList);
        s.on("good/info", ShopArea::goodInfo);
        s.on("good/my_order_list", r -> orderList(r, x -> true));
        s.on("good/no_use_order", r -> orderList(r, x -> x.status == 1 && x.codes.stream().anyMatch(c -> c.used == 0)));
        s.on("good/no_delivery_order", r -> orderList(r, x -> x.status == 1 && BViews.goodType(r.st.goods(x.goods_id)) == 1));
        s.on("good/no_pay_order", r -> orderList(r, x -> x.status == 0));
        s.on("good/del_order", r -> {
            order(r, true).deleted = 1;
            return b("status", 1);
        });
        s.on("good/order_info", r -> b("order", BViews.order(r.st, order(r, true))));
        s.on("good/coupon", ShopArea::coupon);
        s.on("good/fav_add", r -> b("status", r.st.goodsFavorites.add(r.me().id, goods(r, "id").id) ? 1 : 0));
        s.on("good/fav_del", r -> b("status", r.st.goodsFavorites.remove(r.me().id, goods(r, "id").id) ? 1 : 0));
        s.on("address/list", r -> b("data", arr(addresses(r), BViews::address)));
        s.on("address/info", r -> b("data", BViews.address(address(r, "id"))));
        s.on("address/del", r -> {
            r.st.addresses.remove(address(r, "id"));
            return b();
        });
        s.on("address/add", ShopArea::saveAddress);
        s.on("address/get_address", r -> {
            List<Store.Address> mine = addresses(r);
            Store.Address pick = mine.stream().filter(x -> x.is_default == 1).findFirst().orElse(mine.isEmpty() ? null : mine.get(0));
            return b("hasAddress", pick == null ? 0 : 1, "address", pick == null ? null : BViews.address(pick));
        });
    }

    private static Store.Goods goods(Req r, String field) {
        Store.Goods g = r.st.goods(r.i(field, 0));
        if (g == null) {
            throw fail(Wire.NOT_FOUND, "no such goods");
        }
        return g;
    }

    /** The caller's order named by order_id / orderId (B's coupon page sends no token). */
    static Store.Order order(Req r, boolean mine) {
        Store.Order x = r.st.order(r.str("order_id", "orderId"));
        if (x == null || mine && x.user_id != r.me().id) {
            throw fail(Wire.NOT_FOUND, "no such order");
        }
        return x;
    }

    private static List<Store.Order> orders(Req r, Predicate<Store.Order> test) {
        int me = r.me().id;
        return Store.newest(Store.all(r.st.orders, x -> x.user_id == me && x.deleted == 0 && test.test(x)), x -> x.id);
    }

    /** A's new order: goods_id, buy_number, the receiver's fields and a note. */
    private static JsonObject submit(Req r) {
        Store.Order x = place(r, goods(r, "goods_id"), r.i("buy_number", 1), r.str("phone_number"), r.str("receiver_name"),
                r.str("receiver_address_region"), r.str("receiver_address_detail"));
        x.note = r.str("note");
        return a(o("order", r.v.order(x)));
    }

    /** B's new order: goodId, count and the caller's address addrId (a voucher has none: the caller's mobile). */
    private static JsonObject bSubmit(Req r) {
        Store.Address at = r.i("addrId", 0) > 0 ? address(r, "addrId") : null;
        Store.Order x = at == null ? place(r, goods(r, "goodId"), r.i("count", 1), r.me().mobile, "", "", "")
                : place(r, goods(r, "goodId"), r.i("count", 1), at.phone, at.name, at.region, at.detail);
        return b("order", BViews.order(r.st, x));
    }

    /**
     * A new unpaid order of count items (within the goods' min/max) at the goods' price; goods
     * delivered home need the receiver's name, region and address, every order a phone number.
     */
    private static Store.Order place(Req r, Store.Goods g, int count, String phone, String receiver, String region, String detail) {
        Store.User me = r.me();
        if (g.is_purchase != 1 || count < Math.max(1, g.min_count) || g.max_count > 0 && count > g.max_count) {
            throw fail(Wire.BAD_PARAM, g.is_purchase != 1 ? "已售罄" : "购买数量不正确");
        }
        if (phone.isEmpty() || g.type == 2 && (receiver.isEmpty() || detail.isEmpty())) {
            throw fail(Wire.BAD_PARAM, "请填写收货信息");
        }
        Store.Order x = new Store.Order();
        x.id = r.st.nextId(r.st.orders, y -> y.id);
        x.order_id = String.format("%tY%<tm%<td%06d", new java.util.Date(), x.id);
        x.user_id = me.id;
        x.goods_id = g.id;
        x.count = count;
        x.amount = Math.round(g.price * count * 100) / 100.0;
        x.phone = phone;
        x.receiver = receiver;
        x.region = region;
        x.detail = detail;
        x.pay_way = "wxpay_app";
        x.created = x.updated = Store.now();
        r.st.orders.add(x);
        return x;
    }

    /** Moves the caller's order from status {@code from} (or {@code alsoFrom}) to {@code to}. */
    private static JsonObject change(Req r, int from, int alsoFrom, int to) {
        Store.Order x = order(r, true);
        if (x.status != from && x.status != alsoFrom) {
            throw fail(Wire.BAD_PARAM, "订单状态不允许此操作");
        }
        x.status = to;
        x.updated = Store.now();
        return a(o("order", r.v.order(x)));
    }

    private static JsonObject goodList(Req r) {
        int cityId = r.i("cityId", 0);
        Store.User viewer = r.userOrId();
        List<Store.Goods> found = Store.newest(Store.all(r.st.goods, g -> BHomeArea.inCity(r, g.city_id)), g -> g.id);
        Req.Page page = r.page();
        var items = arr(page.of(found), g -> BViews.good(r.st, g, viewer));
        Store.City city = r.st.city(cityId);
        return b("items", items, "goods", items, "nextPage", page.next(found), "title", (city == null ? "" : city.name) + "热卖");
    }

    /** The goods and a page of the articles about it. */
    private static JsonObject goodInfo(Req r) {
        Store.Goods g = goods(r, "goodId");
        Store.User viewer = r.userOrId();
        List<Store.Article> arts = Store.all(r.st.articles, x -> g.articles.contains(x.id));
        Req.Page page = r.page();
        return b("good", BViews.good(r.st, g, viewer), "articles", arr(page.of(arts), x -> BViews.article(r.st, x, viewer)),
                "nextPage", page.next(arts));
    }

    private static JsonObject orderList(Req r, Predicate<Store.Order> test) {
        List<Store.Order> found = orders(r, test);
        Req.Page page = r.page();
        return b("orders", arr(page.of(found), x -> BViews.order(r.st, x)), "nextPage", page.next(found));
    }

    private static JsonObject coupon(Req r) {
        Store.Order x = order(r, false);
        Store.Goods g = r.st.goods(x.goods_id);
        Store.Poi poi = g == null || g.pois.isEmpty() ? null : r.st.poi(g.pois.get(0));
        long expire = x.codes.stream().mapToLong(c -> c.expired).max().orElse(g == null ? 0 : g.expired);
        return b("data", o("orderId", x.order_id, "goodTitle", g == null ? "" : g.title, "caption", g == null ? "" : g.caption,
                "account", "" + x.count, "createTime", x.created, "expireTime", expire, "secId", g == null ? 0 : g.section_id,
                "phones", g == null ? List.of() : g.phones,
                "poi", BViews.poi(poi),
                "good", g == null ? null : BViews.good(r.st, g, null),
                "vouchers", arr(x.codes, c -> o("code", c.code, "status", c.used == 0 ? 1 : 2))));
    }

    private static List<Store.Address> addresses(Req r) {
        int me = r.me().id;
        return Store.all(r.st.addresses, x -> x.user_id == me);
    }

    /** The caller's address whose id is the field {@code key}. */
    private static Store.Address address(Req r, String key) {
        int id = r.i(key, 0);
        return addresses(r).stream().filter(x -> x.id == id).findFirst()
                .orElseThrow(() -> fail(Wire.NOT_FOUND, "no such address"));
    }

    /** Adds an address, or edits the caller's one named by id; the first address is the default. */
    private static JsonObject saveAddress(Req r) {
        Store.Address x = r.i("id", 0) > 0 ? address(r, "id") : new Store.Address();
        if (!r.has("name") || !r.has("phone") || !r.has("addrDetail")) {
            throw fail(Wire.BAD_PARAM, "请填写完整的地址");
        }
        if (x.id == 0) {
            x.id = r.st.nextId(r.st.addresses, y -> y.id);
            x.user_id = r.me().id;
            x.is_default = addresses(r).isEmpty() ? 1 : 0;
            r.st.addresses.add(x);
        }
        x.name = r.str("name");
        x.phone = r.str("phone");
        x.region = r.str("region");
        x.detail = r.str("addrDetail");
        x.post_code = r.str("postCode");
        x.extra = r.str("extra");
        return b("data", BViews.address(x));
    }
}
