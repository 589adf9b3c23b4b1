package unnamed;

/** A new-fan message: its text and the fan's user id. */
public class FansItem {
    public String content;
    public int userId;
}
