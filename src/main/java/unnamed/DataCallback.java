package unnamed;

/** The screen side of ArticleDetailLoader: receives what the data source loaded (null on failure). */
public interface DataCallback {
    void onDataLoaded(ApiResponse response);
}
