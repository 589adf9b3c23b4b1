/*
 * Cells of the discover grid, drawn by ArticleAdapter for FoodItem articles.
 */
package unnamed;

import android.content.Context;

/** The discover grid's cells. */
public class FoodGridAdapter extends ArticleAdapter<FoodItem> {

    public FoodGridAdapter(Context context) {
        super(context);
    }
}
