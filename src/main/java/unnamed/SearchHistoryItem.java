/*
 * One past search keyword, read through getKeyword by SearchHistoryAdapter.
 */
package unnamed;

public class SearchHistoryItem {
    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
