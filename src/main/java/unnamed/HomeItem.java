package unnamed;

public class HomeItem {
    /** Where a pinned item is inserted in the list. */
    public int position;

    public int getPosition() {
        return position;
    }
}
