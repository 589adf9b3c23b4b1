/*
 * Part of the backend stand-in (see BackendServer): its whole state, in memory, seeded from
 * data/seed.json (on the test class path). Tests read it through BackendServer.store() to check what
 * a job changed; the handlers change it under the store's lock.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

public final class Store {
    public static class City {
        public int id;
        public String name = "", code = "";
        public double lat, lng;
    }

    public static class User {
        public int id, gender, role, user_type, is_exp_user, muted;
        public String name = "", avatar = "", email = "", mobile = "", password = "", token = "";
        public String province = "", city = "", district = "", describe = "";
        public String wx_id = "", wx_name = "", wb_id = "", wb_name = "", device_token = "";
        /** An expert's page: utitle, utitle_url, user_auth, content [{ch}|{pic}]. */
        public JsonObject expuser_info;
        public long created;
    }

    /** A tag; type 3 = an area of a city, 4 = a special tag in a group. */
    public static class Tag {
        public int id, group_id, city_id, type;
        public String name = "", describe = "", introduce = "", color = "", icon = "";
        public int hot;
    }

    public static class Group {
        public int id;
        public String name = "", icon = "";
    }

    public static class Poi {
        public int id, city_id, type, user_id;
        public String name = "", area = "", address = "", hour = "";
        public double lat, lng;
        public List<String> tel = new ArrayList<>(), pics = new ArrayList<>();
    }

    /** A place ("section"): pictures, tags, POIs, attributes shown on its page. */
    public static class Section {
        public int id, city_id, share_count, is_new;
        public String title = "", name = "", address = "", short_addr = "", abstract_content = "";
        public List<Integer> tags = new ArrayList<>(), pois = new ArrayList<>();
        public List<String> pics = new ArrayList<>();
        public JsonArray attrs = new JsonArray();
        public long updated;
    }

    public static class Article {
        public int id, user_id, city_id, poi_id, section_id, view_count, share_count, selected;
        public int is_show = 1;
        /** 1 = an event (B's 活动: searched apart from food, enrolled in via activity/act_apply_url). */
        public int event;
        public String title = "";
        /** Blocks [{"ch": text} | {"pic": url}]. */
        public JsonArray content = new JsonArray();
        public List<Integer> tags = new ArrayList<>();
        public long created;
    }

    public static class Comment {
        public int id, article_id, user_id, reply_to_id, city_id;
        public String content = "";
        public long created;
    }

    /** A remark on a section: type 1 good, 2 bad. */
    public static class Remark {
        public int id, section_id, poi_id, user_id, type;
        public String content = "";
        public long created;
    }

    /** A message to a user: type 1/2 system, 3 comment, 4 like, 5 new fan; jump 1 section, 2 tag, 3 home, 4 article. */
    public static class Message {
        public int id, to_user, type, from_user, article_id, comment_id, section_id, tag_id, jump, read;
        public String title = "", content = "";
        public long created, read_time;
    }

    /** Goods: type 1 = a voucher used in the shop, 2 = a physical item delivered home. */
    public static class Goods {
        public int id, city_id, type, section_id, max_count, min_count, brand_id, is_purchase = 1;
        public double price, raw_price;
        public String title = "", caption = "", unit = "", describes = "", detail = "", intro = "";
        public String brand_name = "", currency = "";
        public List<String> pics = new ArrayList<>(), phones = new ArrayList<>();
        public List<Integer> articles = new ArrayList<>(), pois = new ArrayList<>();
        public long created, expired;
    }

    /** An order; status 0 unpaid, 1 paid, 2 used/shipping, 3 expired/received, 4 refunded, 5 closed. */
    public static class Order {
        public int id, user_id, goods_id, count, status, pay_status, deleted;
        public String order_id = "", note = "", phone = "", receiver = "", region = "", detail = "";
        public String pay_way = "", trade_no = "";
        public double amount;
        public long created, updated;
        public List<Code> codes = new ArrayList<>();
    }

    public static class Code {
        public String code = "";
        public int used;
        public long created, expired;
    }

    public static class Address {
        public int id, user_id, is_default;
        public String name = "", phone = "", region = "", detail = "", post_code = "", extra = "";
    }

    /** A banner of the discover feed: content_type 1 section, 3 goods; else the first id set, else url. */
    public static class Flash {
        public int content_type, city_id, section_id, goods_id, article_id, tag_id, user_id;
        public String pic = "", url = "";
    }

    public static class Upload {
        public int id, user_id;
        public String name = "", type = "", url = "";
        public byte[] data;
    }

    /** A relation between two ids (follower→followee, user→article, ...), in the order it was made. */
    public static final class Rel {
        private final LinkedHashSet<Long> pairs = new LinkedHashSet<>();

        private static long key(int a, int b) {
            return (long) a << 32 | (b & 0xffffffffL);
        }

        public boolean has(int a, int b) {
            return pairs.contains(key(a, b));
        }

        public boolean add(int a, int b) {
            return pairs.add(key(a, b));
        }

        public boolean remove(int a, int b) {
            return pairs.remove(key(a, b));
        }

        /** The b's of a, newest first. */
        public List<Integer> of(int a) {
            List<Integer> out = new ArrayList<>();
            pairs.forEach(k -> {
                if ((int) (k >> 32) == a) {
                    out.add(0, (int) (long) k);
                }
            });
            return out;
        }

        /** Drops every pair that ends in b (b is gone). */
        public void removeTo(int b) {
            pairs.removeIf(k -> (int) (long) k == b);
        }

        /** The a's of b, newest first. */
        public List<Integer> to(int b) {
            List<Integer> out = new ArrayList<>();
            pairs.forEach(k -> {
                if ((int) (long) k == b) {
                    out.add(0, (int) (k >> 32));
                }
            });
            return out;
        }
    }

    public final List<City> cities = new ArrayList<>();
    public final List<User> users = new ArrayList<>();
    public final List<Group> groups = new ArrayList<>();
    public final List<Tag> tags = new ArrayList<>();
    public final List<Poi> pois = new ArrayList<>();
    public final List<Section> sections = new ArrayList<>();
    public final List<Article> articles = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Remark> remarks = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<Goods> goods = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Address> addresses = new ArrayList<>();
    public final List<Flash> flash = new ArrayList<>();
    public final List<Upload> uploads = new ArrayList<>();
    /** Reports (article/comment) as sent: user_id, report_type, report_id, reason, content. */
    public final List<JsonObject> reports = new ArrayList<>();
    /** Search keywords as they were asked, for the hot-key list. */
    public final List<String> hotkeys = new ArrayList<>();
    public final Rel follows = new Rel(), likes = new Rel(), favorites = new Rel(), goodsFavorites = new Rel(),
            articleFavorites = new Rel(), enrolments = new Rel();
    /** The SMS code last "sent" to each mobile number. */
    public final Map<String, String> smsCodes = new HashMap<>();
    public final String base;
    private final Random random = new Random();
    private final Map<List<?>, Integer> lastIds = new IdentityHashMap<>();

    private static class Seed {
        List<City> cities;
        List<User> users;
        List<Group> groups;
        List<Tag> tags;
        List<Poi> pois;
        List<Section> sections;
        List<Article> articles;
        List<Comment> comments;
        List<Remark> remarks;
        List<Message> messages;
        List<Goods> goods;
        List<Order> orders;
        List<Address> addresses;
        List<Flash> flash;
        List<String> hotkeys;
        List<int[]> follows, likes, favorites, goods_favorites, article_favorites;
    }

    /** Loads data/seed.json; its "pic/..." names become URLs of this server. */
    Store(String base) throws IOException {
        this.base = base;
        String text;
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            if (in == null) {
                throw new IOException("seed.json not on the class path");
            }
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Seed seed = new Gson().fromJson(text.replace("\"pic/", "\"" + base + "pic/"), Seed.class);
        addAll(cities, seed.cities);
        addAll(users, seed.users);
        addAll(groups, seed.groups);
        addAll(tags, seed.tags);
        addAll(pois, seed.pois);
        addAll(sections, seed.sections);
        addAll(articles, seed.articles);
        addAll(comments, seed.comments);
        addAll(remarks, seed.remarks);
        addAll(messages, seed.messages);
        addAll(goods, seed.goods);
        addAll(orders, seed.orders);
        addAll(addresses, seed.addresses);
        addAll(flash, seed.flash);
        addAll(hotkeys, seed.hotkeys);
        pairs(follows, seed.follows);
        pairs(likes, seed.likes);
        pairs(favorites, seed.favorites);
        pairs(goodsFavorites, seed.goods_favorites);
        pairs(articleFavorites, seed.article_favorites);
    }

    private static <T> void addAll(List<T> into, List<T> from) {
        if (from != null) {
            into.addAll(from);
        }
    }

    private static void pairs(Rel into, List<int[]> from) {
        if (from != null) {
            from.forEach(p -> into.add(p[0], p[1]));
        }
    }

    // ---- lookups ----------------------------------------------------------------------------

    public static <T> T find(List<T> list, Predicate<T> test) {
        for (T item : list) {
            if (test.test(item)) {
                return item;
            }
        }
        return null;
    }

    public static <T> List<T> all(List<T> list, Predicate<T> test) {
        List<T> out = new ArrayList<>();
        for (T item : list) {
            if (test.test(item)) {
                out.add(item);
            }
        }
        return out;
    }

    /** The items, newest (highest id) first. */
    public static <T> List<T> newest(List<T> list, ToIntFunction<T> id) {
        List<T> out = new ArrayList<>(list);
        out.sort((x, y) -> Integer.compare(id.applyAsInt(y), id.applyAsInt(x)));
        return out;
    }

    /** A new id for the list: above every id it holds or held (ids of deleted items aren't reused). */
    public <T> int nextId(List<T> list, ToIntFunction<T> id) {
        int max = lastIds.getOrDefault(list, 0);
        for (T item : list) {
            max = Math.max(max, id.applyAsInt(item));
        }
        lastIds.put(list, max + 1);
        return max + 1;
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public City city(int id) {
        return find(cities, c -> c.id == id);
    }

    public User user(int id) {
        return find(users, u -> u.id == id);
    }

    public User userByToken(String token) {
        return token == null || token.isEmpty() ? null : find(users, u -> token.equals(u.token));
    }

    public User userByMobile(String mobile) {
        return mobile == null || mobile.isEmpty() ? null : find(users, u -> mobile.equals(u.mobile));
    }

    public Group group(int id) {
        return find(groups, g -> g.id == id);
    }

    public Tag tag(int id) {
        return find(tags, t -> t.id == id);
    }

    public Poi poi(int id) {
        return find(pois, p -> p.id == id);
    }

    public Section section(int id) {
        return find(sections, s -> s.id == id);
    }

    /** The section a POI belongs to (the first that lists it). */
    public Section sectionOfPoi(int poiId) {
        return find(sections, s -> s.pois.contains(poiId));
    }

    public Article article(int id) {
        return find(articles, a -> a.id == id);
    }

    public Comment comment(int id) {
        return find(comments, c -> c.id == id);
    }

    public Remark remark(int id) {
        return find(remarks, r -> r.id == id);
    }

    public Message message(int id) {
        return find(messages, m -> m.id == id);
    }

    public Goods goods(int id) {
        return find(goods, g -> g.id == id);
    }

    public Order order(String orderId) {
        return find(orders, o -> o.order_id.equals(orderId) && o.deleted == 0);
    }

    public String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public List<Article> articlesOf(int userId) {
        return newest(all(articles, a -> a.user_id == userId), a -> a.id);
    }

    public List<Comment> commentsOf(int articleId) {
        return newest(all(comments, c -> c.article_id == articleId), c -> c.id);
    }

    /** The shown articles that pass, newest first. */
    public List<Article> shown(Predicate<Article> test) {
        return newest(all(articles, a -> a.is_show == 1 && test.test(a)), a -> a.id);
    }

    // ---- changes ----------------------------------------------------------------------------

    /** Gives the user a token when it has none (a login keeps the token it had). */
    public String login(User u) {
        if (u.token == null || u.token.isEmpty()) {
            u.token = "tk" + u.id + "x" + Long.toHexString(random.nextLong() & 0xffffffffffL);
        }
        return u.token;
    }

    public User newUser(String name) {
        User u = new User();
        u.id = nextId(users, x -> x.id);
        u.name = name;
        u.avatar = base + "pic/avatar" + u.id + ".png";
        u.created = now();
        users.add(u);
        return u;
    }

    public String sendSms(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        return code;
    }

    /** True when the code is the one sent to the mobile; a matching code is used up. */
    public boolean takeSms(String mobile, String code) {
        boolean ok = !code.isEmpty() && code.equals(smsCodes.get(mobile));
        if (ok) {
            smsCodes.remove(mobile);
        }
        return ok;
    }

    /** Stores a message to a user (not to oneself). */
    public Message notify(int toUser, int type, int fromUser, String content) {
        Message m = new Message();
        m.id = nextId(messages, x -> x.id);
        m.to_user = toUser;
        m.type = type;
        m.from_user = fromUser;
        m.content = content;
        m.created = now();
        if (toUser != fromUser) {
            messages.add(m);
        }
        return m;
    }

    /** Keeps an uploaded file and returns the URL it is served back at. */
    public Upload upload(Wire.Part part, int userId) {
        Upload up = new Upload();
        up.id = nextId(uploads, x -> x.id);
        up.user_id = userId;
        up.name = part.fileName();
        String ext = part.fileName().contains(".") ? part.fileName().substring(part.fileName().lastIndexOf('.')) : "";
        up.type = part.type().startsWith("image/") ? part.type() : ext.equalsIgnoreCase(".png") ? "image/png" : "image/jpeg";
        up.data = part.data();
        up.url = base + "upload/" + up.id + ext;
        uploads.add(up);
        return up;
    }

    /** The upload a served URL names: "upload/12.jpg" and any size suffix the app adds. */
    public Upload uploadAt(String path) {
        String digits = path.substring("upload/".length()).replaceAll("^(\\d+).*", "$1");
        return digits.isEmpty() || !Character.isDigit(digits.charAt(0)) ? null
                : find(uploads, u -> u.id == Integer.parseInt(digits));
    }
}
