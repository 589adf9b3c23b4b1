/*
 * Reply of the user-info request: data holds a token and the user that LoginManager.refresh
 * stores.
 */
package unnamed;

public class LoginResponse extends BaseResponse2 {
    public Data data;

    public static class Data {
        public String token;
        public UserInfo user;
    }
}
