/*
 * Server reply listing themes in two lists, items and subjects, with the next page number; each
 * theme has id, name and shop count.
 */
package unnamed;

import java.util.ArrayList;

public class SubjectListResponse extends BaseResponse2 {
    public ArrayList<SubjectItem> items;
    public int nextPage;
    public ArrayList<SubjectItem> subjects;

    public static class SubjectItem {
        public int tagId, shopCount;
        public String tagName;
    }
}
