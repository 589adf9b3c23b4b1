package unnamed;

/**
 * Joins a screen (DataCallback) to a data source: load, loadMore and show ask the source
 * and hand what it delivers to the screen. With showLoading the loading dialog is up meanwhile.
 */
public class ArticleDetailLoader implements ArticleRequest.DataSourceCallback {
    private final DataCallback view;
    private final ArticleRequest source;
    private final boolean showLoading;
    private boolean loaded;

    public ArticleDetailLoader(DataCallback view, ArticleRequest source) {
        this(view, source, false);
    }

    public ArticleDetailLoader(DataCallback view, ArticleRequest source, boolean showLoading) {
        this.view = view;
        this.source = source;
        this.showLoading = showLoading;
    }

    public void load() {
        loaded = true;
        if (showLoading) {
            LoadingManager.getInstance().show();
        }
        source.load(this);
    }

    public void loadMore() {
        source.loadMore(this);
    }

    /** Loads unless a load was already asked for. */
    public void show() {
        if (!loaded) {
            load();
        }
    }

    @Override
    public void onDataLoaded(ApiResponse response) {
        if (showLoading) {
            LoadingManager.getInstance().dismiss();
        }
        view.onDataLoaded(response);
    }
}
