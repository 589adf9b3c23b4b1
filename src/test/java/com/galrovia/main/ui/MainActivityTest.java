/*
 * Drives MainActivity, the side-menu shell, against the backend. start builds a shell and records
 * its controller in started, so that close, run after each test, can unregister and destroy it.
 * entry searches a view tree for a text, and open taps that menu entry and returns the fragment
 * then in main_fragment. The tests cover the swipe-opened menu and its entries, logging in through
 * LoginActivity, the city popup and how the city is kept, the located-city dialog, and a logged-in
 * user's pages. App-wide state such as the current city and location outlives a test; logOut only
 * closes the shells and clears the login.
 */
package com.galrovia.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovia.main.LoginActivity;
import com.galrovia.main.R;
import com.galrovia.main.ResideMenu.ResideMenuItemBase;
import com.galrovia.main.Shown;
import com.galrovia.main.TestBackend;
import com.galrovia.main.frag.FindFragment;
import com.galrovia.main.frag.HomeRecomendFragment;
import com.galrovia.main.frag.IndexFragment;
import com.galrovia.main.frag.NearbyFragment;
import com.galrovia.main.frag.NoticeFragment;
import com.galrovia.main.frag.SettingsFragment;
import com.galrovia.main.utils.App;
import com.handmark.pulltorefresh.library.PinnedPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.LoginManager;

