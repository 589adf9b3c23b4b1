/*
 * Shows LocationInfo rows in a one-line list. The adapter and getData share one backing list, so
 * callers can change it through getData and then notify the adapter.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Places to pick for a post, one name a row. */
public class PositionAdapter extends ArrayAdapter<LocationInfo> {
    private final List<LocationInfo> data;

    public PositionAdapter() {
        // The list is made here so the same object is both kept in data and handed to
        // ArrayAdapter.
        this(new ArrayList<LocationInfo>());
    }

    private PositionAdapter(List<LocationInfo> data) {
        super(AppContext.getInstance().getContext(), android.R.layout.simple_list_item_1, data);
        this.data = data;
    }

    public List<LocationInfo> getData() {
        return data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView recycles or inflates simple_list_item_1, a TextView; its text is then
        // replaced by the place's name instead of toString().
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).name);
        return view;
    }
}
