/*
 * Part of the backend stand-in (see BackendServer): the paths of version B's hidden data sources for
 * tagging and placing a post (as A's v2/article/... paths without "v2/", the way B's article/write
 * stands to A's v2/article/write): the city's hot tags, tags by name, and places near the caller.
 */
package server;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import static server.Wire.arr;
import static server.Wire.b;
import static server.Wire.o;

final class BPostArea {
    private BPostArea() {
    }

    static void register(BackendServer s) {
        s.on("article/article_hot_tag", r -> tags(r, t -> t.hot > 0));
        s.on("article/search_tag", r -> tags(r, t -> has(t.name, r.str("tagName"))));
        s.on("article/search_cmpoi", BPostArea::positions);
    }

    private static boolean has(String text, String part) {
        return !part.isEmpty() && text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    /** TagListResponse: the tags of cityId (any city when not positive) that pass the test. */
    private static JsonObject tags(Req r, Predicate<Store.Tag> test) {
        int cityId = r.i("cityId", 0);
        List<Store.Tag> found = Store.all(r.st.tags, t -> (cityId <= 0 || t.city_id == cityId) && test.test(t));
        return b("tags", arr(found, t -> o("id", t.id, "name", t.name)));
    }

    /**
     * PositionResponse (and NearbyMapResponse, which reads the addresses): places of cityId matching
     * keyword by name or address (all when empty), nearest first.
     */
    private static JsonObject positions(Req r) {
        int cityId = r.i("cityId", 0);
        String keyword = r.str("keyword").trim();
        double[] at = r.at();
        List<Store.Poi> found = Store.all(r.st.pois, p -> (cityId <= 0 || p.city_id == cityId)
                && (keyword.isEmpty() || has(p.name, keyword) || has(p.address, keyword)));
        found.sort(Comparator.comparingLong(p -> Views.distance(at, p.lat, p.lng)));
        return b("list", arr(r.page().of(found), p -> o("id", p.id, "name", p.name, "address", p.address)));
    }
}
