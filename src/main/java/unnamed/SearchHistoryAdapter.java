/*
 * Lists stored search keywords, one per row, with an empty detail line.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

/** Past search keywords before a search: one a row. */
public class SearchHistoryAdapter extends TwoLineAdapter<SearchHistoryItem> {

    public SearchHistoryAdapter(Context context, ArrayList<SearchHistoryItem> items) {
        // The context is unused; the given items are copied into the adapter's own list.
        getItems().addAll(items);
    }

    @Override
    protected String title(SearchHistoryItem item) {
        return item.getKeyword();
    }

    @Override
    protected String detail(SearchHistoryItem item) {
        // Empty, so the second line shows nothing.
        return "";
    }
}
