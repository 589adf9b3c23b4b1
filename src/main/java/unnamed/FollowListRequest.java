package unnamed;

/** A user's fans (type 0) or the users they follow (type 1), a page at a time. */
public class FollowListRequest extends PagedRequest {

    public FollowListRequest(int userId, int type) {
        super("http://api.example/v2/user/followlist", UserListResponse.class);
        params.id = userId;
        params.type = String.valueOf(type);
    }
}
