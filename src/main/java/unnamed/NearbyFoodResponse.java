/*
 * Reply holding a list of FoodItem, the item type NearbyAdapter shows.
 */
package unnamed;

import java.util.ArrayList;

public class NearbyFoodResponse extends ApiResponse {
    public ArrayList<FoodItem> items;
}
