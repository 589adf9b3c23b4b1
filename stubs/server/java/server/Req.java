/*
 * Part of the backend stand-in (see BackendServer): one decoded request. Its fields come from the
 * query string, the form or JSON body, the opened app_id/params/verify envelope and multipart
 * parts, all in one map; the getters read them whatever their JSON type.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class Req {
    public final String path;
    public final JsonObject p;
    public final List<Wire.Part> files;
    public final Store st;
    /** A's item shapes over the store. */
    public final Views v;

    Req(String path, JsonObject p, List<Wire.Part> files, Store st) {
        this.path = path;
        this.p = p;
        this.files = files;
        this.st = st;
        this.v = new Views(st);
    }

    /** The first present, non-empty field of the given names, or "". */
    public String str(String... names) {
        for (String name : names) {
            JsonElement v = p.get(name);
            if (v != null && !v.isJsonNull()) {
                String s = v.isJsonPrimitive() ? v.getAsString() : v.toString();
                if (!s.isEmpty()) {
                    return s;
                }
            }
        }
        return "";
    }

    /** The field, or def when it is absent or empty. */
    public String strOr(String name, String def) {
        return has(name) ? str(name) : def;
    }

    public int i(String name, int def) {
        return (int) d(name, def);
    }

    public double d(String name, double def) {
        String s = str(name).trim();
        try {
            return s.isEmpty() ? def : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public boolean has(String name) {
        return !str(name).isEmpty();
    }

    /** A number that must be there. */
    public int need(String name) {
        if (!has(name)) {
            throw Wire.fail(Wire.BAD_PARAM, "missing " + name);
        }
        return i(name, 0);
    }

    /** The user whose token ({@code access_token}, B's {@code token}) came with the request, or null. */
    public Store.User user() {
        return st.userByToken(str("access_token", "token"));
    }

    /** B's caller: by token, else by the userId its pages without a token send; or null. */
    public Store.User userOrId() {
        Store.User u = user();
        return u != null ? u : st.user(i("userId", 0));
    }

    /** The user, who may write: refuses a muted one (2000035). */
    public static Store.User unmuted(Store.User u) {
        if (u.muted == 1) {
            throw Wire.fail(Wire.USER_MUTED, "你已被禁言");
        }
        return u;
    }

    /** The logged-in user; refuses the request without one. */
    public Store.User me() {
        Store.User u = user();
        if (u == null) {
            throw Wire.fail(Wire.NEED_LOGIN, "please log in");
        }
        return u;
    }

    /** The user an A list is about: other_uid when positive, else the caller. */
    public Store.User subject() {
        int other = i("other_uid", 0);
        Store.User u = other > 0 ? st.user(other) : user();
        if (u == null) {
            throw Wire.fail(other > 0 ? Wire.NOT_FOUND : Wire.NEED_LOGIN, other > 0 ? "no such user" : "please log in");
        }
        return u;
    }

    /** The caller's position (curlat/curlng, lat/lng), or null when not sent. */
    public double[] at() {
        double lat = d("curlat", d("lat", 0)), lng = d("curlng", d("lng", 0));
        return lat == 0 && lng == 0 ? null : new double[] {lat, lng};
    }

    public List<Wire.Part> files(String field) {
        List<Wire.Part> out = new ArrayList<>();
        for (Wire.Part part : files) {
            if (field == null || field.equals(part.field())) {
                out.add(part);
            }
        }
        return out;
    }

    /** Paging: A's curpage/perpage, B's page/pageSize; pages count from 1. */
    public Page page() {
        return new Page(Math.max(1, i("curpage", i("page", 1))), Math.max(1, i("perpage", i("pageSize", 20))));
    }

    public record Page(int cur, int per) {
        public <T> List<T> of(List<T> all) {
            int from = Math.min(all.size(), (cur - 1) * per);
            return new ArrayList<>(all.subList(from, Math.min(all.size(), from + per)));
        }

        /** The next page's number, 0 on the last page (the beans read any non-zero value as "more"). */
        public int next(List<?> all) {
            return cur * per < all.size() ? cur + 1 : 0;
        }
    }
}
