package unnamed;

/** Places of the chosen city near the device, nearest first; search narrows them by name or address. */
public class PositionDataSource extends ArticleRequest {

    @Override
    public void load(DataSourceCallback callback) {
        search("", callback);
    }

    public void search(String keyword, DataSourceCallback callback) {
        ApiParams.PositionParams params = new ApiParams.PositionParams();
        params.cityId = CityManager.getInstance().getCityId();
        params.keyword = keyword;
        double[] at = ArticleDataSource.position();
        if (at != null) {
            params.lat = at[0];
            params.lng = at[1];
        }
        post("http://api.example/article/search_cmpoi", params, responseType(), callback);
    }

    /** The reply's class: the map picker reads the same places with their addresses. */
    protected Class<? extends ApiResponse> responseType() {
        return PositionResponse.class;
    }
}
