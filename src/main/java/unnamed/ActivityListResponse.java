/*
 * Reply holding one page of activity rows in items, paged by nextPage.
 */
package unnamed;

import java.util.ArrayList;

public class ActivityListResponse extends ApiResponse {
    public ArrayList<SearchResultItem> items;
}
