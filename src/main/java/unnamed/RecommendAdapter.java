package unnamed;

import java.util.List;

/** A user's posts: title, then likes; each page loaded is added after the ones shown. */
public class RecommendAdapter extends TwoLineAdapter<ArticleItem> {

    public void setItems(List<ArticleItem> items) {
        getItems().addAll(items);
    }

    @Override
    protected String title(ArticleItem item) {
        return item.title;
    }

    @Override
    protected String detail(ArticleItem item) {
        return item.likeCount + " 赞";
    }
}
