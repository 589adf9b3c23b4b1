package unnamed;

import java.util.List;

/** Places to pick: name and address. */
public class NearbyMapAdapter extends TwoLineAdapter<MapPoi> {

    public List<MapPoi> getData() {
        return getItems();
    }

    @Override
    protected String title(MapPoi item) {
        return item.name;
    }

    @Override
    protected String detail(MapPoi item) {
        return item.address;
    }
}
