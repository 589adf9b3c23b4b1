package unnamed;

/** The hot search words shown before a search (the history itself is kept on the phone). */
public class SearchHistoryRequest extends ArticleRequest {

    @Override
    public void load(DataSourceCallback callback) {
        ApiParams.CityParams params = new ApiParams.CityParams();
        params.cityId = CityManager.getInstance().getCityId();
        post("http://api.example/v2/search/hotkey", params, HotTagResponse.class, callback);
    }
}
