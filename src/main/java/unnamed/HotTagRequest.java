package unnamed;

/** The hot tags of the chosen city, offered when tagging a post (see HotTagDataSource). */
public class HotTagRequest extends HotTagDataSource {

    @Override
    protected Class<? extends ApiResponse> responseType() {
        return TagListResponse.class;
    }
}
