package unnamed;

/**
 * Reply to an avatar upload, holding the address of the stored picture.
 */
public class UploadAvatarResponse extends BaseResponse2 {
    public Data data;

    public static class Data {
        public String url;
    }
}
