/*
 * Reply of HotTagDataSource: the city's hot tags.
 */
package unnamed;

import java.util.ArrayList;

public class HotTagList extends ApiResponse {
    public ArrayList<HotTag> tags;
}
