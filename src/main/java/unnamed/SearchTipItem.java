/*
 * One suggested keyword, shown by SearchTipAdapter.
 */
package unnamed;

public class SearchTipItem {
    public String keyword;
}
