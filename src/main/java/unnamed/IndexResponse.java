package unnamed;

import java.util.ArrayList;

/** Holder of the home "featured" feed's item type. */
public class IndexResponse {
    /** An article (k 3), a topic (k 6, id the topic), a heading (k 2, title) or the banners (k 1). */
    public static class IndexItem extends ArticleDetailBean {
        /** Layout kind: 1, 2, 7 a full row; 6 a third; others a half. */
        public int k;
        public ArrayList<BannerItem> banners;
    }
}
