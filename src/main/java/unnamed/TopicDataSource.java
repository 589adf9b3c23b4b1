/*
 * Loads one topic and its items by posting the topic id and the current city id, with the reply
 * read as TopicResult.
 */
package unnamed;

/** One topic with its items. */
public class TopicDataSource extends ArticleRequest {
    private final int topicId;

    public TopicDataSource(int topicId) {
        this.topicId = topicId;
    }

    @Override
    public void load(DataSourceCallback callback) {
        Params params = new Params();
        params.topicId = topicId;
        // The city is read on each load, so a load after a city change asks for the new city's
        // topic data.
        params.cityId = CityManager.getInstance().getCityId();
        post("http://api.example/topic/info", params, TopicResult.class, callback);
    }

    private static class Params {
        int topicId, cityId;
    }
}
