/*
 * Lists goods as a name with a price-and-place line.
 */
package unnamed;

import android.app.Activity;

import java.util.ArrayList;

/** Goods rows (a shop's goods, favourite goods): name, then price and place. */
public class ShopAdapter extends TwoLineAdapter<GoodListResult.GoodItem> {

    public ShopAdapter() {
    }

    /**
     * The activity is not kept.
     */
    public ShopAdapter(Activity activity) {
    }

    /**
     * Replaces the shown goods: clears, then copies the new ones in.
     */
    public void setItems(ArrayList<GoodListResult.GoodItem> items) {
        getItems().clear();
        getItems().addAll(items);
    }

    @Override
    protected String title(GoodListResult.GoodItem item) {
        return item.name;
    }

    @Override
    protected String detail(GoodListResult.GoodItem item) {
        // E.g. price 12.5 and place Mall give "¥12.5  Mall"; a whole price prints as 12.0 since it
        // is a float.
        return "¥" + item.price + "  " + item.poiName;
    }
}
