/*
 * Reply of the search suggestions, with the tips under data.
 */
package unnamed;

import java.util.ArrayList;

public class SearchTipResponse extends ApiResponse {
    public Data data;

    public static class Data {
        public ArrayList<SearchTipItem> tips;
    }
}
