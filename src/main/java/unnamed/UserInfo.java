package unnamed;

/** The logged-in user as the server sends it (LoginManager keeps it). */
public class UserInfo {
    public int userId;
    public String nickname, description, avatar, email, mobile, city, district;
    /** 1 male, 0 female. */
    public int gender;
    public boolean wechatBound, weiboBound;

    public boolean isWechatBound() {
        return wechatBound;
    }

    public boolean isWeiboBound() {
        return weiboBound;
    }
}
