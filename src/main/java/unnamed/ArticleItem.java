/*
 * A list article that adds nothing to ArticleDetailBean's fields.
 */
package unnamed;

public class ArticleItem extends ArticleDetailBean {
}
