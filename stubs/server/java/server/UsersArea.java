/*
 * Part of the backend stand-in (see BackendServer): users — logging in and registering (tokens, SMS
 * codes), WeChat/Weibo sign-in and binding, profiles, push tokens, following, followers and experts.
 * A's user-family paths take plain form fields and answer pojo.Login.LoginBean; B's answer its
 * LoginResponse {code, message, data {token, accessToken, user}}. Also WeChat's OAuth paths (its
 * sign-in service) and Weibo's users/show, which the setting sends here like every other request.
 */
package server;

import com.google.gson.JsonObject;

import java.util.List;

import static server.Wire.a;
import static server.Wire.b;
import static server.Wire.fail;
import static server.Wire.o;

final class UsersArea {
    private UsersArea() {
    }

    /**
     * In this stub the sns/oauth2/access_token path accepts any code, including an empty or
     * repeated one, and reads no appid or secret, whereas WeChat rejects a code that is unknown or
     * already used. Likewise 2/users/show.json reads no access_token and gives every uid gender
     * "m" and location 北京, whereas Weibo returns the account's own profile.
     */
    static void register(BackendServer s) {
        s.on("android_updatetoken", r -> pushToken(r, r.str("device_token"), false));
        s.on("v2/user/android_updatetoken", r -> pushToken(r, r.str("pushToken"), true));
        s.on("android_quitlogin", r -> pushToken(r, "", false));
        s.on("wx_login", UsersArea::wxLogin);
        s.on("wbloginbindwx", UsersArea::bindWx);
        s.on("updateuserinfo", UsersArea::updateA);
        s.on("v2/user/info", UsersArea::info);
        s.on("v2/expuser/info", UsersArea::info);
        s.on("v2/user/follow", r -> follow(r, true));
        s.on("v2/user/unfollow", r -> follow(r, false));
        s.on("v2/user/followlist", UsersArea::followList);
        s.on("v2/expuser/list", UsersArea::experts);
        s.on("v2/user/send_sms", UsersArea::sendSms);
        s.on("v2/user/mobile_login", UsersArea::mobileLogin);
        s.on("v2/user/mobile_register", UsersArea::register);
        s.on("v2/user/mobile_reset_password", UsersArea::resetPassword);
        s.on("v2/user/weibo_login", r -> weibo(r, false));
        s.on("v2/user/bind_weibo", r -> weibo(r, true));
        s.on("v2/user/update_user_info", UsersArea::updateB);
        s.on("v2/user/upload_avatar", UsersArea::uploadAvatar);
        s.on("v2/user/user_info", r -> loginResponse(r, r.me()));
        s.on("v2/user/follow_state", r -> b("status", r.st.follows.has(r.me().id, r.i("id", 0)) ? 1 : 0));
        // WeChat's sign-in service (its OAuth paths, which the app's setting sends here too): the
        // code names a WeChat account, "wx<code>"; its token and profile are derived from it.
        s.on("sns/oauth2/access_token", r -> o("access_token", "wxat-" + r.str("code"), "expires_in", 7200,
                "refresh_token", "wxrt-" + r.str("code"), "openid", "wxo-" + r.str("code"), "scope", "snsapi_userinfo",
                "unionid", "wxu-" + r.str("code")));
        // Any openid gets a profile here, and no access_token is read. The nickname and avatar
        // come from the part after "wxo-": openid "wxo-7" gives 微信用户7 and pic/wx7.png. Sex is
        // always 1, and province and city are always 北京, whereas WeChat checks the token and
        // returns the account's own data.
        s.on("sns/userinfo", r -> {
            String code = r.str("openid").replaceFirst("^wxo-", "");
            return o("openid", r.str("openid"), "nickname", "微信用户" + code, "sex", 1, "province", "北京",
                    "city", "北京", "country", "CN", "headimgurl", r.st.base + "pic/wx" + code + ".png",
                    "privilege", new com.google.gson.JsonArray(), "unionid", "wxu-" + code);
        });
        // Weibo's profile service (users/show, which the Weibo stand-in sends through the setting too):
        // the uid names a Weibo account; its profile is derived from it.
        s.on("2/users/show.json", r -> o("idstr", r.str("uid"), "screen_name", "微博用户" + r.str("uid"),
                "gender", "m", "location", "北京", "avatar_large", r.st.base + "pic/wb" + r.str("uid") + ".png"));
    }

    /** pojo.Login.LoginBean: code, status, msg, uinfo (the user with the token). */
    static JsonObject loginBean(Req r, Store.User u) {
        r.st.login(u);
        return o("code", 0, "status", 1, "msg", "ok", "errormsg", "", "uinfo", r.v.self(u));
    }

