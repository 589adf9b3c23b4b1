package com.galrovia.main.ui;

import com.galrovia.main.pojo.CMUser;
import com.galrovia.main.utils.App;

/** Version A's signed-in user as the app keeps it after a login (a seeded user of the stand-in). */
final class ALogin {
    private ALogin() {
    }

    static void as(int uid, String token) {
        CMUser user = new CMUser();
        user.pUID = uid;
        user.pUIDLogin = uid;
        user.pAccessToken = token;
        App.getConfig().setUesr(user);
    }

    static void out() {
        App.getConfig().clear();
    }
}
