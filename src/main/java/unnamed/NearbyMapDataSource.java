package unnamed;

/** Places of the city near the phone, with their addresses, for the map picker (see PositionDataSource). */
public class NearbyMapDataSource extends PositionDataSource {

    @Override
    protected Class<? extends ApiResponse> responseType() {
        return NearbyMapResponse.class;
    }
}
