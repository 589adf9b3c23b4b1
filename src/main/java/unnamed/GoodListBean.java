/*
 * Reply of a titled goods list: nextPage for paging, and each item's image, name, shop, unit and
 * both prices.
 */
package unnamed;

import java.util.ArrayList;

public class GoodListBean extends BaseResponse2 {
    public String title;
    public int nextPage;
    public ArrayList<Item> goods;

    public static class Item {
        public int id;
        public String image, name, poiName, unit;
        public float price, oldPrice;
    }
}
