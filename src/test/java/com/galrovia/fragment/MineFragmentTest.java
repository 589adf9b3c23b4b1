/*
 * Checks the Mine tab on the home screen, logged out and logged in. Both tests reach the tab
 * through mineTab and read its views with text. The logged-in test seeds a login first, and logOut
 * clears it after every test so the next test starts with no saved login.
 */
package com.galrovia.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.galrovia.main.HomeActivity;
import com.galrovia.main.HomeActivityTest;
import com.galrovia.main.LoginActivity;
import com.galrovia.main.MineOtherActivity;
import com.galrovia.main.MyOrderListActivity;
import com.galrovia.main.R;
import com.galrovia.main.TestBackend;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.Store;
import unnamed.DataStore;
import unnamed.LoginManager;

/** The Mine tab: a log-in button when logged out; the user's header, counts and entries when logged in. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /**
     * Runs once for the class so that the backend answers every request the home screen sends.
     */
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @After
    public void logOut() {
        // The logged-out test needs no saved login, so each test's login is dropped when it ends.
        LoginManager.getInstance().logout();
    }

    /**
     * Starts the home screen, switches to the Mine tab and gives queued work a short settle so the
     * tab's views exist before a test reads them.
     */
    private static HomeActivity mineTab() {
        HomeActivity activity = HomeActivityTest.start();
        activity.findViewById(R.id.preson_tab).performClick();
        TestBackend.settle(50);
        return activity;
    }

    /**
     * Every id passed here must name a TextView, or the cast throws.
     */
    private static String text(HomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedOutItOffersTheLogin() {
        HomeActivity activity = mineTab();
        // With no login the logged-out layout is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.unlogin_layout).getVisibility());
        activity.findViewById(R.id.mine_unlogin_login_button).performClick();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The login screen is started for a result, and the test fixes its request code at 3027.
        assertEquals(3027, login.requestCode);
    }

    @Test
    public void loggedInItShowsTheUserAndOpensTheirPages() {
        // The login is saved before the screen starts, so the tab opens in its logged-in state.
        LoginManager.getInstance().saveLogin("test-token-1", false);
        HomeActivity activity = mineTab();
        // The user name arrives from the backend later, so the test waits for it, up to a limit of
        // 5000.
        TestBackend.idleUntil(() -> "小明".equals(text(activity, R.id.mine_user_name_textview)), 5000);
        Store store = TestBackend.start().store();
        // The store's lock is held so that both counts come from one unchanging state while they
        // are compared.
        synchronized (store) {
            // Both counts are made into strings, because the views show numbers as text.
            assertEquals("" + store.articlesOf(1).size(), text(activity, R.id.mine_user_share_textview));
            assertEquals("" + store.follows.to(1).size(), text(activity, R.id.mine_user_fans_count_textview));
        }

        activity.findViewById(R.id.mine_message_tab).performClick();
        assertEquals(MineOtherActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening messages leaves 2 under "mineOther", which the next screen reads.
        assertEquals(2, DataStore.getInstance().get("mineOther"));
        activity.findViewById(R.id.mine_good).performClick();
        assertEquals(MyOrderListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
