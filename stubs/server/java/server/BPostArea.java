/*
 * Part of the backend stand-in (see BackendServer): the paths of version B's hidden data sources for
 * tagging and placing a post (as A's v2/article/... paths without "v2/", the way B's article/write
 * stands to A's v2/article/write): the city's hot tags, tags by name, and places near the caller.
 */
package server;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.Predicate;

import static server.Wire.arr;
import static server.Wire.b;
import static server.Wire.o;

final class BPostArea {
    private BPostArea() {
    }

    static void register(BackendServer s) {
        s.on("article/article_hot_tag", r -> tags(r, t -> t.hot > 0));
        s.on("article/search_tag", r -> tags(r, t -> SectionsArea.has(t.name, r.str("tagName"))));
        s.on("article/search_cmpoi", BPostArea::positions);
    }

    /** TagListResponse: the tags of cityId (any city when not positive) that pass the test. */
    private static JsonObject tags(Req r, Predicate<Store.Tag> test) {
        List<Store.Tag> found = Store.all(r.st.tags, t -> BHomeArea.inCity(r, t.city_id) && test.test(t));
        return b("tags", arr(found, t -> o("id", t.id, "name", t.name)));
    }

    /**
     * PositionResponse (and NearbyMapResponse, which reads the addresses): places of cityId matching
     * keyword by name or address (all when empty), nearest first.
     */
    private static JsonObject positions(Req r) {
        List<Store.Poi> found = SectionsArea.pois(r, id -> BHomeArea.inCity(r, id), r.str("keyword").trim());
        return b("list", arr(r.page().of(found), p -> o("id", p.id, "name", p.name, "address", p.address)));
    }
}
