package com.galrovia.main.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galrovia.main.pojo.CMUser;
import com.galrovia.main.utils.App;

import java.time.Duration;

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

    /** After a test: the screens it left draw their pending frames, then the user is logged out. */
    static void out() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        App.getConfig().clear();
    }
}
