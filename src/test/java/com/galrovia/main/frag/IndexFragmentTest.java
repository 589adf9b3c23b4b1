/*
 * Drives the home screen CmMainAct under Robolectric against the backend from TestBackend, and
 * checks its home tab: the city choice, the pencil button, the upload progress broadcast, and the
 * follow, discover and nearby child pages. Each test starts the activity through home(), polls
 * with TestBackend.idleUntil until the backend's answers show, then reads views through page() and
 * rows(), which look among the child fragments of the fragment tagged TAG1. The static store holds
 * the backend's data: tests read it to check effects, and any test that edits it restores it in a
 * finally block. leave() runs after every test, so no activity, config or property carries over.
 */
package com.galrovia.main.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovia.main.LoginActivity;
import com.galrovia.main.R;
import com.galrovia.main.TestBackend;
import com.galrovia.main.manager.CityManager;
import com.galrovia.main.pojo.Tag;
import com.galrovia.main.ui.ArticleEditActivity;
import com.galrovia.main.ui.ArticleEditActivityTest;
import com.galrovia.main.ui.CmMainAct;
import com.galrovia.main.ui.CmMainActTest;
import com.galrovia.main.ui.DetailActivity;
import com.galrovia.main.ui.TagActivity;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.WAPreferences;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.Store;

/** The home tab (city, the pencil, upload progress) and its follow, discover and nearby pages. */
@RunWith(RobolectricTestRunner.class)
public class IndexFragmentTest {
    /**
     * Read to check server-side effects such as a new follow; a test that changes it must undo the
     * change.
     */
    private static final Store store = TestBackend.start().store();
    private CmMainAct main;

    @BeforeClass
    public static void backend() {
        // The field initializer above has already called start when the class loaded, so this is a
        // second call before the first test.
        TestBackend.start();
    }

    @After
    public void leave() {
        // Closes the activity before clearing the config, so the next test starts a fresh
        // CmMainAct with an empty config, which the tests use as the logged-out state.
        CmMainActTest.close();
        App.getConfig().clear();
        // Undoes the property the pencil test sets, so the receiver export check does not carry
        // over to later tests.
        System.clearProperty("robolectric.validateReceiverExportFlags");
    }

    /**
     * Also stores the activity in main, which page(), rows() and the assertions read, so it must
     * be called before them.
     */
    private CmMainAct home() {
        return main = CmMainActTest.start(new Intent());
    }

    /**
     * Returns the view of the first child fragment of TAG1 that is an instance of type, or null
     * when none matches; a caller that chains findViewById on that null throws
     * NullPointerException.
     */
    private View page(Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().findFragmentByTag("TAG1").getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    /** The text of one view of each row the page's list shows (its header rows left out). */
    private List<String> rows(Class<?> type, int listId, int textId) {
        // The id names a PullToRefreshListView, and the ListView inside it is what holds the
        // adapter.
        ListView list = ((PullToRefreshListView) page(type).findViewById(listId)).getRefreshableView();
        // The cast assumes the list has header or footer views; unwrapping leaves only the data
        // rows, so index 0 is the first item.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row view is built fresh with no convertView; a row layout without textId throws
            // here.
            out.add(((TextView) rows.getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return out;
    }

    @Test
    public void theCityChosenIsKeptAndTheFeedsFollowIt() {
        home();
        // Waits up to 5000 ms for the default city's feed to show 林达人, so the later assertFalse
        // proves the feed changed and did not simply fail to load.
        TestBackend.idleUntil(() -> rows(DiscoverFragment.class, R.id.list, R.id.tv_name).contains("林达人"), 5000);
        // The left title-bar button opens the city picker dialog, and position 1 of its list is
        // chosen.
        main.findViewById(R.id.title_bar_left_menu).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_city_list)).performItemClick(null, 1, 1); // 上海
        assertEquals("上海", ((TextView) main.findViewById(R.id.tv_left_icon)).getText().toString());
        assertEquals("上海", WAPreferences.readPreference(main, WAPreferences.SELECT_CITY, "select_city"));
        // After the switch the feed must reload for the new city: 阿美 shows up and 林达人, seen
        // before, is gone.
        TestBackend.idleUntil(() -> rows(DiscoverFragment.class, R.id.list, R.id.tv_name).contains("阿美"), 5000);
        assertFalse(rows(DiscoverFragment.class, R.id.list, R.id.tv_name).contains("林达人"));

        // The nearby tab's offer to switch cities needs a located city, so this waits until
        // CityManager.cityCode is 11.
        TestBackend.idleUntil(() -> CityManager.cityCode == 11, 5000); // the device is in Beijing
        main.findViewById(R.id.tv_tab3).performClick(); // 附近 offers the city I am in
        // Accepting the offer must switch both the title and App.getCurCityId to city 11.
        ShadowDialog.getLatestDialog().findViewById(R.id.maintab_ok).performClick();
        assertEquals("北京", ((TextView) main.findViewById(R.id.tv_left_icon)).getText().toString());
        assertEquals(11, App.getCurCityId());
    }

    @Test
    public void thePencilOpensTheEditorOrTheLoginAndShowsTheUploadProgress() {
        System.setProperty("robolectric.validateReceiverExportFlags", "true"); // receivers registered as Android 14 requires
        // Logged out, the pencil opens the login dialog instead of the editor; after login the
        // same click starts ArticleEditActivity.
        home().findViewById(R.id.title_bar_right_menu).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ll_wx_btn).isShown()); // log in first
        ArticleEditActivityTest.login(1, "test-token-1");
        main.findViewById(R.id.title_bar_right_menu).performClick();
        assertEquals(ArticleEditActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A broadcast with cur_progress 40 must set the title's right label to 40% and show the
        // uploading strip on the follow page; settle(100) lets the receiver run before the checks.
        main.sendBroadcast(new Intent("cm.broadcast.action.upload").putExtra("cur_progress", 40));
        TestBackend.settle(100);
        assertEquals("40%", ((TextView) main.findViewById(R.id.tv_right_icon)).getText().toString());
        assertEquals(View.VISIBLE, page(FollowFragment.class).findViewById(R.id.ll_uploading).getVisibility());
    }

