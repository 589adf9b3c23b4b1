/*
 * Reply of a goods page: nextPage for paging, and items with picture, name, shop name, currency
 * and prices.
 */
package unnamed;

import java.util.ArrayList;

public class GoodListResult extends BaseResponse2 {
    public int nextPage;
    public ArrayList<GoodItem> items;

    public static class GoodItem {
        public int id;
        public String imageUrl, name, poiName, currency;
        public float price, originalPrice;
    }
}
