/*
 * Tests the food list on the home screen against the test backend. The tab buttons open dialogs,
 * and choose finds the wanted option there and taps it. The main test narrows the list by
 * category, then by area, clears the area to bring the earlier category back, clears the category,
 * and sorts by nearest. The other test checks the sort options on the category page.
 */
package com.galrovia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** The food list of the chosen city, and its rules: category and business-area filters, the sort orders. */
@RunWith(RobolectricTestRunner.class)
public class FoodFragmentTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /**
     * The nearest sort depends on a location, so it is cleared after each test.
     */
    @After
    public void unlocate() {
        Shown.forgetLocation();
    }

    /** Taps the view showing exactly this text in the latest dialog; a chip there stands apart from the others. */
    private static void choose(String text) {
        // Gives the dialog opened by the tab tap time to appear before it is searched.
        TestBackend.settle(50);
        View found = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        // A match must be either a list row or a chip whose row of siblings stands apart; the
        // assertion message is the wanted text.
        assertTrue(text, found instanceof ListView || Shown.apart((ViewGroup) found.getParent()));
        if (found instanceof ListView) {
            // A list option is tapped by its index among the text1 lines; for example, 最近 in a
            // list of 最热, 最新, 最近 gives position 2.
            shadowOf((ListView) found).performItemClick(Shown.texts((ListView) found, android.R.id.text1).indexOf(text));
        } else {
            found.performClick();
        }
    }

    /**
     * Depth-first search that returns the first TextView with exactly this text, or the first
     * ListView with a text1 row holding it, and null when nothing matches.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        } else if (root instanceof ListView && Shown.texts((ListView) root, android.R.id.text1).contains(text)) {
            return root;
        }
        // The instanceof test in the condition ends the loop at once for leaf views, which have no
        // children to search.
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void foodsNarrowToACategoryOrAreaAndSortNewestOrNearest() {
        HomeActivity activity = HomeActivityTest.start();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.food_list_pull_refresh_list_view))
                .getRefreshableView();
        TestBackend.idleUntil(() -> Shown.texts(list, R.id.title).contains("胡同里的火锅"), 5000);
        List<String> shown = Shown.texts(list, R.id.title);
        // With no filter, 烤鸭初体验 comes before 胡同里的火锅, and other cities' articles are absent.
        assertTrue(shown.toString(), Shown.inOrder(shown, "烤鸭初体验", "胡同里的火锅"));
        assertFalse(shown.contains("三里屯的周末咖啡"));
        assertFalse(shown.contains("小笼包排队记"));

        activity.findViewById(R.id.category_tab).performClick();
        choose("烤鸭");
        TestBackend.idleUntil(() -> !Shown.texts(list, R.id.title).contains("胡同里的火锅"), 5000);
        assertTrue(Shown.texts(list, R.id.title).contains("烤鸭初体验"));

        // The area choice takes over from the category: the duck article goes and the hotpot
        // article in 东城区 comes back.
        activity.findViewById(R.id.area_tab).performClick();
        choose("东城区");
        TestBackend.idleUntil(() -> !Shown.texts(list, R.id.title).contains("烤鸭初体验"), 5000);
        assertTrue(Shown.texts(list, R.id.title).contains("胡同里的火锅"));

        activity.findViewById(R.id.area_tab).performClick();
        choose("全部"); // the category picked before applies again
        TestBackend.idleUntil(() -> !Shown.texts(list, R.id.title).contains("胡同里的火锅"), 5000);
        assertTrue(Shown.texts(list, R.id.title).contains("烤鸭初体验"));

        // Both filters are cleared first so that only the sort decides the order checked next.
        activity.findViewById(R.id.category_tab).performClick();
        choose("全部");
        activity.findViewById(R.id.order_tab).performClick();
        choose("最近");
        // Sorting by nearest reverses the default order of the two articles.
        TestBackend.idleUntil(() -> Shown.inOrder(Shown.texts(list, R.id.title), "胡同里的火锅", "烤鸭初体验"), 5000);
    }

    @Test
    public void theCategoryPageListsTheSortOrders() {
        // A bare FragmentActivity host is used, so only the category page itself is under test.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FoodCategoryFragment()).commitNow();
        ListView orders = host.findViewById(R.id.food_order_listview);
        TestBackend.idleUntil(() -> orders.getAdapter() != null, 5000);
        // The page must offer exactly three sort options, in the order hottest, newest, nearest.
        assertEquals(Arrays.asList("最热", "最新", "最近"), Shown.texts(orders, android.R.id.text1));
    }
}
