package unnamed;

/** Version B's reply envelope: code 0 is success, message is the server's text. */
public class BaseResponse2 {
    public int code;
    public String message;

    public boolean isSuccess() {
        return code == 0;
    }
}
