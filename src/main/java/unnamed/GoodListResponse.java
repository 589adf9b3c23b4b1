/*
 * Reply of ArticleFavRequest's shops, with items in GoodListResult's item shape.
 */
package unnamed;

import java.util.ArrayList;

public class GoodListResponse extends ApiResponse {
    public ArrayList<GoodListResult.GoodItem> items;
}
