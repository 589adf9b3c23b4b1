/*
 * Reply of article lists; ArticleFavRequest reads its items list.
 */
package unnamed;

import java.util.ArrayList;

public class ArticleListResponse extends ApiResponse {
    public ArrayList<ArticleItem> items;
    public ArrayList<ArticleItem> articles;
}
