/*
 * Reply of a search, with the found items under result.
 */
package unnamed;

import java.util.ArrayList;

public class SearchResponse extends ApiResponse {
    public Result result;

    public static class Result {
        public ArrayList<SearchResultItem> items;
    }
}