    /** B's LoginResponse. */
    static JsonObject loginResponse(Req r, Store.User u) {
        String token = r.st.login(u);
        return b("data", o("token", token, "accessToken", token, "user", BViews.user(r.st, u, u)));
    }

    /** Stores (or, on logging out, clears) the device's push token. */
    private static JsonObject pushToken(Req r, String token, boolean versionB) {
        r.me().device_token = token;
        return versionB ? b() : a(o());
    }

    private static JsonObject wxLogin(Req r) {
        String wxId = r.str("unionid", "openid");
        if (wxId.isEmpty()) {
            throw fail(Wire.BAD_PARAM, "no WeChat id");
        }
        Store.User u = Store.find(r.st.users, x -> wxId.equals(x.wx_id));
        if (u == null) {
            u = r.st.newUser(r.str("nickname"));
            u.avatar = r.strOr("headimgurl", u.avatar);
            u.gender = Wire.ids(r.str("sex")).isEmpty() ? 0 : Wire.ids(r.str("sex")).get(0);
            u.province = r.str("province");
            u.city = r.str("city");
            u.wx_id = wxId;
            u.wx_name = r.str("nickname");
        }
        return loginBean(r, u);
    }

    private static JsonObject bindWx(Req r) {
        Store.User me = r.me();
        String wxId = r.str("unionid", "openid");
        Store.User other = Store.find(r.st.users, x -> wxId.equals(x.wx_id));
        if (wxId.isEmpty() || other != null && other != me) {
            throw fail(Wire.BAD_PARAM, "this WeChat account is bound to another user");
        }
        me.wx_id = wxId;
        me.wx_name = r.str("nickname");
        return loginBean(r, me);
    }

    /** A's profile change: form fields u_*, or multipart with the avatar file u_avatar. */
    private static JsonObject updateA(Req r) {
        Store.User me = r.me();
        me.name = r.strOr("u_name", me.name);
        me.email = r.strOr("u_email", me.email);
        me.describe = r.strOr("u_describe", me.describe);
        me.gender = r.i("u_gender", me.gender);
        me.province = r.strOr("u_province", me.province);
        me.city = r.strOr("u_city", me.city);
        List<Wire.Part> avatar = r.files("u_avatar");
        me.avatar = !avatar.isEmpty() ? r.st.upload(avatar.get(0), me.id).url : r.strOr("u_avatar", me.avatar);
        return loginBean(r, me);
    }

    /** A: body.user_info (other_uid 0 = me); A-old: body = the user (user_id). */
    private static JsonObject info(Req r) {
        Store.User viewer = r.user();
        int id = r.i("other_uid", r.i("user_id", 0));
        Store.User u = id > 0 ? r.st.user(id) : viewer;
        if (u == null) {
            throw fail(id > 0 ? Wire.NOT_FOUND : Wire.NEED_LOGIN, id > 0 ? "no such user" : "please log in");
        }
        JsonObject body = r.v.user(u, viewer);
        body.add("user_info", r.v.user(u, viewer));
        return a(body);
    }

    private static JsonObject follow(Req r, boolean on) {
        Store.User me = r.me();
        int id = r.i("follow_id", r.i("id", 0));
        if (r.st.user(id) == null || id == me.id) {
            throw fail(Wire.BAD_PARAM, "cannot follow this user");
        }
        if (on && r.st.follows.add(me.id, id)) {
            r.st.notify(id, 5, me.id, me.name + " 关注了你");
        } else if (!on) {
            r.st.follows.remove(me.id, id);
        }
        return a(o());
    }

    /** type 0 = the user's fans, 1 = whom the user follows. */
    static List<Integer> follows(Req r, Store.User u) {
        return r.i("type", 0) == 1 ? r.st.follows.of(u.id) : r.st.follows.to(u.id);
    }

    private static JsonObject followList(Req r) {
        List<Integer> ids = follows(r, r.subject());
        Req.Page page = r.page();
        return a(o("user_list", Views.users(page.of(ids), r.st, r.v, r.user()), "next_page", page.next(ids)));
    }

    private static JsonObject experts(Req r) {
        Store.City city = r.st.city(r.i("city_id", 0));
        List<Integer> ids = Store.all(r.st.users, u -> u.is_exp_user == 1 && (city == null || city.name.equals(u.city)))
                .stream().map(u -> u.id).toList();
        Req.Page page = r.page();
        return a(o("user_list", Views.users(page.of(ids), r.st, r.v, r.user()), "next_page", page.next(ids)));
    }

