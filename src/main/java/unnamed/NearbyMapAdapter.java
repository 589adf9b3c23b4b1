package unnamed;

/** Places to pick: name and address. */
public class NearbyMapAdapter extends TwoLineAdapter<MapPoi> {

    @Override
    protected String title(MapPoi item) {
        return item.name;
    }

    @Override
    protected String detail(MapPoi item) {
        return item.address;
    }
}
