package unnamed;

import android.content.Context;

/** Foods near the device. */
public class NearbyAdapter extends ArticleAdapter<FoodItem> {

    public NearbyAdapter(Context context) {
        super(context);
    }
}
