/*
 * Server reply that wraps the system notices in a data object, each notice holding only its text.
 */
package unnamed;

import java.util.ArrayList;

public class SystemMessageResponse extends ApiResponse {
    public Data data;

    public static class Data {
        public ArrayList<Item> items;
    }

    public static class Item {
        public String content;
    }
}
