/*
 * Tests open a place's page for a section id and check what it loads from the shared test backend:
 * title, branch name, articles, the photo pager, the map and remarks tabs, and collecting. open
 * builds the activity and waits until the title text is filled, the sign that the page's first
 * answer has been shown. Tests then click views and read the intents the activity started through
 * shadowOf, or the latest dialog. The store is read only under its lock, and every test ends
 * logged out.
 */
package com.galrovia.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.TestBackend;
import com.galrovia.main.frag.DetailMapFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

/** A place's page as the lists open it (section_id): photos, articles, map and remarks tabs; collecting it. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    private final Store store = TestBackend.start().store();

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @After
    public void logOut() {
        ALogin.out();
    }

    static DetailActivity open(int sectionId) {
        DetailActivity act;
        // Setup runs while holding the store's lock, the same lock the tests take when they read
        // or change the store.
        synchronized (TestBackend.start().store()) {
            act = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("section_id", sectionId)).setup().get();
        }
        TextView title = act.findViewById(R.id.tv_detail_title);
        // A non-empty title, within 5000, is what every test waits for before touching the page.
        TestBackend.idleUntil(() -> title.getText().length() > 0, 5000);
        return act;
    }

    @Test
    public void showsThePlaceItsBranchAndArticles() {
        DetailActivity act = open(1);
        // Section 1's seeded place and branch names. UserCenterActivityTest.shows checks that the
        // article title appears, and the pager holds two pages, matching the two pictures the
        // photo test expects.
        assertEquals("老北京烤鸭", ((TextView) act.findViewById(R.id.tv_detail_title)).getText().toString());
        assertEquals("老北京烤鸭店", ((TextView) act.findViewById(R.id.tv_detail_title_loc)).getText().toString());
        assertTrue(UserCenterActivityTest.shows(act, "烤鸭初体验"));
        assertEquals(2, ((ViewPager) act.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void collectingAndUncollectingChangeTheFavourites() {
        // Logged in as user 4, so collecting goes to the server instead of showing the login
        // prompt of the logged-out test.
        ALogin.as(4, "test-token-4");
        DetailActivity act = open(2);
        TextView collect = act.findViewById(R.id.tv_collect);
        act.findViewById(R.id.ll_collect).performClick();
        // The label changes only after the server answers, and the store must then hold the
        // favourite of user 4 for section 2.
        TestBackend.idleUntil(() -> collect.getText().toString().equals("已收藏"), 5000);
        synchronized (store) {
            assertTrue(store.favorites.has(4, 2));
        }
        // The result intent carries "collected" set to true, so the screen that opened the page
        // can learn of it.
        assertTrue(shadowOf(act).getResultIntent().getBooleanExtra("collected", false));
        // A second click undoes the first: the label goes back and the favourite leaves the store.
        act.findViewById(R.id.ll_collect).performClick();
        TestBackend.idleUntil(() -> collect.getText().toString().equals("收藏"), 5000);
        synchronized (store) {
            assertFalse(store.favorites.has(4, 2));
        }
    }

    @Test
    public void collectingLoggedOutAsksToLogIn() {
        DetailActivity act = open(2);
        // Logged out, the click shows a dialog that contains ll_wx_btn, which is taken as the
        // login prompt.
        act.findViewById(R.id.ll_collect).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertNotNull(prompt.findViewById(R.id.ll_wx_btn));
    }

    @Test
    public void mapTabOpensTheBigMapOfTheBranch() {
        DetailActivity act = open(1);
        // The map tab is clicked through ll_loc inside the pinned bar ll_pinedbar.
        act.findViewById(R.id.ll_pinedbar).findViewById(R.id.ll_loc).performClick();
        // settle(100) lets the fragment change run before fl_container is checked.
        TestBackend.settle(100);
        assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof DetailMapFragment);
        ListView poiInfo = act.findViewById(R.id.lv_detail_poi_info);
        // Clicking the first POI row starts MainMapActivity, and its "map_poi_info" extra must
        // mention the branch name.
        poiInfo.performItemClick(poiInfo.getChildAt(0), 0, 0);
        Intent map = shadowOf(act).getNextStartedActivity();
        assertEquals(MainMapActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(map.getStringExtra("map_poi_info").contains("老北京烤鸭店"));
    }

    @Test
    public void remarksTabCountsGoodAndBad() {
        DetailActivity act = open(1);
        act.findViewById(R.id.ll_pinedbar).findViewById(R.id.ll_evaluate).performClick();
        // Waits until tv_goto exists and has text, since the remarks tab's views and counts appear
        // only after the tab is built and answered.
        TestBackend.idleUntil(() -> act.findViewById(R.id.tv_goto) != null
                && ((TextView) act.findViewById(R.id.tv_goto)).getText().length() > 0, 5000);
        // For section 1's seeded remarks, tv_goto shows 2 and tv_smile shows 1.
        assertEquals("2", ((TextView) act.findViewById(R.id.tv_goto)).getText().toString());
        assertEquals("1", ((TextView) act.findViewById(R.id.tv_smile)).getText().toString());
    }

    @Test
    public void aPhotoOpensAllPicturesAtIt() {
        DetailActivity act = open(1);
        ViewPager pager = act.findViewById(R.id.pager);
        // Clicking the first page starts ImagePagerActivity with every picture of the place, two
        // in "piclist".
        pager.getChildAt(0).performClick();
        Intent pics = shadowOf(act).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pics.getComponent().getClassName());
        assertEquals(2, pics.getStringArrayListExtra("piclist").size());
    }

    @Test
    public void wentThereOpensTheRemarkFormForTheBranch() {
        ALogin.as(4, "test-token-4");
        DetailActivity act = open(1);
        // ll_goto starts EvaluateActivity with section_id 1 and poi_id 1, the ids the remark form
        // later sends.
        act.findViewById(R.id.ll_goto).performClick();
        Intent form = shadowOf(act).getNextStartedActivity();
        assertEquals(EvaluateActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(1, form.getIntExtra("section_id", 0));
        assertEquals(1, form.getIntExtra("poi_id", 0));
    }
}
