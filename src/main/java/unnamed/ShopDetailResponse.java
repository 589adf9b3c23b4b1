/*
 * Gson shape read straight from the reply: text fields, phone numbers, tags and the shop's goods.
 */
package unnamed;

import java.util.ArrayList;

/** A shop (place) with its goods. */
public class ShopDetailResponse extends ApiResponse {
    /**
     * Coordinates arrive as strings, not numbers.
     */
    public String name, address, imageUrl, openTime, personalSpend, latitude, longitude;
    public ArrayList<String> phones;
    public ArrayList<TagInfo> tags;
    public ArrayList<GoodListResult.GoodItem> items;
}
