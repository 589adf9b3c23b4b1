/*
 * Tests the hot goods list on the home screen. It checks that only Beijing's goods appear and that
 * tapping one opens the goods page with its id. It then switches city through the location dialog
 * and checks that only the new city's goods remain. An after-test step resets the city through
 * HomeActivityTest.
 */
package com.galrovia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.galrovia.main.GoodDetailActivity;
import com.galrovia.main.HomeActivity;
import com.galrovia.main.HomeActivityTest;
import com.galrovia.main.R;
import com.galrovia.main.Shown;
import com.galrovia.main.TestBackend;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The hot goods of the chosen city, the new city's alone after a change; a tap opens the goods page. */
@RunWith(RobolectricTestRunner.class)
public class GoodFragmentTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /**
     * The test changes the chosen city, so HomeActivityTest's reset puts Beijing back for the
     * tests that follow.
     */
    @After
    public void backToBeijing() {
        new HomeActivityTest().backToBeijing();
    }

    @Test
    public void showsTheCitysGoodsAndOpensOne() {
        HomeActivity activity = HomeActivityTest.start();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_list_view)).getRefreshableView();
        TestBackend.idleUntil(() -> list.getAdapter() != null, 5000);
        List<String> shown = Shown.texts(list, R.id.good_name);
        assertTrue(shown.toString(), shown.contains("老北京烤鸭礼盒"));
        assertFalse(shown.contains("武康路咖啡券"));

        // Builds the row for the goods item at its title index plus one, the offset of the list's
        // leading row, and clicks the row's own view.
        list.getAdapter().getView(1 + shown.indexOf("老北京烤鸭礼盒"), null, list).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The backend gives that gift box id 2, which must reach the goods page as good_id.
        assertEquals(2, opened.getIntExtra("good_id", 0));

        // The location text opens a dialog with the city list, and position 1 there selects the
        // second city.
        activity.findViewById(R.id.location_text).performClick();
        ListView cities = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.city_listview);
        TestBackend.idleUntil(() -> cities.getAdapter() != null, 5000);
        shadowOf(cities).performItemClick(1);
        // Waits for the new city's goods; the check at 905 then makes sure the old city's goods
        // have gone rather than been added to.
        TestBackend.idleUntil(() -> Shown.texts(list, R.id.good_name).contains("武康路咖啡券"), 5000);
        shown = Shown.texts(list, R.id.good_name);
        assertFalse(shown.toString(), shown.contains("老北京烤鸭礼盒"));
    }
}
