package unnamed;

/** A new-fan message: c = the fan's user id. */
public class FansItem {
    public int c;
}
