/*
 * A single-line list of earlier tag search strings, built on the app-wide context rather than on a
 * caller's context.
 */
package unnamed;

import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/** The tag searches made before, one a row. */
public class TagHistoryAdapter extends ArrayAdapter<String> {
    private final List<String> items;

    public TagHistoryAdapter() {
        this(new ArrayList<String>());
    }

    /**
     * The same list goes to ArrayAdapter and into the field, so getItems returns the list shown;
     * after editing it, call notifyDataSetChanged.
     */
    private TagHistoryAdapter(List<String> items) {
        super(AppContext.getInstance().getContext(), android.R.layout.simple_list_item_1, items);
        this.items = items;
    }

    public List<String> getItems() {
        return items;
    }
}
