/*
 * Checks that the running application is MainApplication and that start-up set both App's context
 * and a main-thread Handler in DataStore. It then logs user 4 in and expects the device token kept
 * in shared preferences to reach that user's record in the backend's Store.
 */
package com.galrovia.main;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.galrovia.main.utils.App;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Store;
import unnamed.DataStore;
import unnamed.LoginManager;

/** MainApplication is the application; both start-ups run; the push token reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Test
    public void startUpSetsBothStatesAndSendsThePushTokenOfALoggedInUser() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        assertSame(app, App.getContext());
        assertTrue(DataStore.getInstance().get("mainHandler") instanceof Handler);

        String pushToken = app.getSharedPreferences("umeng_push_stub", Context.MODE_PRIVATE)
                .getString("device_token", null);
        Store.User user = TestBackend.start().store().user(4);
        LoginManager.getInstance().saveLogin(user.token, false);
        // idleUntil polls for up to 5000 ms until the Store's record of user 4 holds the same
        // device token that the preferences hold.
        TestBackend.idleUntil(() -> pushToken.equals(user.device_token), 5000);
    }
}
