/*
 * Checks HomeActivity: each of the five tab buttons puts its fragment into R.id.cotent_layout, and
 * the search box and the nearby button start their screens. It also checks that a city picked in
 * the city dialog is shown, saved in shared preferences and used by the goods list and the
 * featured pager. start() builds the activity from an explicit intent and runs the main looper
 * once, so work posted during setup is done before any check. The @After hook puts CityManager
 * back to 北京 and 11 and forgets the location, because these outlive each test.
 */
package com.galrovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovia.fragment.DiscoveryListFrament;
import com.galrovia.fragment.HomePageFragment;
import com.galrovia.fragment.MineFragment;
import com.galrovia.fragment.ShareFragment;
import com.galrovia.fragment.SubjectFragment;
import com.galrovia.widget.ImageTabButton;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.CityManager;

/** The five tabs and the home page (city switcher, search, nearby); the chosen city kept and used. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @After
    public void backToBeijing() {
        // The city name and the city id are set separately, so both are reset.
        CityManager.getInstance().setCity("北京");
        CityManager.getInstance().setCity(11);
        Shown.forgetLocation();
    }

    /** Started by explicit intent, as the start command's activity option does. */
    public static HomeActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Without this idle, fragments and tasks posted during setup might not be in place when
        // start returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Object page(HomeActivity activity, int tab) {
        // For an ImageTabButton the click goes to its first child; any other tab view is clicked
        // itself. The looper is then run, and the fragment now in the content container is
        // returned for the caller's type check.
        View button = activity.findViewById(tab);
        (button instanceof ImageTabButton ? ((ViewGroup) button).getChildAt(0) : button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.cotent_layout);
    }

    @Test
    public void eachTabShowsItsPage() {
        HomeActivity activity = start();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.cotent_layout) instanceof HomePageFragment);
        Object subjects = page(activity, R.id.subject_tab);
        assertTrue(subjects instanceof SubjectFragment);
        // its two lists load before the next tab replaces it
        TestBackend.idleUntil(() -> ((SubjectFragment) subjects).getChildFragmentManager().getFragments().stream()
                .allMatch(f -> Shown.find(f.getView(), ListView.class).getAdapter() != null), 5000);
        // The later tabs are switched without waiting for their lists to load.
        assertTrue(page(activity, R.id.share_tab) instanceof ShareFragment);
        assertTrue(page(activity, R.id.discovery_tab) instanceof DiscoveryListFrament);
        assertTrue(page(activity, R.id.preson_tab) instanceof MineFragment);
        // Going back to the recommend tab checks that the container is switched back to
        // HomePageFragment, not just filled on first start.
        assertTrue(page(activity, R.id.recommend_tab) instanceof HomePageFragment);
    }

    @Test
    public void theSearchBoxAndNearbyOpenTheirScreens() {
        HomeActivity activity = start();
        activity.findViewById(R.id.search_ll).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.nearby).performClick();
        assertEquals(NearByActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aChosenCityIsShownKeptAndUsedByTheLists() {
        HomeActivity activity = start();
        TextView city = (TextView) activity.findViewById(R.id.location_text);
        assertEquals("北京", city.getText().toString());
        city.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView cities = (ListView) dialog.findViewById(R.id.city_listview);
        TestBackend.idleUntil(() -> cities.getAdapter() != null, 5000);
        // performItemClick goes through the list's item-click listener, as a user's tap would.
        shadowOf(cities).performItemClick(1);
        assertEquals("上海", city.getText().toString());
        assertEquals(31, CityManager.getInstance().getCityId());
        // The choice is saved under selected_city_name in the select_city preferences, which the
        // second start below reads back.
        assertEquals("上海", activity.getSharedPreferences("com.galrovia.main.select_city", Context.MODE_PRIVATE)
                .getString("selected_city_name", null));

        ListView goods = ((PullToRefreshListView) activity.findViewById(R.id.pull_list_view)).getRefreshableView();
        // Both lists reload for the new city; each wait looks for a title taken from the chosen
        // city's data.
        TestBackend.idleUntil(() -> Shown.texts(goods, R.id.good_name).contains("武康路咖啡券"), 5000);
        RecyclerView featured = Shown.find(activity.findViewById(R.id.home_viewpager), RecyclerView.class);
        TestBackend.idleUntil(() -> Shown.texts(featured, R.id.title).contains("武康路咖啡漫步"), 5000);

        // CityManager is put back to Beijing before the second start, so the 上海 text and id 31
        // that follow can only come from the saved preference.
        CityManager.getInstance().setCity("北京");
        CityManager.getInstance().setCity(11);
        HomeActivity again = start();
        assertEquals("上海", ((TextView) again.findViewById(R.id.location_text)).getText().toString());
        assertEquals(31, CityManager.getInstance().getCityId());
    }
}
