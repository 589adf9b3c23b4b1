package unnamed;

import java.util.ArrayList;

/** Hot search words and the search history shown before a search. */
public class HotTagResponse extends ApiResponse {
    public ArrayList<String> tags = new ArrayList<String>();
    public ArrayList<SearchHistoryItem> historyItems = new ArrayList<SearchHistoryItem>();

    public ArrayList<String> getTags() {
        return tags;
    }

    public ArrayList<SearchHistoryItem> getHistoryItems() {
        return historyItems;
    }
}
