/*
 * Tests the Discover grid in two places: inside the home screen's tab and as its own screen. The
 * first test waits for the articles and hot-tag chips, checks the chips stand apart, taps the 火锅
 * chip, and then expects the grid to narrow. It then taps an article and checks that the detail
 * screen starts and that the article was handed over through DataStore. The second test only
 * checks that the standalone screen shows the same city's articles.
 */
package com.galrovia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.TextView;

import com.galrovia.main.ArticleDetailActivity;
import com.galrovia.main.DiscoveryActivity;
import com.galrovia.main.HomeActivity;
import com.galrovia.main.HomeActivityTest;
import com.galrovia.main.R;
import com.galrovia.main.Shown;
import com.galrovia.main.TestBackend;
import com.galrovia.widget.PullToRefreshStaggeredGridView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import unnamed.DataStore;
import unnamed.FoodItem;

/** The Discover tab (grid and hot-tag filter) and the same list as its own screen. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryListFramentTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /**
     * Both screens use the same grid id, so this one helper serves both tests.
     */
    private static AbsListView grid(android.app.Activity activity) {
        return ((PullToRefreshStaggeredGridView) activity.findViewById(R.id.discovery_gridview)).getRefreshableView();
    }

    @Test
    public void theGridNarrowsToAHotTagAndOpensAnArticle() {
        HomeActivity activity = HomeActivityTest.start();
        activity.findViewById(R.id.discovery_tab).performClick();
        TestBackend.settle(50);
        AbsListView grid = grid(activity);
        // Waits for both an article and more than one chip, because the chips and the articles may
        // arrive separately.
        TestBackend.idleUntil(() -> Shown.texts(grid, R.id.title).contains("胡同里的火锅")
                && Shown.find(grid, DiscoveryHotTagListView.class).getChildCount() > 1, 5000);
        assertTrue(Shown.texts(grid, R.id.title).contains("三里屯的周末咖啡"));

        DiscoveryHotTagListView tags = Shown.find(grid, DiscoveryHotTagListView.class);
        TestBackend.settle(50);
        assertTrue("the hot-tag chips stand apart", Shown.apart(tags));
        // Taps every chip whose text is exactly 火锅; the check at 710 then tells whether the filter
        // was applied.
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (((TextView) tags.getChildAt(i)).getText().toString().equals("火锅")) {
                tags.getChildAt(i).performClick();
            }
        }
        // The filter counts as applied once an article without that tag is gone from the grid.
        TestBackend.idleUntil(() -> !Shown.texts(grid, R.id.title).contains("三里屯的周末咖啡"), 5000);
        List<String> shown = Shown.texts(grid, R.id.title);
        assertTrue(shown.contains("胡同里的火锅"));

        // The item position is one more than the title's index, matching the row that comes before
        // the articles in the grid's positions.
        shadowOf(grid).performItemClick(1 + shown.indexOf("胡同里的火锅"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The detail screen gets the tapped article through DataStore under discoveryFoodBean, not
        // through the intent.
        assertEquals("胡同里的火锅", ((FoodItem) DataStore.getInstance().get("discoveryFoodBean")).title);
    }

    @Test
    public void theDiscoverScreenShowsTheSameGrid() {
        DiscoveryActivity activity = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        AbsListView grid = grid(activity);
        TestBackend.idleUntil(() -> Shown.texts(grid, R.id.title).contains("海淀书屋里的下午"), 5000);
        // An article of another city must not appear in this grid.
        assertFalse(Shown.texts(grid, R.id.title).contains("武康路咖啡漫步"));
    }
}
