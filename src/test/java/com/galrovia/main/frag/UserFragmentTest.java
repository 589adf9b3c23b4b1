/*
 * Opens the Me tab of CmMainAct, logged in and logged out, and compares what it shows with the
 * backend store. me() starts the activity, switches to the fourth tab and waits for the fragment
 * tagged TAG4 before returning its view. opens() clicks a view and checks which activity starts
 * next. logOut() closes the activity and clears the config after each test, so no login carries
 * over.
 */
package com.galrovia.main.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galrovia.main.LoginActivity;
import com.galrovia.main.R;
import com.galrovia.main.TestBackend;
import com.galrovia.main.ui.ArticleEditActivityTest;
import com.galrovia.main.ui.CmMainAct;
import com.galrovia.main.ui.CmMainActTest;
import com.galrovia.main.ui.FansActivity;
import com.galrovia.main.ui.FollowsActivity;
import com.galrovia.main.ui.OrderListActivity;
import com.galrovia.main.ui.SettingsAct;
import com.galrovia.main.utils.App;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Store;

/** The Me tab shows my profile and counts from the server and opens my follows, fans, orders and settings. */
@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {
    /**
     * The counts the page must show are computed from this.
     */
    private static final Store store = TestBackend.start().store();
    private CmMainAct main;

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @After
    public void logOut() {
        CmMainActTest.close();
        App.getConfig().clear();
    }

    private View me() {
        main = CmMainActTest.start(new Intent());
        main.findViewById(R.id.rl_tab4).performClick();
        // The fragment is added after the click, so its lookup is polled rather than done at once.
        TestBackend.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("TAG4") != null, 5000);
        return main.getSupportFragmentManager().findFragmentByTag("TAG4").getView();
    }

    /**
     * Needs main set by me(), and reads one started intent per call.
     */
    private void opens(View me, int id, Class<?> screen) {
        me.findViewById(id).performClick();
        assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void myProfileAndCountsComeFromTheServerAndOpenTheirPages() {
        ArticleEditActivityTest.login(1, "test-token-1");
        View me = me();
        // The name showing means the profile request has answered; the counts are then read under
        // the store's lock, so they cannot change during the comparison.
        TestBackend.idleUntil(() -> text(me, R.id.tv_uname).equals("小明"), 5000);
        synchronized (store) {
            assertEquals(String.valueOf(store.follows.of(1).size()), text(me, R.id.tv_follow_count));
            assertEquals(String.valueOf(store.follows.to(1).size()), text(me, R.id.tv_fans_count));
            assertEquals(String.valueOf(store.favorites.of(1).size()), text(me.findViewById(R.id.cus_twcb1), R.id.tv_count));
        }
        opens(me, R.id.ll_follow, FollowsActivity.class);
        opens(me, R.id.ll_fans, FansActivity.class);
        // Despite its id, ll_add_follow must start OrderListActivity.
        opens(me, R.id.ll_add_follow, OrderListActivity.class);
        // The settings button is inside the action bar view, so the lookup starts there.
        opens(me.findViewById(R.id.cm_actionbar), R.id.title_bar_left_menu, SettingsAct.class);
    }

    @Test
    public void loggedOutMeOffersTheLogins() {
        // An empty config is logged out, so the cover with the login buttons must show.
        App.getConfig().clear();
        View me = me();
        assertTrue(me.findViewById(R.id.rl_user_center_nologin).isShown());
        opens(me, R.id.ll_weibo_login, LoginActivity.class);
    }
}
