/*
 * Part of the backend stand-in (see BackendServer): the paths of version B's Mine pages — a user's
 * posts, the caller's messages by kind, a user's favourite articles, shops and goods — and the
 * app's update check, which names the newest release and serves its file.
 */
package server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Function;

import static server.Wire.arr;
import static server.Wire.b;
import static server.Wire.o;

final class BAccountArea {
    /** The newest release the server offers. */
    static final String LATEST_VERSION = "2.0";

    private BAccountArea() {
    }

    static void register(BackendServer s) {
        s.on("v2/recommend/list", r -> {
            List<Store.Article> all = r.st.articlesOf(userId(r));
            return b("items", arr(r.page().of(all), a -> BViews.article(r.st, a, r.user())), "total", all.size());
        });
        s.on("v2/message/system_list", r -> messages(r, -1, m -> o("id", m.id, "content", m.content)));
        s.on("v2/message/comment_list", r -> messages(r, 3, m -> articleMessage(r, m)));
        s.on("v2/message/like_list", r -> messages(r, 4, m -> articleMessage(r, m)));
        s.on("v2/message/fans_list", r -> messages(r, 5, m -> o("id", m.id, "userId", m.from_user,
                "content", m.content)));
        s.on("v2/favorite/article_list", r -> b("items", arr(r.page().of(r.st.articleFavorites.of(userId(r))),
                id -> BViews.article(r.st, r.st.article(id), r.user()))));
        s.on("v2/favorite/shop_list", r -> b("items", arr(r.page().of(r.st.favorites.of(userId(r))), id -> {
            Store.Section sec = r.st.section(id);
            return o("id", sec.id, "name", sec.name, "imageUrl", sec.pics.isEmpty() ? "" : sec.pics.get(0),
                    "poiName", sec.address);
        })));
        s.on("good/fav_list", r -> {
            List<Integer> all = r.st.goodsFavorites.of(userId(r));
            return b("items", arr(r.page().of(all), id -> BViews.good(r.st, r.st.goods(id), r.user())), "total", all.size());
        });
        s.on("v2/app/check_update", BAccountArea::checkUpdate);
    }

    /** The user a list is about: userId when sent, else the caller. */
    private static int userId(Req r) {
        return r.has("userId") && r.i("userId", 0) > 0 ? r.i("userId", 0) : r.me().id;
    }

    /** The caller's messages of a type (as MessagesArea counts them: 3, 4, 5, else the system notices). */
    private static JsonObject messages(Req r, int type, Function<Store.Message, JsonObject> shape) {
        int me = r.me().id;
        List<Store.Message> found = Store.newest(Store.all(r.st.messages, m -> m.to_user == me
                && MessagesArea.ofType(m, type)), m -> m.id);
        return b("data", o("items", arr(r.page().of(found), shape::apply)));
    }

    /** A comment or like message: its text and the article it is about. */
    private static JsonObject articleMessage(Req r, Store.Message m) {
        Store.Article a = r.st.article(m.article_id);
        return o("id", m.id, "content", m.content, "articleId", m.article_id, "title", a == null ? "" : a.title,
                "url", r.st.base + "web/article/" + m.article_id);
    }

    /** Whether a release newer than the caller's version exists: its version, file and page. */
    private static JsonObject checkUpdate(Req r) {
        if (!newer(LATEST_VERSION, r.str("version"))) {
            return b("data", o("update", 0, "version", LATEST_VERSION));
        }
        Store.Upload apk = Store.find(r.st.uploads, u -> u.name.equals("galrovia-" + LATEST_VERSION + ".apk"));
        if (apk == null) {
            apk = r.st.upload(new Wire.Part("apk", "galrovia-" + LATEST_VERSION + ".apk", "application/octet-stream",
                    ("release " + LATEST_VERSION).getBytes(StandardCharsets.UTF_8)), 0);
        }
        return b("data", o("update", 1, "version", LATEST_VERSION, "url", apk.url,
                "pageUrl", r.st.base + "web/release/" + LATEST_VERSION));
    }

    /** Compares dotted version numbers part by part. */
    private static boolean newer(String latest, String current) {
        String[] a = latest.split("\\."), c = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, c.length); i++) {
            if (num(a, i) != num(c, i)) {
                return num(a, i) > num(c, i);
            }
        }
        return false;
    }

    private static int num(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
