/*
 * Gson shape of one order's details: the order, its good and its delivery address.
 */
package unnamed;

import java.util.ArrayList;

public class OrderInfoResponse extends BaseResponse2 {
    public Order order;

    public static class Order {
        /** Seconds. */
        public long timestamp;
        public int status, count;
        public ArrayList<String> phones;
        public GoodInfo goodInfo;
        public Address address;
    }

    public static class GoodInfo {
        public int id, category;
        public String imageUrl, title, unit;
        public float price;
    }

    /**
     * The address the order is sent to, as four text fields.
     */
    public static class Address {
        public String name, region, detail, phone;
    }
}
