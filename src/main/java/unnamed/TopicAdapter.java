package unnamed;

import android.app.Activity;

/** A topic: its header row, then its items. */
public class TopicAdapter extends ArticleAdapter<TopicItem> {

    public TopicAdapter(Activity activity) {
        super(activity);
    }

    @Override
    protected String subtitle(TopicItem item) {
        return item.subtitle;
    }
}
