/*
 * Drives FindActivity in Robolectric against the in-process TestBackend. open builds the activity
 * from the JSON extras the find page sends, and ends by calling reload. reload lets the delayed
 * refresh and the server's reply finish, then returns the titles the list shows. choose taps a bar
 * tab and then a cell of the panel that tab opens. Each test opens an area, changes the bar's
 * choices and checks the listed titles or the map panel, relying on the places the backend serves
 * for areas 101 and 102.
 */
package com.galrovia.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.galrovia.main.R;
import com.galrovia.main.Shown;
import com.galrovia.main.TestBackend;
import com.galrovia.main.customCom.PinnedBar;
import com.galrovia.main.frag.NearByMapFragment;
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
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The places of an area of the city, with the category, area, sort and map panels of its bar. */
@RunWith(RobolectricTestRunner.class)
public class FindActivityTest {

    /**
     * Starts the backend once for the class, before any activity is built, since every page here
     * loads from it.
     */
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @After
    public void logOut() {
        // Clears the login after each test so that one test's session does not reach the next.
        ALogin.out();
    }

    /** Opens the list as the find page does after a tap on an area: that area, any category, newest first. */
    static FindActivity open(String areaId, String areaName) {
        // The city is set before the activity is built, so the activity starts with beijing as the
        // current city.
        App.setCurrentCity("beijing");
        Params.Find4ActExtras p = new Params.Find4ActExtras();
        // Ids of -1 with the placeholder names stand for no chosen category, and "time" is the
        // starting sort that the first assertion's order depends on.
        p.catid = "-1";
        p.childcatid = "-1";
        p.catName = "分类";
        p.sortway = "time";
        p.sortName = "排序";
        p.areaid = areaId;
        p.areaName = areaName;
        // The extras travel as one Gson JSON string under find_params, so these field names must
        // match what FindActivity parses; setup runs the activity through create, start and
        // resume.
        FindActivity a = Robolectric.buildActivity(FindActivity.class,
                new Intent().putExtra("find_params", new Gson().toJson(p))).setup().get();
        // Absorbs the first load here, so callers start from a settled list.
        reload(a);
        return a;
    }

    /** The list refreshes half a second after a choice; then the server's answer arrives. */
    static List<String> reload(FindActivity a) {
        // Idling 600 ms passes the half-second delay with 100 ms to spare, and only then is the
        // request out for settle to wait on; in the other order, the list would be read before any
        // request was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestBackend.settle(1000);
        // The pull-to-refresh view wraps the real ListView, and Shown.texts reads the tv_rec_title
        // of its rows.
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
        return Shown.texts(list, R.id.tv_rec_title);
    }

    /** Taps a tab of the bar, then a cell of the panel it opens. */
    static void choose(FindActivity a, int tab, int gridId, int cell) {
        ((PinnedBar) a.findViewById(R.id.pinnedbar)).getmItemList().get(tab).performClick();
        // Idles so the tapped tab's panel is in place before its grid is looked up by id.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = a.findViewById(gridId);
        // Builds a fresh cell from the adapter and clicks it, so this only works where the adapter
        // sets a click listener on each view it makes.
        grid.getAdapter().getView(cell, null, grid).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheAreasPlacesSortedAsChosen() {
        FindActivity a = open("101", "朝阳区");
        assertEquals(Arrays.asList("三里屯咖啡", "老北京烤鸭", "周末市集"), reload(a));
        // Tab 2 is the sort tab; cell 1 is the sort whose label 最近 then replaces the tab's text
        // and reorders the list.
        choose(a, 2, R.id.tv_nearby_sort_item, 1);
        assertEquals("最近", ((PinnedBar) a.findViewById(R.id.pinnedbar)).getmItemList().get(2).getText().toString());
        assertEquals(Arrays.asList("老北京烤鸭", "三里屯咖啡", "周末市集"), reload(a));
    }

    @Test
    public void listsTheAreasPlacesBeforeTheFirstLocationFix() {
        // Saves and clears the location property, then asks for a new location while none is set,
        // so the list is loaded with no fix yet; the finally restores the property and asks again
        // so that later tests have a fix.
        String setting = System.getProperty(TestBackend.LOCATION);
        System.clearProperty(TestBackend.LOCATION);
        try {
            App.getLocationWatcher().getNewLocation(RuntimeEnvironment.getApplication());
            assertEquals(Arrays.asList("三里屯咖啡", "老北京烤鸭", "周末市集"), reload(open("101", "朝阳区")));
        } finally {
            System.setProperty(TestBackend.LOCATION, setting);
            App.getLocationWatcher().getNewLocation(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void mapShowsTheAreasPlacesUntilTheListIsChosenAgain() {
        FindActivity a = open("102", "东城区");
        PinnedBar bar = a.findViewById(R.id.pinnedbar);
        // Tab 3 switches to the map; after the backend's reply and a short idle, the bar is hidden
        // while the map shows.
        bar.getmItemList().get(3).performClick();
        TestBackend.settle(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.INVISIBLE, bar.getVisibility());
        MapView map = a.findViewById(R.id.home_nearby_map);
        // Projects the place's coordinates to screen pixels, so the down and up events at that
        // point tap its marker.
        Point p = map.getMap().getProjection().toScreenLocation(new LatLng(39.93, 116.41));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_info_pop_show).getVisibility());
        ViewPager pager = a.findViewById(R.id.home_nearby_map_pager);
        // A single page in the pager means the tap picked out just that one place.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("胡同火锅", ((TextView) ((View) pager.getAdapter().instantiateItem(pager, 0))
                .findViewById(R.id.tv_rec_title)).getText().toString());

        // Going back to the list shows the bar again and leaves no fragment in test_child_frag;
        // tapping tab 3 again puts a NearByMapFragment there.
        a.findViewById(R.id.ll_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(null, a.getSupportFragmentManager().findFragmentById(R.id.test_child_frag));
        bar.getmItemList().get(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.test_child_frag) instanceof NearByMapFragment);
    }

    @Test
    public void categoryAndAreaPanelsNarrowTheList() {
        FindActivity a = open("101", "朝阳区");
        // Tab 0 is the category tab; its cell 1 opens the sub grid of a back entry, the parent and
        // its children.
        choose(a, 0, R.id.gv_nearby_filter, 1);
        GridView sub = a.findViewById(R.id.gv_nearby_filter_sub);
        assertEquals(View.VISIBLE, sub.getVisibility());
        assertEquals(Arrays.asList("返回", "吃", "火锅", "烤鸭"), Shown.texts(sub, R.id.tv_item_name));
        // Cell 2 is 火锅; no idle follows because reload idles before reading the list, which this
        // area leaves empty.
        sub.getAdapter().getView(2, null, sub).performClick();
        assertEquals(Arrays.asList(), reload(a));
        // Tab 1 is the area tab; its cell 2 switches the area to 东城区, where the chosen category
        // has one place.
        choose(a, 1, R.id.tv_nearby_sort_item, 2);
        assertEquals("东城区", ((PinnedBar) a.findViewById(R.id.pinnedbar)).getmItemList().get(1).getText().toString());
        assertEquals(Arrays.asList("胡同火锅"), reload(a));
    }
}
