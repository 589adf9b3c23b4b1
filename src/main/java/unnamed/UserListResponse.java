package unnamed;

import java.util.ArrayList;

/**
 * Reply carrying a list of users inside a data object.
 */
public class UserListResponse extends ApiResponse {
    public Data data;

    public static class Data {
        public ArrayList<UserInfo> users;
    }
}
