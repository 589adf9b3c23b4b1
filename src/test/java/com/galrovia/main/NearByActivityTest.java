/*
 * Opens NearByActivity and reads the shown titles through the Shown helpers. The foods tab must
 * list three posts in a set order and leave out an event title; the events tab must list four
 * events in order. Each step polls until the last expected title appears before reading the
 * titles, and the location set for the test is cleared afterwards.
 */
package com.galrovia.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Foods and events near the device (central Beijing), nearest first, as the home page opens it. */
@RunWith(RobolectricTestRunner.class)
public class NearByActivityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Test
    public void showsNearbyFoodsThenEventsNearestFirst() {
        NearByActivity activity = Robolectric.buildActivity(NearByActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.nearby_list_pull_refresh_list_view))
                .getRefreshableView();
        TestBackend.idleUntil(() -> Shown.texts(list, R.id.title).contains("小笼包排队记"), 5000);
        List<String> foods = Shown.texts(list, R.id.title);
        // inOrder checks only relative order, so other titles may sit between them; the list's
        // toString is the failure message, so a failure shows what was displayed.
        assertTrue(foods.toString(), Shown.inOrder(foods, "胡同里的火锅", "烤鸭初体验", "小笼包排队记"));
        assertFalse(foods.contains("三里屯的周末咖啡"));

        activity.findViewById(R.id.nearby_activity_tab_textview).performClick();
        TestBackend.idleUntil(() -> Shown.texts(list, R.id.title).contains("武康路咖啡漫步"), 5000);
        List<String> events = Shown.texts(list, R.id.title);
        assertTrue(events.toString(), Shown.inOrder(events, "三里屯的周末咖啡", "周末市集逛吃", "海淀书屋里的下午", "武康路咖啡漫步"));
    }

    @After
    public void unlocate() {
        // Runs after each test so the next test does not inherit this one's location.
        Shown.forgetLocation();
    }
}
