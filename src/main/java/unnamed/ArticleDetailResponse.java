/*
 * Parsed reply of ArticleDetailRequest: the writer's id, avatar and name under data, or avatar and
 * name under author.
 */
package unnamed;

public class ArticleDetailResponse extends ApiResponse {
    public Data data;
    public Author author;

    public static class Data {
        public int userId;
        public String avatarUrl, userName;
    }

    public static class Author {
        public String avatarUrl, name;
    }
}
