package unnamed;

/** A topic's header or one of its items: picture, title and subtitle. */
public class TopicItem extends ArticleDetailBean {
    public String subtitle;
}