    private static String mobile(Req r) {
        String mobile = r.str("mobile", "phone");
        if (!mobile.matches("1\\d{10}")) {
            throw fail(Wire.BAD_PARAM, "手机号码不正确");
        }
        return mobile;
    }

    private static String smsCode(Req r) {
        return r.str("validateCode", "verifyCode", "code");
    }

    private static JsonObject sendSms(Req r) {
        r.st.sendSms(mobile(r));
        return b();
    }

    /** With an SMS code: logs in (a new number becomes a user); else by the password digest sent. */
    private static JsonObject mobileLogin(Req r) {
        String mobile = mobile(r);
        Store.User u = r.st.userByMobile(mobile);
        if (!smsCode(r).isEmpty()) {
            if (!r.st.takeSms(mobile, smsCode(r))) {
                throw fail(Wire.BAD_PARAM, "验证码错误");
            }
            if (u == null) {
                u = r.st.newUser("用户" + mobile.substring(7));
                u.mobile = mobile;
            }
        } else if (u == null || u.password.isEmpty() || !u.password.equals(r.str("password"))) {
            throw fail(Wire.BAD_PARAM, "手机号或密码错误");
        }
        return loginResponse(r, u);
    }

    private static JsonObject register(Req r) {
        String mobile = mobile(r);
        if (r.st.userByMobile(mobile) != null) {
            throw fail(Wire.BAD_PARAM, "该手机号已注册");
        }
        if (!r.has("password") || !r.st.takeSms(mobile, smsCode(r))) {
            throw fail(Wire.BAD_PARAM, r.has("password") ? "验证码错误" : "请输入密码");
        }
        Store.User u = r.st.newUser("用户" + mobile.substring(7));
        u.mobile = mobile;
        u.password = r.str("password");
        return loginResponse(r, u);
    }

    private static JsonObject resetPassword(Req r) {
        String mobile = mobile(r);
        Store.User u = r.st.userByMobile(mobile);
        if (u == null || !r.has("password") || !r.st.takeSms(mobile, smsCode(r))) {
            throw fail(Wire.BAD_PARAM, u == null ? "该手机号未注册" : "验证码错误");
        }
        u.password = r.str("password");
        return b();
    }

    /** Weibo sign-in (a new Weibo account becomes a user), or binding it to the caller (sessionId). */
    private static JsonObject weibo(Req r, boolean bind) {
        String wbId = r.str("idStr");
        if (wbId.isEmpty()) {
            throw fail(Wire.BAD_PARAM, "no Weibo id");
        }
        Store.User owner = Store.find(r.st.users, x -> wbId.equals(x.wb_id));
        Store.User u = owner;
        if (bind) {
            u = r.st.userByToken(r.str("sessionId"));
            if (u == null) {
                throw fail(Wire.NEED_LOGIN, "please log in");
            } else if (owner != null && owner != u) {
                throw fail(Wire.WEIBO_BOUND, "该微博已绑定其他账号");
            }
        } else if (u == null) {
            u = r.st.newUser(r.str("screenName"));
            u.avatar = r.strOr("avatarLarge", u.avatar);
            u.gender = "m".equals(r.str("gender")) ? 1 : "f".equals(r.str("gender")) ? 2 : 0;
            u.describe = r.str("description");
            u.province = r.str("province");
            u.city = r.str("city");
        }
        u.wb_id = wbId;
        u.wb_name = r.str("screenName");
        return loginResponse(r, u);
    }

    private static JsonObject updateB(Req r) {
        Store.User me = r.me();
        me.avatar = r.strOr("avatar", me.avatar);
        me.name = r.strOr("nickname", me.name);
        me.email = r.strOr("email", me.email);
        me.describe = r.strOr("description", me.describe);
        me.city = r.strOr("city", me.city);
        me.district = r.strOr("district", me.district);
        me.gender = r.has("gender") ? (r.i("gender", 0) == 1 ? 1 : 2) : me.gender;
        return loginResponse(r, me);
    }

    private static JsonObject uploadAvatar(Req r) {
        List<Wire.Part> files = r.files("avatar");
        if (files.isEmpty()) {
            throw fail(Wire.BAD_PARAM, "no avatar file");
        }
        Store.User me = r.user();
        Store.Upload up = r.st.upload(files.get(0), me == null ? 0 : me.id);
        if (me != null) {
            me.avatar = up.url;
        }
        return b("data", o("url", up.url));
    }
}
