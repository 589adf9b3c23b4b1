/*
 * Reply of a food list page; its items are FoodItem articles.
 */
package unnamed;

import java.util.ArrayList;

public class FoodListResult extends ApiResponse {
    public ArrayList<FoodItem> items;
}
