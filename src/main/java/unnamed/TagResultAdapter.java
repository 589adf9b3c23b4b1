/*
 * Lists tag search results as single lines showing each tag's name. The adapter and getItems share
 * one list, so callers fill it directly and then notify the adapter.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The tags a search found, one name a row. */
public class TagResultAdapter extends ArrayAdapter<TagInfo> {
    private final List<TagInfo> items;

    public TagResultAdapter(Context context) {
        this(context, new ArrayList<TagInfo>());
    }

    /**
     * The list handed to ArrayAdapter is the one kept in the field, so edits made through getItems
     * change what the adapter shows.
     */
    private TagResultAdapter(Context context, List<TagInfo> items) {
        super(context, android.R.layout.simple_list_item_1, items);
        this.items = items;
    }

    public List<TagInfo> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent builds a TextView from simple_list_item_1; its text is then replaced by the
        // name, because TagInfo has no toString of its own to show.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).name);
        return view;
    }
}
