/*
 * Part of the backend stand-in (see BackendServer): WeChat pay of the app's orders. The prepay
 * path gives an unpaid order of the caller its pay order and the prepay info (signed as WeChat
 * signs it) that the app hands to WeChat; B's answer is the prepay info alone. Nothing is paid here: WeChat's stand-in answers unpaid,
 * so the order stays unpaid.
 */
package server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ThreadLocalRandom;

import static server.Wire.a;
import static server.Wire.b;
import static server.Wire.fail;
import static server.Wire.o;

final class PayArea {
    /** The WeChat app id the app holds (a placeholder in the style of the code's other keys), the merchant's. */
    static final String WX_APP_ID = "YOUR_WX_APP_ID", PARTNER_ID = "YOUR_WX_PARTNER_ID", PARTNER_KEY = "YOUR_WX_PARTNER_KEY";

    private PayArea() {
    }

    static void register(BackendServer s) {
        s.on("v28/order/weixin_prepay", PayArea::prepay);
        s.onB("v28/order/weixin_prepay", r -> b("prepay", prepay(r).getAsJsonObject("body").get("weixin_prepay_info")));
    }

    private static JsonObject prepay(Req r) {
        Store.Order x = ShopArea.order(r, true);
        if (x.status != 0) {
            throw fail(Wire.BAD_PARAM, "订单状态不允许此操作");
        }
        Store.Goods g = r.st.goods(x.goods_id);
        long now = Store.now();
        Map<String, String> info = new TreeMap<>(Map.of("appid", WX_APP_ID, "partnerid", PARTNER_ID,
                "prepayid", "wx" + now + x.order_id, "package", "Sign=WXPay",
                "noncestr", Long.toHexString(ThreadLocalRandom.current().nextLong()), "timestamp", "" + now));
        StringBuilder signed = new StringBuilder();
        info.forEach((k, v) -> signed.append(k).append('=').append(v).append('&'));
        JsonObject prepay = o();
        info.forEach(prepay::addProperty);
        prepay.addProperty("sign", Wire.md5(signed + "key=" + PARTNER_KEY).toUpperCase());
        return a(o("pay_order", o("user_id", x.user_id, "order_id", x.order_id, "platform", "wxpay_app",
                "expire_time", now + 7200, "pay_status", x.pay_status, "pay_name", "微信支付",
                "subject", g == null ? "" : g.title, "out_trade_no", x.order_id, "total_fee", x.amount,
                "order_status", "" + x.status, "create_order_time", "" + x.created), "weixin_prepay_info", prepay));
    }
}
