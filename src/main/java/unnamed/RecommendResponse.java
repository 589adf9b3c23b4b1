/*
 * Reply of a page of a user's posts, with the total the server reports.
 */
package unnamed;

import java.util.ArrayList;

public class RecommendResponse extends ApiResponse {
    public ArrayList<ArticleItem> items;
    /** 0 = nothing more. */
    public int total;
}
