/*
 * Checks the tag screen for a single tag and the label screen for a tag group: titles, the first
 * place listed, the detail intent a row or a map marker starts, and sorting by distance. places()
 * waits until the list view exists and holds at least one Section row. firstPlace() returns the
 * first Section title in adapter order, skipping headers and other row types. TagActivity's tab
 * bar is driven through PinnedBar's item list: clicking index 1 makes the tv_near choice appear,
 * and index 2 brings up the map.
 */
package com.galrovia.main.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.galrovia.main.R;
import com.galrovia.main.TestBackend;
import com.galrovia.main.customCom.PinnedBar;
import com.galrovia.main.pojo.Section;
import com.galrovia.main.pojo.Tag;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** A tag's page (tagId), a tag group's places (taginfo), their list's sort filter. */
@RunWith(RobolectricTestRunner.class)
public class TagActivityTest {
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @After
    public void settle() {
        ALogin.out();
    }

    private static ListView places(Activity act) {
        // The null check comes first because the list may not be in the layout yet when waiting
        // starts.
        TestBackend.idleUntil(() -> act.findViewById(R.id.list) != null
                && firstPlace((ListView) act.findViewById(R.id.list)) != null, 5000);
        return act.findViewById(R.id.list);
    }

    private static String firstPlace(ListView list) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Section) {
                return ((Section) list.getItemAtPosition(i)).pTitle;
            }
        }
        // null means no place row has loaded yet, which is the condition the waits poll on.
        return null;
    }

    @Test
    public void tagPageShowsTheTagAndItsPlaces() {
        TagActivity act = Robolectric.buildActivity(TagActivity.class, new Intent().putExtra("tagId", 202)).setup().get();
        ListView list = places(act);
        assertEquals("烤鸭", ((TextView) act.findViewById(R.id.tv_lable_name)).getText().toString());
        assertEquals("老北京烤鸭", firstPlace(list));
        // The header count is the first data row, so the click opens the first place, expected to
        // be section 1.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(row), row, 0);
        Intent detail = shadowOf(act).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("section_id", 0));
    }

    @Test
    public void areaPlacesSortedByDistance() {
        TagActivity act = Robolectric.buildActivity(TagActivity.class, new Intent().putExtra("tagId", 101)).setup().get();
        ListView list = places(act);
        assertEquals("三里屯咖啡", firstPlace(list));
        ((PinnedBar) act.findViewById(R.id.pinnedbar)).getmItemList().get(1).performClick();
        TestBackend.idleUntil(() -> act.findViewById(R.id.tv_near) != null, 5000);
        act.findViewById(R.id.tv_near).performClick();
        // Half a second of main-looper time lets delayed work queued by the choice run before the
        // wait for the new order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Sorting by nearness must move 老北京烤鸭 ahead of 三里屯咖啡.
        TestBackend.idleUntil(() -> "老北京烤鸭".equals(firstPlace(list)), 5000);
    }

    @Test
    public void mapOfTheTagsPlacesOpensAPlace() {
        TagActivity act = Robolectric.buildActivity(TagActivity.class, new Intent().putExtra("tagId", 202)).setup().get();
        places(act);
        ((PinnedBar) act.findViewById(R.id.pinnedbar)).getmItemList().get(2).performClick();
        // The map is treated as ready for touches once it is in the layout and the refresh overlay
        // is no longer visible.
        TestBackend.idleUntil(() -> act.findViewById(R.id.home_nearby_map) != null
                && act.findViewById(R.id.rl_refresh).getVisibility() != View.VISIBLE, 5000);
        MapView map = act.findViewById(R.id.home_nearby_map);
        TestBackend.settle(200);
        // The tap point is the on-screen position of latitude 39.92, longitude 116.45 under the
        // map's current projection, so it follows the camera.
        Point at = map.getMap().getProjection().toScreenLocation(new LatLng(39.92, 116.45));
        // A down and an up at the same point form a tap that the map is expected to handle as a
        // marker click.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at.x, at.y, 0));
        ViewPager pager = act.findViewById(R.id.home_nearby_map_pager);
        // The pager must hold exactly one page after the tap.
        assertEquals(1, pager.getAdapter().getCount());
        TestBackend.idleUntil(() -> pager.getChildCount() > 0, 5000);
        pager.getChildAt(0).performClick();
        assertEquals(1, shadowOf(act).getNextStartedActivity().getIntExtra("section_id", 0));
    }

    @Test
    public void groupListShowsTheGroupsPlaces() {
        Tag group = new Tag();
        group.pTagId = -1;
        group.pGroupId = 1;
        group.pTagName = "吃";
        // The Tag object goes in whole as the taginfo extra, which requires Tag to be Parcelable
        // or Serializable.
        LabelActivity act = Robolectric.buildActivity(LabelActivity.class, new Intent().putExtra("taginfo", group)).setup().get();
        assertEquals("吃", ((TextView) act.findViewById(R.id.title)).getText().toString());
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) act.findViewById(R.id.list)).getRefreshableView();
        TestBackend.idleUntil(() -> firstPlace(list) != null, 5000);
        assertEquals("胡同火锅", firstPlace(list));
    }
}
