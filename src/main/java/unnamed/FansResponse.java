/*
 * Reply holding FansItem messages, with the list under data.items.
 */
package unnamed;

import java.util.ArrayList;

public class FansResponse extends ApiResponse {
    public Data data;

    public static class Data {
        public ArrayList<FansItem> items;
    }
}
