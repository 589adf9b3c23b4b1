/*
 * Base adapter that keeps its own list and draws each entry in the platform's two-line row.
 * Subclasses supply the title and detail texts. Callers fill the list through getItems and then
 * notify the adapter, while getCount, getItem and getView read positions straight from that list.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Base of version B's plain lists: the items, each shown as a line of title and a line of detail. */
public abstract class TwoLineAdapter<T> extends BaseAdapter {
    /**
     * Created once and never replaced, so a reference taken from getItems stays valid for the
     * adapter's whole life.
     */
    private final List<T> items = new ArrayList<T>();

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // A position outside the list throws, just as the list's own get does.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; both text lines are set again below, so no text from
        // its earlier item stays visible.
        View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(title(items.get(position)));
        ((TextView) row.findViewById(android.R.id.text2)).setText(detail(items.get(position)));
        return row;
    }

    protected abstract String title(T item);

    protected abstract String detail(T item);
}
