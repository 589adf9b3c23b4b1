package unnamed;

/** An article of the home list. */
public class HomeItem extends ArticleDetailBean {
    /** Where a pinned item is inserted in the list. */
    public int position;

    public int getPosition() {
        return position;
    }
}
