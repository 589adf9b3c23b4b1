/*
 * Opens pages of the main activity's side menu through MainActivityTest's helpers (start, open by
 * menu title, login). It checks the find grid, favourites, remarks, notices and settings against
 * the backend store. Tests that change the store put it back: the favourite is re-added and the
 * notices restored in finally blocks, and the added remark is expected to disappear through the
 * delete flow under test. list() unwraps a fragment's pull-to-refresh list. params() asserts that
 * an intent targets FindActivity and decodes its JSON find_params extra with Gson. After each test
 * the main activity is closed and the user logged out.
 */
package com.galrovia.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.Shown;
import com.galrovia.main.TestBackend;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.utils.App;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Store;

/** The find page, favourites, remarks, notices and settings the side menu opens. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuPagesTest {
    private final Store store = TestBackend.start().store();

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @After
    public void logOut() {
        MainActivityTest.close();
        ALogin.out();
    }

    static ListView list(Fragment f, int id) {
        return ((PullToRefreshListView) f.getView().findViewById(id)).getRefreshableView();
    }

    static Params.Find4ActExtras params(Intent toFind) {
        assertEquals(FindActivity.class.getName(), toFind.getComponent().getClassName());
        return new Gson().fromJson(toFind.getStringExtra("find_params"), Params.Find4ActExtras.class);
    }

    @Test
    public void theFindPageOpensTheListOfAnAreaOrOfASubCategory() {
        MainActivity a = MainActivityTest.start();
        Fragment find = MainActivityTest.open(a, "发现");
        GridView zones = find.getView().findViewById(R.id.gv_find_zone);
        // The cell's position is found by its label, so the test does not depend on where 东城区 sits
        // in the grid.
        zones.getAdapter().getView(Shown.texts(zones, R.id.tv_item_name).indexOf("东城区"), null, zones).performClick();
        Params.Find4ActExtras toArea = params(shadowOf(a).getNextStartedActivity());
        assertEquals("东城区", toArea.areaName);
        // Opening by area leaves catid at "-1", with the area name carried alongside.
        assertEquals("-1", toArea.catid);

        GridView cats = find.getView().findViewById(R.id.gv_find_category);
        cats.getAdapter().getView(1, null, cats).performClick();
        FindFitlerSubActivity sub = Robolectric.buildActivity(FindFitlerSubActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        GridView children = sub.findViewById(R.id.gv_find_sub);
        // inOrder checks only relative order; clicking position 2 below relies on these being the
        // first three cells, which the 烤鸭 and 202 assertions then confirm.
        assertTrue(Shown.inOrder(Shown.texts(children, R.id.tv_item_name), "吃", "火锅", "烤鸭"));
        children.getAdapter().getView(2, null, children).performClick();
        Params.Find4ActExtras toChild = params(shadowOf(sub).getNextStartedActivity());
        assertEquals("烤鸭", toChild.catName);
        assertEquals("202", toChild.childcatid);
    }

    @Test
    public void uncollectingAFavouriteDropsIt() {
        MainActivityTest.login("test-token-4");
        MainActivity a = MainActivityTest.start();
        Fragment collect = MainActivityTest.open(a, "收藏");
        ListView shown = list(collect, R.id.list);
        assertEquals(Arrays.asList("天河早茶"), Shown.texts(shown, R.id.tv_rec_title));
        try {
            shown.getAdapter().getView(1, null, shown).findViewById(R.id.fl_collect_anim).performClick();
            // The click on the row's collect area must remove favourite 9 of user 4 from the
            // store.
            TestBackend.idleUntil(() -> {
                synchronized (store) {
                    return !store.favorites.has(4, 9);
                }
            }, 5000);
        } finally {
            synchronized (store) {
                // Re-adding in finally restores the favourite even if the wait timed out, so later
                // tests still see 天河早茶.
                store.favorites.add(4, 9);
            }
        }
    }

    @Test
    public void aRemarkIsListedWithItsCountsAndDeletedOnConfirmation() {
        Store.Remark r = new Store.Remark();
        // The remark gets a fixed id, user 4 and type 2 so it joins user 4's 去过 list; created as
        // now, it is expected to appear before the older remark.
        synchronized (store) {
            r.id = 951;
            r.section_id = 4;
            r.poi_id = 4;
            r.user_id = 4;
            r.type = 2;
            r.content = "测试去过：太挤。";
            r.created = Store.now();
            store.remarks.add(r);
        }
        MainActivityTest.login("test-token-4");
        MainActivity a = MainActivityTest.start();
        Fragment gone = MainActivityTest.open(a, "去过");
        ListView shown = list(gone, R.id.list);
        assertEquals(Arrays.asList("测试去过：太挤。", "皮薄汤多。"), Shown.texts(shown, R.id.tv_item1));
        // tv_cry shows the count before deletion; it must drop to 0 right after confirming, before
        // the server is checked.
        assertEquals("1", ((TextView) gone.getView().findViewById(R.id.tv_cry)).getText().toString());
        View row = shown.getAdapter().getView(1, null, shown);
        // Tapping tv_show reveals the row's delete control, and the dialog's OK button confirms
        // the delete.
        row.findViewById(R.id.tv_show).performClick();
        row.findViewById(R.id.ll_goto_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.maintab_ok).performClick();
        assertEquals("0", ((TextView) gone.getView().findViewById(R.id.tv_cry)).getText().toString());
        TestBackend.idleUntil(() -> {
            synchronized (store) {
                return !store.remarks.contains(r);
            }
        }, 5000);
    }

    @Test
    public void noticesAreListedAndClearedAll() {
        MainActivityTest.login("test-token-2");
        List<Store.Message> mine;
        synchronized (store) {
            // A copy of user 2's messages is taken before clearing, so the finally block can
            // restore them.
            mine = new ArrayList<>(Store.all(store.messages, m -> m.to_user == 2));
        }
        try {
            MainActivity a = MainActivityTest.start();
            Fragment notices = MainActivityTest.open(a, "通知");
            ListView shown = list(notices, R.id.lv_notice);
            assertEquals(Arrays.asList("欢迎"), Shown.texts(shown, R.id.tv_title));
            notices.getView().findViewById(R.id.title_bar_right_menu).performClick();
            notices.getView().findViewById(R.id.tv_notice_clear).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.maintab_ok).performClick();
            // The adapter still reports one item right after clearing.
            assertEquals(1, shown.getAdapter().getCount());
            TestBackend.idleUntil(() -> {
                synchronized (store) {
                    return Store.all(store.messages, m -> m.to_user == 2).isEmpty();
                }
            }, 5000);
        } finally {
            synchronized (store) {
                // removeAll before addAll avoids duplicates in case some messages were never
                // deleted.
                store.messages.removeAll(mine);
                store.messages.addAll(mine);
            }
        }
    }

    @Test
    public void loggingOutInSettingsForgetsTheUserAndTheirPushToken() {
        MainActivityTest.login("test-token-1");
        MainActivity a = MainActivityTest.start();
        // Half a second after start, the server must already hold a push token for user 1, which
        // the next assertion checks.
        TestBackend.settle(500);
        synchronized (store) {
            assertFalse(store.user(1).device_token.isEmpty());
        }
        Fragment settings = MainActivityTest.open(a, "设置");
        settings.getView().findViewById(R.id.setting_logout).performClick();
        assertFalse(App.isLogin());
        // After logout the side menu shows the WeChat login entry again.
        assertEquals(View.VISIBLE, MainActivityTest.entry(a.getResideMenu(), "微信登录").getVisibility());
        TestBackend.idleUntil(() -> {
            synchronized (store) {
                return store.user(1).device_token.isEmpty();
            }
        }, 5000);
    }
}
