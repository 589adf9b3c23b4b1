/*
 * Part of the backend stand-in (see BackendServer): the caller's messages — system notices (types
 * 1, 2) and the ones likes, comments and new fans leave (4, 3, 5) — listed with their counts, read,
 * marked all read and deleted. Answers in A's envelope (A-old's names ride along).
 */
package server;

import com.google.gson.JsonObject;

import java.util.List;

import static server.Wire.a;
import static server.Wire.arr;
import static server.Wire.o;

final class MessagesArea {
    private MessagesArea() {
    }

    static void register(BackendServer s) {
        s.on("v2/message/list", MessagesArea::list);
        s.on("v2/message/read", r -> {
            mine(r, Wire.ids(r.str("message_id_list", "push_id_list"))).forEach(m -> read(m));
            return a(o());
        });
        s.on("v2/message/delete", r -> {
            r.st.messages.removeAll(mine(r, Wire.ids(r.str("message_id_list", "message_id"))));
            return a(o());
        });
        s.on("v2/message/markallread", r -> {
            int type = r.i("message_type", -1);
            Store.all(r.st.messages, m -> m.to_user == r.me().id && ofType(m, type)).forEach(m -> read(m));
            return a(o());
        });
        s.on("v2/message/deleteall", r -> {
            int me = r.me().id;
            r.st.messages.removeIf(m -> m.to_user == me);
            return a(o());
        });
        s.on("v2/message/checknew", r -> {
            long since = (long) r.d("since_at", 0);
            int me = r.user() == null ? 0 : r.user().id;
            return a(o("unread_count", Store.all(r.st.messages, m -> m.to_user == me && m.read == 0
                    && m.created >= since).size(), "timestamp", Store.now()));
        });
    }

    /** Type 3, 4, 5 as asked; anything else (-1, 1, 2) means the system notices. */
    static boolean ofType(Store.Message m, int type) {
        return type >= 3 && type <= 5 ? m.type == type : m.type < 3 || m.type > 5;
    }

    private static void read(Store.Message m) {
        if (m.read == 0) {
            m.read = 1;
            m.read_time = Store.now();
        }
    }

    private static List<Store.Message> mine(Req r, List<Integer> ids) {
        int me = r.me().id;
        return Store.all(r.st.messages, m -> m.to_user == me && ids.contains(m.id));
    }

    /** message_type (-1 system, 3, 4, 5), read_status (0 = unread only), since_at; with every count (none for a guest). */
    private static JsonObject list(Req r) {
        Store.User me = r.user();
        int type = r.i("message_type", -1), readStatus = r.i("read_status", -1);
        long since = (long) r.d("since_at", 0);
        List<Store.Message> all = Store.newest(Store.all(r.st.messages, m -> me != null && m.to_user == me.id && m.created >= since),
                m -> m.id);
        List<Store.Message> found = Store.all(all, m -> ofType(m, type) && (readStatus != 0 || m.read == 0));
        Req.Page page = r.page();
        int next = page.next(found);
        JsonObject body = o("message_list", arr(page.of(found), m -> r.v.message(m, me)), "timestamp", Store.now(),
                "next_page", next, "next", next, "total_message_count", Store.all(all, m -> ofType(m, -1)).size(),
                "unread_common_message_count", Store.all(all, m -> ofType(m, -1) && m.read == 0).size());
        String[] names = {"comment", "like", "follow"};
        for (int t = 3; t <= 5; t++) {
            int type2 = t;
            body.addProperty(names[t - 3] + "_message_count", Store.all(all, m -> m.type == type2).size());
            body.addProperty("unread_" + names[t - 3] + "_message_count",
                    Store.all(all, m -> m.type == type2 && m.read == 0).size());
        }
        return a(body);
    }
}
