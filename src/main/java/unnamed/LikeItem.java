package unnamed;

/** A like message: its text, and the title, URL and id of the article. */
public class LikeItem {
    public String content;
    public String title;
    public String url;
    public int articleId;
}
