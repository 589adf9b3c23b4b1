/*
 * Exercises the settings screen both logged in and logged out. The logged-in test first makes the
 * two login mechanisms agree. It creates a store user, saves that user's login through
 * LoginManager and sets the App config user from the server's self view. It then clicks each row,
 * checks toasts and started intents, toggles push and logs out. click() performs a click and idles
 * the main looper so toasts and starts are recorded before the next assertion. started() returns
 * the class name of the next recorded intent.
 */
package com.galrovia.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galrovia.main.LoginActivity;
import com.galrovia.main.R;
import com.galrovia.main.TestBackend;
import com.galrovia.main.pojo.CMUser;
import com.galrovia.main.utils.App;
import com.galrovia.main.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.tencent.android.tpush.XGPushConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Store;
import server.Views;
import unnamed.LoginManager;

/** The settings of a logged-in user, logging out (both generations' login ends), and the logged-out rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActTest {
    private final Store store = TestBackend.start().store();

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    private static void click(SettingsAct settings, int id) {
        settings.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String started(SettingsAct settings) {
        return shadowOf(settings).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aLoggedInUsersSettingsThenLogout() {
        Store.User me;
        synchronized (store) {
            me = store.newUser("设置者");
            // The session created by the store for the new user is saved as the current login.
            LoginManager.getInstance().saveLogin(store.login(me), false);
            App.getConfig().setUesr(new Gson().fromJson(new Views(store).self(me), CMUser.class));
            // A non-empty server-side token lets the final wait show that logging out cleared it.
            me.device_token = "device-of-settings";
        }
        SettingsAct settings = Robolectric.buildActivity(SettingsAct.class).setup().get();
        assertEquals("设置", ((TextView) settings.findViewById(R.id.tv_middle_title)).getText().toString());
        assertEquals("版本 1.0", ((TextView) settings.findViewById(R.id.tv_versioncheck)).getText().toString());

        click(settings, R.id.ll_clearcache);
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        click(settings, R.id.tv_versioncheck);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        click(settings, R.id.ll_feedback);
        Intent feedback = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), feedback.getComponent().getClassName());
        assertTrue(feedback.getBooleanExtra("setting", false));
        click(settings, R.id.ll_modify_info);
        assertEquals(EditProfileActivity.class.getName(), started(settings));
        CompoundButton push = settings.findViewById(R.id.slideSwitch3);
        push.setChecked(false);
        // Turning push off must both clear the App flag and leave the push SDK with an empty
        // token.
        assertTrue(!App.isPushOpen() && XGPushConfig.getToken(settings).isEmpty());
        // A second, freshly built screen reads the switch back, showing that the off setting
        // outlives the first screen instance.
        CompoundButton reopened = Robolectric.buildActivity(SettingsAct.class).setup().get().findViewById(R.id.slideSwitch3);
        assertTrue(!reopened.isChecked() && !App.isPushOpen());
        push.setChecked(true);
        // Turning push back on must restore a non-empty token.
        assertTrue(App.isPushOpen() && !XGPushConfig.getToken(settings).isEmpty());

        click(settings, R.id.setting_logout);
        assertFalse(App.isLogin());
        assertFalse(LoginManager.getInstance().isLoggedIn());
        // After logout the logout row itself hides.
        assertEquals(View.GONE, settings.findViewById(R.id.setting_logout).getVisibility());
        // The server-side token is cleared asynchronously, so the test waits for it instead of
        // asserting at once.
        TestBackend.idleUntil(() -> me.device_token.isEmpty(), 5000);
    }

    @Test
    public void loggedOutTheAccountRowsLogIn() {
        // Logging out first makes the result independent of whatever earlier tests left logged in.
        LoginManager.getInstance().logout();
        SettingsAct settings = Robolectric.buildActivity(SettingsAct.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.ll_modify_info).getVisibility());
        assertEquals("登录微博", ((TextView) settings.findViewById(R.id.tv_wb_login)).getText().toString());
        click(settings, R.id.ll_wb_login);
        assertEquals(LoginActivity.class.getName(), started(settings));
        click(settings, R.id.ll_wx_login);
        // The WeChat row starts WXEntryActivity.
        assertEquals(WXEntryActivity.class.getName(), started(settings)); // WeChat's answer
    }
}
