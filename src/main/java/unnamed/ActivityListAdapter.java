package unnamed;

/** Search results of events, shown as the articles' are. */
public class ActivityListAdapter extends FoodListAdapter {
}