    @Test
    public void theFollowPageAsksToLogInThenShowsTheFollowedAndAnExpertToFollow() {
        // Cleared again so the follow page starts logged out.
        App.getConfig().clear();
        // tv_tab1 switches the home tab to its follow page.
        home().findViewById(R.id.tv_tab1).performClick();
        View cover = page(FollowFragment.class).findViewById(R.id.rl_user_center_nologin);
        assertTrue(cover.isShown());
        // The weibo button on the logged-out cover starts LoginActivity.
        cover.findViewById(R.id.ll_weibo_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ArticleEditActivityTest.login(1, "test-token-1");
        // A new activity is started so the follow page loads with the login just made.
        home().findViewById(R.id.tv_tab1).performClick();
        TestBackend.idleUntil(() -> rows(FollowFragment.class, R.id.list, R.id.tv_name).contains("林达人"), 5000);
        // Every author in the feed must be 林达人 or 小明, the name the Me tab shows for user 1; any
        // other name fails, with that name as the message.
        for (String author : rows(FollowFragment.class, R.id.list, R.id.tv_name)) {
            assertTrue(author, author.equals("林达人") || author.equals("小明"));
        }
        TextView follow = (TextView) page(FollowFragment.class).findViewById(R.id.tv_follow_btn);
        // The first tv_name view on the page is the suggested expert's card, 阿美; its follow button
        // must make the backend record user 1 following user 3.
        assertEquals("阿美", ((TextView) page(FollowFragment.class).findViewById(R.id.tv_name)).getText().toString());
        follow.performClick();
        // The finally removes the follow even if the wait or the assertion fails, so later tests
        // see the store as it was.
        try {
            TestBackend.idleUntil(() -> "已关注".equals(follow.getText().toString()), 5000);
            assertTrue(store.follows.has(1, 3));
        } finally {
            store.follows.remove(1, 3);
        }
    }

    @Test
    public void theDiscoverPageShowsBannersAndHotTagsThatOpenTheirTag() {
        home();
        // Waits for the hot-tag pager, then expects the banner pager to be shown too.
        TestBackend.idleUntil(() -> page(DiscoverFragment.class).findViewById(R.id.vp_find_tag).isShown(), 5000);
        assertTrue(page(DiscoverFragment.class).findViewById(R.id.vp_find_section).isShown());
        GridView tags = (GridView) page(DiscoverFragment.class).findViewById(R.id.gv_find_tag);
        // Item 0 of the tag grid reads 火锅, and clicking it must start TagActivity with tagId 201.
        assertEquals("火锅", ((TextView) tags.getAdapter().getView(0, null, tags).findViewById(R.id.tv_item1)).getText().toString());
        tags.performItemClick(null, 0, 0);
        Intent toTag = shadowOf(main).getNextStartedActivity();
        assertEquals(TagActivity.class.getName(), toTag.getComponent().getClassName());
        assertEquals(201, toTag.getIntExtra("tagId", 0));

        android.support.v4.app.FragmentManager pages = main.getSupportFragmentManager().findFragmentByTag("TAG1").getChildFragmentManager();
        for (Fragment f : pages.getFragments()) {
            if (f instanceof DiscoverFragment) { // its view is thrown away and made again
                ViewPager flashes = f.getView().findViewById(R.id.vp_find_section);
                // With the view detached, the current banner is read and nine seconds of
                // main-looper time are run; the banner must stay put, so no auto-play runnable
                // still moves the old pager.
                pages.beginTransaction().detach(f).commitNow();
                int flash = flashes.getCurrentItem();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9)); // auto-play went with the view
                assertEquals(flash, flashes.getCurrentItem());
                // Attaching rebuilds the view, and the page must load its tags and feed again.
                pages.beginTransaction().attach(f).commitNow();
            }
        }
        TestBackend.idleUntil(() -> page(DiscoverFragment.class).findViewById(R.id.vp_find_tag).isShown()
                && rows(DiscoverFragment.class, R.id.list, R.id.tv_name).contains("林达人"), 5000);
    }

    @Test
    public void theNearbyPageListsThePlacesAroundMeNearestFirst() {
        home();
        // Nearby needs the located city, so this waits for cityCode 11 before opening the tab.
        TestBackend.idleUntil(() -> CityManager.cityCode == 11, 5000);
        main.findViewById(R.id.tv_tab3).performClick();
        // In city 11 the backend's places give 5 rows, with 胡同火锅 first.
        TestBackend.idleUntil(() -> rows(NearbyFragment.class, R.id.rlv_nearby_list, R.id.tv_rec_title).size() == 5, 5000);
        assertEquals("胡同火锅", rows(NearbyFragment.class, R.id.rlv_nearby_list, R.id.tv_rec_title).get(0));
        ((PullToRefreshListView) page(NearbyFragment.class).findViewById(R.id.rlv_nearby_list)).getRefreshableView()
                .performItemClick(null, 1, 1);
        // Position 1 is a ListView position, header rows included, while rows() counts data rows
        // only; the click must open DetailActivity for section 2.
        Intent toPlace = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), toPlace.getComponent().getClassName());
        assertEquals(2, toPlace.getIntExtra("section_id", 0));
    }

    @Test
    public void aLongNearbyListOpensTheTagFilterFirst() {
        // Under the store's lock, adds 25 sections in city 11 with tag 201 only, copying section
        // 2's places and pictures; ids come from store.nextId, so they do not clash with the
        // existing ones.
        List<Store.Section> more = new ArrayList<>();
        synchronized (store) {
            for (int i = 0; i < 25; i++) { // 30 places around me: the filter comes first
                Store.Section s = new Store.Section();
                s.id = store.nextId(store.sections, x -> x.id);
                s.title = s.name = "小馆" + i;
                s.city_id = 11;
                s.tags.add(201);
                s.pois.addAll(store.section(2).pois);
                s.pics.addAll(store.section(2).pics);
                store.sections.add(s);
                more.add(s);
            }
        }
        // The finally removes exactly the sections added, whatever the outcome.
        try {
            home();
            TestBackend.idleUntil(() -> CityManager.cityCode == 11, 5000);
            main.findViewById(R.id.tv_tab3).performClick();
            TestBackend.idleUntil(() -> page(NearbyFragment.class).findViewById(R.id.lv_nearby_filter_label) != null, 5000);
            ListView labels = (ListView) page(NearbyFragment.class).findViewById(R.id.lv_nearby_filter_label);
            int roast = 0;
            // Scans the label adapter for tag 202; if the tag is absent, the loop runs past the
            // end and getItem fails.
            while (((Tag) labels.getAdapter().getItem(roast)).pTagId != 202) { // 烤鸭, one of the city's tags
                roast++;
            }
            // The added sections carry only tag 201, so filtering on 202 must shrink the list to a
            // single row and hide the label list.
            labels.performItemClick(null, roast, roast);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the list pulls itself to refresh
            TestBackend.idleUntil(() -> rows(NearbyFragment.class, R.id.rlv_nearby_list, R.id.tv_rec_title).size() == 1, 5000);
            assertFalse(page(NearbyFragment.class).findViewById(R.id.lv_nearby_filter_label).isShown());
        } finally {
            synchronized (store) {
                store.sections.removeAll(more);
            }
        }
    }
}
