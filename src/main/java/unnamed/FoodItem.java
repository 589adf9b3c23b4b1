/*
 * A food or discover article that adds nothing to ArticleItem.
 */
package unnamed;

public class FoodItem extends ArticleItem {
}
