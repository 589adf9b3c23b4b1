/*
 * A search hit that carries the ArticleDetailBean fields and adds none.
 */
package unnamed;

public class SearchResultItem extends ArticleDetailBean {
}
