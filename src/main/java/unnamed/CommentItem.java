package unnamed;

/** A comment message: d = article title, e = article URL, g = article id. */
public class CommentItem {
    public String d, e;
    public int g;
}
