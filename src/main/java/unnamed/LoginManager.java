package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.pojo.CMUser;
import com.galrovia.main.utils.App;
import com.google.gson.Gson;

/**
 * Version B's login state, kept in preferences so that it outlives the process: the server's
 * token, the user the server reports for it, and whether the server has refused the token.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static final String TOKEN = "token", USER = "user", EXPIRED = "expired";

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return App.getContext().getSharedPreferences("com.galrovia.main.login", Context.MODE_PRIVATE);
    }

    public boolean isLoggedIn() {
        return getToken() != null;
    }

    public String getToken() {
        return prefs().getString(TOKEN, null);
    }

    /** True once the server has refused the stored token (see refresh). */
    public boolean isTokenExpired() {
        return prefs().getBoolean(EXPIRED, false);
    }

    /**
     * Keeps the token the server gave at login, register or binding; version A's UserConfig gets it
     * too (App.isLogin), and the user the server names for it (refresh).
     */
    public void saveLogin(String token, boolean bound) {
        prefs().edit().putString(TOKEN, token).putBoolean(EXPIRED, false).apply();
        CMUser user = new CMUser();
        user.pAccessToken = token;
        App.getConfig().setUesr(user);
        refresh();
    }

    /** The logged-in user; an empty one until the server has told who it is. */
    public UserInfo getUserInfo() {
        UserInfo user = new Gson().fromJson(prefs().getString(USER, null), UserInfo.class);
        return user != null ? user : new UserInfo();
    }

    /** Also fills version A's copy of the logged-in user, and tells version A's screens. */
    public void setUserInfo(UserInfo user, boolean save) {
        prefs().edit().putString(USER, new Gson().toJson(user)).apply();
        CMUser a = App.getConfig().getUesr();
        if (a != null && user != null) {
            a.pUID = user.userId;
            a.pName = user.nickname;
            a.pAvatar = user.avatar;
            a.pGender = user.gender;
            a.pEmail = user.email;
            a.pArea = user.city;
            a.pDescribe = a.pSignature = user.description;
            App.getConfig().setUesr(a);
            App.notifyUsrState();
        }
    }

    public int getUserId() {
        return getUserInfo().userId;
    }

    /** Asks the server who the token belongs to: keeps the user, or marks the token expired. */
    public void refresh() {
        if (!isLoggedIn()) {
            return;
        }
        ApiParams.Params params = new ApiParams.Params();
        params.token = getToken();
        String body = AppContext.getInstance().sign(new Gson().toJson(params));
        RequestQueue.getInstance().add(new JsonRequest<LoginResponse>("http://user.app.example/v2/user/user_info",
                body, LoginResponse.class, new Response.Listener<LoginResponse>() {
                    @Override
                    public void onResponse(LoginResponse response) {
                        if (response.isSuccess()) {
                            setUserInfo(response.data.user, true);
                        } else {
                            prefs().edit().putBoolean(EXPIRED, true).apply();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }));
    }

    /** The server has the device's new push token. */
    public void onTokenRefreshed() {
    }

    /** Ends the login for version B and version A. */
    public void logout() {
        prefs().edit().clear().apply();
        App.getConfig().clear();
    }
}
