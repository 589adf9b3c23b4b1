/*
 * Tests drive the four-tab home activity under Robolectric against the shared test backend, whose
 * store they read and change directly. Every home is built through start, which records its
 * controller. back can then pause and resume the latest one, and close, run after each test,
 * unregisters each home's index fragment from city-state changes and destroys it. Tests log in
 * with ALogin.as before starting a home. They then wait with TestBackend.idleUntil for server
 * answers to reach the views or the app config. Changes to the store are made inside
 * synchronized(store).
 */
package com.galrovia.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.galrovia.main.R;
import com.galrovia.main.TestBackend;
import com.galrovia.main.frag.IndexFragment;
import com.galrovia.main.utils.App;
import com.tencent.android.tpush.XGPushConfig;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import server.Store;

/** The four-tab home, the signed-in user refreshed, the push token, the red dots, the first-run tip. */
@RunWith(RobolectricTestRunner.class)
public class CmMainActTest {
    /**
     * Taken from TestBackend.start() when the class loads, so the store is there before any test
     * runs; tests lock on this object when they change it.
     */
    private static final Store store = TestBackend.start().store();

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /**
     * Controllers of every home started since the last close, in start order; it is static so the
     * public static helpers can reach it.
     */
    private static final List<ActivityController<CmMainAct>> started = new ArrayList<>();

    @After
    public void logOut() {
        // Homes are closed first, so none is still running when the login state is cleared.
        close();
        ALogin.out();
    }

    /** The home as the welcome screen starts it. */
    public static CmMainAct start(Intent intent) {
        // setup() takes the activity through create, start and resume, so the returned home is
        // already on screen; its controller is appended so back and close can find it.
        started.add(Robolectric.buildActivity(CmMainAct.class, intent).setup());
        return started.get(started.size() - 1).get();
    }

    /** The last home started comes back to the front, as after the login screen. */
    public static void back() {
        // Pausing then resuming runs the home's pause and resume callbacks on the same instance,
        // without recreating it.
        started.get(started.size() - 1).pause().resume();
    }

    /** Ends the homes started, so that they no longer hear of the app's changes in later tests. */
    public static void close() {
        for (ActivityController<CmMainAct> home : started) {
            // The fragment is found in the fragment manager by the tag "TAG1" and cast to
            // IndexFragment; it is unregistered before destroy, while the activity still holds it.
            App.unregistCityStateListener((IndexFragment) home.get().getSupportFragmentManager().findFragmentByTag("TAG1"));
            home.pause().stop().destroy();
        }
        // After clearing, back in the next test acts only on homes that test started itself.
        started.clear();
    }

    /**
     * Clicks a tab's button, then waits up to 5000 for a view of that tab to exist and be shown;
     * the null check covers a tab whose views are not yet created.
     */
    static void tab(CmMainAct main, int tab, int viewOfTheTab) {
        main.findViewById(tab).performClick();
        TestBackend.idleUntil(() -> main.findViewById(viewOfTheTab) != null && main.findViewById(viewOfTheTab).isShown(), 5000);
    }

    @Test
    public void theHomeRefreshesMyUserSendsThePushTokenAndSwitchesTabs() {
        ALogin.as(1, "test-token-1");
        CmMainAct main = start(new Intent());
        // The name in the app config changing to user 1's seeded name shows the home fetched the
        // signed-in user and stored the answer.
        TestBackend.idleUntil(() -> "小明".equals(App.getConfig().getUesr().pName), 5000);
        // The token the push SDK holds for this context must equal user 1's device_token in the
        // store, so the home sent it.
        assertEquals(XGPushConfig.getToken(main), store.user(1).device_token);
        assertTrue(main.findViewById(R.id.tv_tab2).isShown()); // 首页: 关注 发现 附近

        // Switching away hides the first tab's tv_tab2, and returning to tab 1 hides the fourth
        // tab's tv_uname.
        tab(main, R.id.rl_tab2, R.id.tv_find_char_label);
        assertFalse(main.findViewById(R.id.tv_tab2).isShown());
        tab(main, R.id.rl_tab3, R.id.lv_notice);
        tab(main, R.id.rl_tab4, R.id.tv_uname);
        tab(main, R.id.rl_tab1, R.id.tv_tab2);
        assertFalse(main.findViewById(R.id.tv_uname).isShown());
    }

    @Test
    public void aPushOfJumpTypeSixOpensTheMeTab() {
        ALogin.as(1, "test-token-1");
        // The "xg_custom_content" extra carries JSON as a push would; jump_url_type "6" must open
        // the tab holding tv_uname instead of the first tab.
        CmMainAct main = start(new Intent().putExtra("xg_custom_content", "{\"jump_url_type\":\"6\"}"));
        TestBackend.idleUntil(() -> main.findViewById(R.id.tv_uname) != null && main.findViewById(R.id.tv_uname).isShown(), 5000);
        assertFalse(main.findViewById(R.id.tv_tab2).isShown());
    }

    @Test
    public void theWritingTipShowsOnTheFirstStartOnly() {
        // Relies on App still counting as a first install here; clicking the tip hides it and
        // clears that flag, so a second home starts with the tip GONE.
        View tip = start(new Intent()).findViewById(R.id.rl_first_install_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        tip.performClick();
        assertEquals(View.GONE, tip.getVisibility());
        assertFalse(App.isFirstInstall());
        assertEquals(View.GONE, start(new Intent()).findViewById(R.id.rl_first_install_tip).getVisibility());
    }

    @Test
    public void theRedDotsShowNewArticlesSinceTheLastCheckAndUnreadMessagesSinceTheInstall() {
        ALogin.as(1, "test-token-1");
        // With install set to Store.now() + 1, every seeded message created up to now is older
        // than the install, so the messages dot starts INVISIBLE while the follow dot shows new
        // articles.
        long install = Store.now() + 1;
        App.setInstallTime(install); // 小明's seeded messages are older
        CmMainAct main = start(new Intent());
        View follow = main.findViewById(R.id.iv_item_redicon1), news = main.findViewById(R.id.iv_item_redicon3);
        TestBackend.idleUntil(() -> news.getVisibility() == View.INVISIBLE && follow.getVisibility() == View.VISIBLE, 5000);
        // Clicking the follow label marks the articles as checked, which hides its dot at once.
        main.findViewById(R.id.tv_tab1).performClick(); // 关注 seen
        assertEquals(View.GONE, follow.getVisibility());

        Store.Message like;
        // The like for user 1 is added under the store lock and given exactly the install time as
        // its creation time; a message created at the install time must still count as unread.
        synchronized (store) {
            like = store.notify(1, 4, 2, "林达人 赞了你的文章");
            like.created = install;
        }
        // The finally removes the added message even when an assertion fails, so later tests see
        // only the seeded messages.
        try {
            CmMainAct again = start(new Intent());
            TestBackend.idleUntil(() -> again.findViewById(R.id.iv_item_redicon3).getVisibility() == View.VISIBLE, 5000);
            // Lets pending work run for 300 so the follow dot has had time to come back before
            // asserting it stays GONE; no article was added since the check.
            TestBackend.settle(300);
            assertEquals(View.GONE, again.findViewById(R.id.iv_item_redicon1).getVisibility());
        } finally {
            synchronized (store) {
                store.messages.remove(like);
            }
        }
    }
}
