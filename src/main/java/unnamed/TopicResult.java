package unnamed;

import java.util.ArrayList;

/**
 * A topic's header picture, title and subtitle, followed by its items.
 */
public class TopicResult extends ApiResponse {
    public String imageUrl, title, subtitle;
    public ArrayList<TopicItem> items;
}
