/*
 * Gson shape of the like-messages reply, with the items under data.
 */
package unnamed;

import java.util.ArrayList;

public class LikeResponse extends ApiResponse {
    public Data data;

    public static class Data {
        public ArrayList<LikeItem> items;
    }
}
