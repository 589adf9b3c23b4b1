package unnamed;

/**
 * An article as a list shows it; AppContext.openActivity hands it to the detail screens through
 * DataStore "detailBean".
 */
public class ArticleDetailBean {
    public int id, userId, likeCount;
    public String url, title, avatarUrl, userName, imageUrl;

    public int getArticleId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getTitle() {
        return title;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void addLike() {
        likeCount++;
    }

    public void removeLike() {
        likeCount--;
    }
}
