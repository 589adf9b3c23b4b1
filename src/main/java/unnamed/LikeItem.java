package unnamed;

/** A like message: d = article title, e = article URL, f = article id. */
public class LikeItem {
    public String d, e;
    public int f;
}
