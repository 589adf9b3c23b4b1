/*
 * Reply holding CommentItem messages, with the list under data.items.
 */
package unnamed;

import java.util.ArrayList;

public class CommentResponse extends ApiResponse {
    public Data data;

    public static class Data {
        public ArrayList<CommentItem> items;
    }
}