/** The side-menu shell (explicit intent): the menu, its entries and the city it switches to, and the pages in it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /**
     * Static, because the static helpers start and close share it; it is emptied after every test.
     */
    private static final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @After
    public void logOut() {
        // Shells are closed before the logout, so that they are no longer registered when the
        // login is cleared.
        close();
        ALogin.out();
    }

    static MainActivity start() {
        // setup brings the shell to resumed; settle(300) lets its startup requests answer before
        // the activity is handed back.
        started.add(Robolectric.buildActivity(MainActivity.class, new Intent()).setup());
        TestBackend.settle(300);
        return started.get(started.size() - 1).get();
    }

    /** Ends the shells started, so that their pages no longer hear of the app's changes in later tests. */
    static void close() {
        for (ActivityController<MainActivity> shell : started) {
            // Removes the shell from App's user-state listeners before pause, stop and destroy.
            App.unregistUsrStateListener(shell.get());
            shell.pause().stop().destroy();
        }
        started.clear();
    }

    /** Logs in as the app does (the token, then who it belongs to). */
    static void login(String token) {
        LoginManager.getInstance().saveLogin(token, false);
        // The user is fetched after the token is saved, so this waits, up to 5000 ms, until the
        // config's user has a pName.
        TestBackend.idleUntil(() -> App.getConfig().getRegUsr().pName != null, 5000);
    }

    /** The menu entry (or the item inside v) whose title is this text, or null. */
    static View entry(View v, String text) {
        // Depth-first search that matches a TextView whose whole text equals the given text.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The instanceof test in the loop condition makes a plain view skip the loop and return
        // null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = entry(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                // A match inside a ResideMenuItemBase returns the item rather than its inner text,
                // so callers click or check the whole entry; with nested items, the outermost one
                // is returned.
                return v instanceof ResideMenuItemBase ? v : found;
            }
        }
        return null;
    }

    static Fragment open(MainActivity a, String text) {
        // Idles past posted delays, then waits for server replies, before reading which fragment
        // is now in main_fragment.
        entry(a.getResideMenu(), text).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestBackend.settle(800);
        return a.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    @Test
    public void aSwipeOpensTheMenuWhoseEntriesOpenTheirScreens() {
        MainActivity a = start();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof IndexFragment);
        // A swipe from x 5 to x 250 at y 200, over 10 ms, opens the menu.
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 200, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 250, 200, 0));
        assertTrue(a.getResideMenu().isOpened());

        FindFragment find = (FindFragment) open(a, "发现");
        assertFalse(a.getResideMenu().isOpened());
        GridView cats = find.getView().findViewById(R.id.gv_find_category);
        assertTrue(Shown.inOrder(Shown.texts(cats, R.id.tv_item_name), "最热", "吃", "玩", "逛"));
        NoticeFragment notices = (NoticeFragment) open(a, "通知");
        assertEquals(View.VISIBLE, notices.getView().findViewById(R.id.ll_no_notice).getVisibility());
        SettingsFragment settings = (SettingsFragment) open(a, "设置");
        // Logged out, the settings page hides its logout row and the menu hides the 收藏 entry.
        assertEquals(View.GONE, settings.getView().findViewById(R.id.setting_logout).getVisibility());
        assertEquals(View.GONE, entry(a.getResideMenu(), "收藏").getVisibility());
        entry(a.getResideMenu(), "微博登录").performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());

        // The started intent is built into a real LoginActivity, so it runs with the extras the
        // shell gave it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        ((EditText) login.findViewById(R.id.password_login_mobile_edittext)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password_login_validate_code_edittext)).setText("123456");
        login.findViewById(R.id.password_login_login_button).performClick();
        // Login has taken effect once an entry titled with the user's name appears in the menu.
        TestBackend.idleUntil(() -> entry(a.getResideMenu(), "小明") != null, 5000);
        assertEquals(View.VISIBLE, entry(a.getResideMenu(), "收藏").getVisibility());
        assertEquals(View.GONE, entry(a.getResideMenu(), "微信登录").getVisibility());
    }

    @Test
    public void theCityChosenInTheMenuIsKeptAndUsed() {
        MainActivity a = start();
        // The city entry opens a popup whose menu_item2 is 上海; tapping it sets the current city at
        // once.
        entry(a.getResideMenu(), "全部").performClick();
        View pop = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("上海", ((TextView) pop.findViewById(R.id.menu_item2)).getText().toString());
        pop.findViewById(R.id.menu_item2).performClick();
        assertEquals("shanghai", App.getCurrentCity());
        TestBackend.settle(300);
        FindFragment find = (FindFragment) open(a, "发现");
        GridView zones = find.getView().findViewById(R.id.gv_find_zone);
        // The find page then lists the zones of the new city.
        assertEquals(Arrays.asList("徐汇区", "静安区"), Shown.texts(zones, R.id.tv_item_name));

        // A second shell, built afresh, shows the kept city in its menu.
        MainActivity again = start();
        assertTrue(entry(again.getResideMenu(), "上海") instanceof ResideMenuItemBase);
        assertEquals("shanghai", App.getCurrentCity());
    }

    @Test
    public void theLocatedCityIsOfferedAndTakenOnConsent() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With GPS enabled, the shell gets a location at start and offers the located city in a
        // dialog.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity a = start();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("当前定位在北京，是否切换城市？", ((TextView) offer.findViewById(R.id.maintab_city_txt)).getText().toString());
        // Accepting sets the city to beijing, renames the menu entry and opens NearbyFragment.
        offer.findViewById(R.id.maintab_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("beijing", App.getCurrentCity());
        assertTrue(entry(a.getResideMenu(), "北京") instanceof ResideMenuItemBase);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof NearbyFragment);
    }

    @Test
    public void noCityIsOfferedWhereTheAppHasNone() {
        String here = System.getProperty(TestBackend.LOCATION);
        // The location property now names a city that the app has no entry for.
        System.setProperty(TestBackend.LOCATION, "39.1256,117.1909,天津市,天津市,022,和平区");
        try {
            LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            // Clearing realCity and the saved location makes start behave as if no fix had been
            // seen, so the absent dialog comes from this location alone.
            App.realCity = ""; // as in a new process, with no fix yet
            App.setLocationNew(null);
            start();
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            System.setProperty(TestBackend.LOCATION, here);
            // Restores the property and drops the cached location, so later tests fetch a fresh
            // fix.
            App.setLocationNew(null);
        }
    }

    @Test
    public void aLoggedInUserHasTheirPagesInTheMenu() {
        // Logging in before start lets the shell build its menu with the user's entries.
        login("test-token-1");
        MainActivity a = start();
        assertEquals(View.GONE, entry(a.getResideMenu(), "微信登录").getVisibility());
        Fragment profile = open(a, "小明");
        assertEquals("爱吃爱逛", ((TextView) profile.getView().findViewById(R.id.tv_profile_introduce)).getText().toString());
        Fragment collect = open(a, "收藏");
        ListView list = ((PullToRefreshListView) collect.getView().findViewById(R.id.list)).getRefreshableView();
        assertTrue(Shown.inOrder(Shown.texts(list, R.id.tv_rec_title), "武康路咖啡", "三里屯咖啡", "老北京烤鸭"));
    }

    @Test
    public void theOldHomeListsTheCitysSpecialTagsAndTheirPlaces() {
        MainActivity a = start();
        // Switches straight to HomeRecomendFragment, then waits as open does, since no menu entry
        // is tapped.
        a.changeFragment(new HomeRecomendFragment());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestBackend.settle(1000);
        Fragment home = a.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        ListView rec = ((PinnedPullToRefreshListView) home.getView().findViewById(R.id.prlv_rec_list)).getRefreshableView();
        // Shown.inOrder checks that these titles appear in this order among the rows.
        assertTrue(Shown.inOrder(Shown.texts(rec, R.id.tv_rec_labelname), "火锅", "烤鸭", "咖啡馆"));
        assertTrue(Shown.inOrder(Shown.texts(rec, R.id.tv_rec_title), "胡同火锅", "老北京烤鸭", "三里屯咖啡"));
    }
}
