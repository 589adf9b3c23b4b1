package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** The sort options of the food list, one row each. */
public class SortAdapter extends ArrayAdapter<String> {

    public SortAdapter(Context context, List<String> options) {
        super(context, android.R.layout.simple_list_item_1, options);
    }
}
