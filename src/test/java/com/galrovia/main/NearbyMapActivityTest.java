/*
 * Opens NearbyMapActivity and reads the MapPoi names its list shows, checking their relative order
 * and that a place in another city is absent. It then types a search word, waits for the matching
 * place to lead the list, and taps it. The activity must finish with result code 3025 and the
 * place's name and address as extras.
 */
package com.galrovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.MapPoi;

/** Places near the phone, searched by name; the picked one goes back as name and address. */
@RunWith(RobolectricTestRunner.class)
public class NearbyMapActivityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Test
    public void listsThePlacesNearestFirstAndReturnsThePickedOne() {
        NearbyMapActivity a = Robolectric.buildActivity(NearbyMapActivity.class).setup().get();
        ListView list = a.findViewById(R.id.map_listview);
        // The adapter is set only once places arrive, so the test polls for it before walking the
        // rows.
        TestBackend.idleUntil(() -> list.getAdapter() != null, 5000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((MapPoi) list.getItemAtPosition(i)).name);
        }
        // Only relative positions are compared, so other places may appear between these names.
        assertTrue(names.indexOf("胡同火锅") < names.indexOf("老北京烤鸭店"));
        assertTrue(names.indexOf("老北京烤鸭店") < names.indexOf("海淀书屋"));
        assertFalse(names.contains("武康路咖啡"));

        ((EditText) a.findViewById(R.id.searchtext)).setText("书屋");
        // Setting the text starts the search; the test waits until item 0 is the matched place
        // before clicking position 0.
        TestBackend.idleUntil(() -> ((MapPoi) list.getItemAtPosition(0)).name.equals("海淀书屋"), 5000);
        list.performItemClick(null, 0, 0);
        assertTrue(a.isFinishing());
        // NearbyPositionActivityTest checks the same result code 3025.
        assertEquals(3025, shadowOf(a).getResultCode());
        assertEquals("海淀书屋", shadowOf(a).getResultIntent().getStringExtra("location_name"));
        assertEquals("北京市海淀区成府路 28 号", shadowOf(a).getResultIntent().getStringExtra("location_address"));
    }
}
