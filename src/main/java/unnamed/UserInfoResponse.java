package unnamed;

/**
 * Reply carrying one user's profile inside a data object.
 */
public class UserInfoResponse extends ApiResponse {
    public Data data;

    public static class Data {
        public UserProfile user;
    }
}
