/*
 * Gson shape of a page of the user's orders, each with a summary of its good.
 */
package unnamed;

import java.util.ArrayList;

public class OrderListResponse extends BaseResponse2 {
    /**
     * Page to ask for next, as the server reports it.
     */
    public int nextPage;
    public ArrayList<OrderItem> orders;

    public static class OrderItem {
        public String orderId;
        /** payStatus 0 = unpaid; goodType 1 = physical goods; deliveryStatus 1 or 2. */
        public int goodId, count, payStatus, goodType, deliveryStatus, unusedCount;
        public long createTime;
        public float amount;
        public Good good;
    }

    /**
     * Good summary for an order row: name, image, unit and unit price.
     */
    public static class Good {
        public String name, imageUrl, unit;
        public float price;
    }
}
