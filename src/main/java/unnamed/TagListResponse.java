package unnamed;

import java.util.ArrayList;

/**
 * Server reply to a tag search, listing the matching tags with their id and name.
 */
public class TagListResponse extends ApiResponse {
    public ArrayList<TagInfo> tags;
}
