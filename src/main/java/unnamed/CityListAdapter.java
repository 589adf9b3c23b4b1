package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** The city list: one row a city, shown by its name. */
public class CityListAdapter extends ArrayAdapter<CityListResult.City> {

    public CityListAdapter(Context context, List<CityListResult.City> cities) {
        super(context, android.R.layout.simple_list_item_1, cities);
    }
}
