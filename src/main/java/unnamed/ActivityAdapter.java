package unnamed;

/** Rows of events. */
public class ActivityAdapter extends ArticleAdapter<SearchResultItem> {
}
