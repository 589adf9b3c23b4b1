package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

/** The orders the food list can be sorted in (SortAdapter shows them). */
public class FoodOrderAdapter {

    public ArrayList<String> getOptions() {
        return new ArrayList<String>(Arrays.asList("最热", "最新", "最近"));
    }
}
