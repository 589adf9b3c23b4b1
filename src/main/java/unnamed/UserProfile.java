package unnamed;

/** A user's page header: picture, name, description and counts. */
public class UserProfile extends ApiResponse {
    public String avatarUrl, nickname, description;
    public int shareCount, fansCount, focusCount, userId;
}
