/*
 * Reply of MineRequest.fetchProfile, with the user's profile under data.
 */
package unnamed;

public class MineStatsResponse extends ApiResponse {
    public Data data;

    public static class Data {
        public UserProfile profile;
    }
}
