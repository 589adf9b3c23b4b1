package unnamed;

/** Favourite shops (in the goods rows' shape): name, then address. */
public class GoodAdapter extends ShopAdapter {

    @Override
    protected String detail(GoodListResult.GoodItem item) {
        return item.poiName;
    }
}
