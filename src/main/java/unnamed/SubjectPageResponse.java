/*
 * A page of themes from the server, each with id, title and picture address, plus the next page
 * number.
 */
package unnamed;

import java.util.ArrayList;

public class SubjectPageResponse extends BaseResponse2 {
    public int nextPage;
    public ArrayList<SubjectItem> items;

    public static class SubjectItem {
        public int id;
        public String title, imageUrl;
    }
}
