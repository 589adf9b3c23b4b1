/*
 * Part of the backend stand-in (see BackendServer): articles — reading, writing and updating (with
 * uploaded pictures), deleting, sharing, lists by user/like/tag, the follow and discover feeds,
 * comments, likes, reports and the server time. Answers in A's envelope.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import static server.Wire.a;
import static server.Wire.arr;
import static server.Wire.b;
import static server.Wire.fail;
import static server.Wire.o;

final class ArticlesArea {
    private ArticlesArea() {
    }

    static void register(BackendServer s) {
        s.on("v2/article/view", ArticlesArea::view);
        s.on("v2/article/delete", ArticlesArea::delete);
        s.on("v2/article/article_share", r -> {
            article(r).share_count++;
            return a(o());
        });
        s.on("v2/article/list", ArticlesArea::list);
        s.on("v2/article/write", r -> write(r, null));
        s.on("v2/article/update_article", r -> write(r, mine(r, article(r))));
        s.on("v2/article/upload_article_pic", ArticlesArea::uploadPic);
        s.on("v2/index/index_follow", ArticlesArea::followFeed);
        s.on("v2/index/index_checknew", ArticlesArea::checkNew);
        s.on("v2/index/discover", ArticlesArea::discover);
        s.on("v2/comment/articlecommentlist", ArticlesArea::comments);
        s.on("v2/comment/add", ArticlesArea::addComment);
        s.on("v2/comment/drop", ArticlesArea::dropComment);
        s.on("v2/like/add", r -> like(r, true));
        s.on("v2/like/drop", r -> like(r, false));
        s.on("v2/like/articlelikelist", ArticlesArea::likers);
        s.on("v2/like/state", r -> b("status", r.st.likes.has(r.me().id, article(r).id) ? 1 : 0));
        s.on("v2/favorite/add_article", r -> b("status", r.st.articleFavorites.add(r.me().id, article(r).id) ? 1 : 0));
        s.on("v2/favorite/drop_article", r -> b("status", r.st.articleFavorites.remove(r.me().id, article(r).id) ? 1 : 0));
        s.on("v2/favorite/article_state", r -> b("status", r.st.articleFavorites.has(r.me().id, article(r).id) ? 1 : 0));
        s.on("v2/report/report", ArticlesArea::report);
        s.on("v2/misc/timestamp", r -> a(o("timestamp", Store.now(), "datetime", java.time.LocalDateTime.now()
                .withNano(0).toString().replace('T', ' '))));
    }

    /** The article named by article_id; a missing or hidden one is "gone" (code 2000020). */
    static Store.Article article(Req r) {
        Store.Article a = r.st.article(r.i("article_id", r.i("id", 0)));
        if (a == null || a.is_show == 0) {
            throw fail(Wire.ARTICLE_GONE, "文章不存在");
        }
        return a;
    }

    private static Store.Article mine(Req r, Store.Article a) {
        if (a.user_id != r.me().id) {
            throw fail(Wire.BAD_PARAM, "not your article");
        }
        return a;
    }

    private static JsonObject view(Req r) {
        Store.Article a = article(r);
        Store.User viewer = r.user();
        a.view_count++;
        Store.Section sec = r.st.sectionOfPoi(a.poi_id);
        List<Integer> likers = r.st.likes.to(a.id);
        List<Store.Comment> comments = r.st.commentsOf(a.id);
        Req.Page page = new Req.Page(1, 20);
        return a(o("article_info", r.v.article(a, viewer),
                "section_info", sec == null ? o("section_id", 0) : r.v.section(sec, viewer, r.at()),
                "like_user_list", Views.users(page.of(likers), r.st, r.v, viewer),
                "comment_list", arr(page.of(comments), c -> r.v.comment(c, viewer)), "next_page", page.next(comments)));
    }

    private static JsonObject delete(Req r) {
        Store.Article a = mine(r, article(r));
        r.st.articles.remove(a);
        r.st.comments.removeIf(c -> c.article_id == a.id);
        r.st.likes.removeTo(a.id);
        r.st.articleFavorites.removeTo(a.id);
        return a(o());
    }

    /** cat_type user (other_uid, else me), like (what they liked) or tag (tag_id, in city_id when > 0). */
    private static JsonObject list(Req r) {
        String type = r.str("cat_type");
        int cityId = r.i("city_id", -1), tagId = r.i("tag_id", -1);
        List<Store.Article> found;
        int totalLikes = 0;
        if ("tag".equals(type)) {
            found = r.st.shown(a -> a.tags.contains(tagId) && (cityId <= 0 || a.city_id == cityId));
        } else {
            Store.User u = r.subject();
            found = "like".equals(type) ? Store.all(r.st.articles, a -> r.st.likes.has(u.id, a.id)) : r.st.articlesOf(u.id);
        }
        for (Store.Article a : found) {
            totalLikes += r.st.likes.to(a.id).size();
        }
        Req.Page page = r.page();
        Store.User viewer = r.user();
        return a(o("article_list", arr(page.of(found), a -> r.v.article(a, viewer)), "total_like_count", totalLikes,
                "next_page", page.next(found)));
    }

    /**
     * Publishes (or updates) an article: newcontent is the JSON text of its blocks, tags_id "3,7".
     * A muted user is refused with 2000035.
     */
    private static JsonObject write(Req r, Store.Article old) {
        Store.User me = Req.unmuted(r.me());
        JsonArray blocks = JsonParser.parseString(r.str("newcontent").isEmpty() ? "[]" : r.str("newcontent")).getAsJsonArray();
        if (blocks.isEmpty()) {
            throw fail(Wire.BAD_PARAM, "empty article");
        }
        Store.Article a = old != null ? old : new Store.Article();
        if (old == null) {
            a.id = r.st.nextId(r.st.articles, x -> x.id);
            a.user_id = me.id;
            a.created = Store.now();
            r.st.articles.add(a);
        }
        a.content = blocks;
        a.title = BViews.text(a).split("\n")[0];
        a.title = a.title.length() > 20 ? a.title.substring(0, 20) : a.title;
        a.poi_id = r.i("poi_id", 0);
        a.tags = Wire.ids(r.str("tags_id"));
        a.city_id = r.i("city_id", a.city_id);
        Store.Section sec = r.st.sectionOfPoi(a.poi_id);
        a.section_id = sec == null ? 0 : sec.id;
        return a(o("article_info", r.v.article(a, me)));
    }

    private static JsonObject uploadPic(Req r) {
        List<Wire.Part> pics = r.files("picture");
        if (pics.isEmpty()) {
            throw fail(Wire.BAD_PARAM, "no picture");
        }
        return a(o("picture_url", r.st.upload(pics.get(0), r.me().id).url));
    }

    /** Articles of the caller and of the people they follow, newest first, and an expert to follow. */
    private static JsonObject followFeed(Req r) {
        Store.User me = r.user();
        List<Integer> followed = me == null ? List.of() : r.st.follows.of(me.id);
        List<Store.Article> found = r.st.shown(a -> followed.contains(a.user_id) || me != null && a.user_id == me.id);
        Store.User expert = Store.find(r.st.users, u -> u.is_exp_user == 1 && (me == null
                || u.id != me.id && !followed.contains(u.id)));
        Req.Page page = r.page();
        return a(o("follow_info_list", arr(page.of(found), a -> o("type", 1, "article_info", r.v.article(a, me))),
                "timestamp", Store.now(), "life_user_info", r.v.user(expert, me), "next_page", page.next(found)));
    }

    /** How many articles of followed people appeared since since_at. */
    private static JsonObject checkNew(Req r) {
        Store.User me = r.user();
        long since = (long) r.d("since_at", 0);
        List<Integer> followed = me == null ? List.of() : r.st.follows.of(me.id);
        int count = Store.all(r.st.articles, a -> a.is_show == 1 && followed.contains(a.user_id) && a.created > since).size();
        return a(o("unread_count", count, "timestamp", Store.now()));
    }

    /** Selected articles of the city, its hot tags (each with its places) and its banners. */
    private static JsonObject discover(Req r) {
        int cityId = r.i("city_id", 0);
        Store.User viewer = r.user();
        List<Store.Article> found = r.st.shown(a -> a.selected == 1 && (cityId <= 0 || a.city_id == cityId));
        List<Store.Tag> hot = Store.all(r.st.tags, t -> t.hot > 0 && (cityId <= 0 || t.city_id == cityId));
        List<Store.Flash> flash = Store.all(r.st.flash, f -> cityId <= 0 || f.city_id == cityId);
        Req.Page page = r.page();
        return a(o("article_list", arr(page.of(found), a -> r.v.article(a, viewer)), "hot_tags", arr(hot, t -> {
                    JsonObject tag = r.v.tag(t);
                    tag.add("section_list", arr(Store.all(r.st.sections, x -> x.tags.contains(t.id)),
                            x -> r.v.section(x, viewer, r.at())));
                    return tag;
                }),
                "flash", arr(flash, f -> o("content_type", f.content_type, "section_id", f.section_id,
                        "goods_id", f.goods_id, "article_id", f.article_id, "tag_id", f.tag_id, "user_id", f.user_id,
                        "url", f.url == null ? "" : f.url, "pic", f.pic,
                        "section", r.st.section(f.section_id) == null ? null
                                : r.v.section(r.st.section(f.section_id), viewer, r.at()),
                        "goods", r.st.goods(f.goods_id) == null ? null : r.v.goods(r.st.goods(f.goods_id), viewer))),
                "next_page", page.next(found)));
    }

    private static JsonObject comments(Req r) {
        Store.Article a = article(r);
        List<Store.Comment> all = r.st.commentsOf(a.id);
        Req.Page page = r.page();
        Store.User viewer = r.user();
        return a(o("comment_list", arr(page.of(all), c -> r.v.comment(c, viewer)), "comment_count", all.size(),
                "next_page", page.next(all)));
    }

    /** Stores a comment (or a reply: reply_to_id) and tells the author and the one replied to. */
    private static JsonObject addComment(Req r) {
        Store.User me = r.me();
        Store.Article a = article(r);
        Req.unmuted(me);
        if (r.str("content").isBlank()) {
            throw fail(Wire.BAD_PARAM, "empty comment");
        }
        Store.Comment c = new Store.Comment();
        c.id = r.st.nextId(r.st.comments, x -> x.id);
        c.article_id = a.id;
        c.user_id = me.id;
        c.reply_to_id = r.i("reply_to_id", 0);
        c.city_id = r.i("city_id", a.city_id);
        c.content = r.str("content");
        c.created = Store.now();
        r.st.comments.add(c);
        Store.Comment to = r.st.comment(c.reply_to_id);
        for (int target : to == null || to.user_id == a.user_id ? List.of(a.user_id) : List.of(a.user_id, to.user_id)) {
            Store.Message m = r.st.notify(target, 3, me.id, c.content);
            m.article_id = a.id;
            m.comment_id = c.id;
        }
        return comments(r);
    }

    /**
     * The comment's writer or the article's author may drop it. A-old calls its remarks on places
     * "comments" and drops them here too (remark ids don't overlap comment ids).
     */
    private static JsonObject dropComment(Req r) {
        Store.User me = r.me();
        Store.Comment c = r.st.comment(r.i("comment_id", 0));
        Store.Remark remark = r.st.remark(r.i("comment_id", 0));
        if (c == null && remark != null && remark.user_id == me.id) {
            r.st.remarks.remove(remark);
            return a(o());
        }
        Store.Article a = c == null ? null : r.st.article(c.article_id);
        if (c == null || c.user_id != me.id && (a == null || a.user_id != me.id)) {
            throw fail(Wire.BAD_PARAM, "cannot delete this comment");
        }
        r.st.comments.remove(c);
        return a(o());
    }

    private static JsonObject like(Req r, boolean on) {
        Store.User me = r.me();
        Store.Article a = article(r);
        if (on && r.st.likes.add(me.id, a.id)) {
            r.st.notify(a.user_id, 4, me.id, me.name + " 赞了你的文章").article_id = a.id;
        } else if (!on) {
            r.st.likes.remove(me.id, a.id);
        }
        return a(o("like_count", r.st.likes.to(a.id).size()));
    }

    private static JsonObject likers(Req r) {
        List<Integer> ids = r.st.likes.to(article(r).id);
        Req.Page page = r.page();
        return a(o("like_user_list", Views.users(page.of(ids), r.st, r.v, r.user()), "next_page", page.next(ids)));
    }

    /** Stores a report of an article (report_type 1) or a comment (3). */
    private static JsonObject report(Req r) {
        Store.User me = r.me();
        int type = r.i("report_type", 0), id = r.i("report_id", 0);
        if (type == 1 ? r.st.article(id) == null : type != 3 || r.st.comment(id) == null) {
            throw fail(Wire.NOT_FOUND, "nothing to report");
        }
        r.st.reports.add(o("user_id", me.id, "report_type", type, "report_id", id,
                "report_reason_type", r.i("report_reason_type", 0), "report_content", r.str("report_content")));
        return a(o());
    }
}
