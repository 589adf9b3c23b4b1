package unnamed;

/** A comment message: its text, and the title, URL and id of the article. */
public class CommentItem {
    public String content;
    public String title;
    public String url;
    public int articleId;
}
