/*
 * Reply of goods items together with their total count.
 */
package unnamed;

import java.util.ArrayList;

public class GoodsResponse extends ApiResponse {
    public ArrayList<GoodListResult.GoodItem> items;
    public int total;
}
