/*
 * Opens NearbyPositionActivity with an empty intent and reads the LocationInfo names its list
 * adapter holds, checking nearest-first order for two known places. A search word must narrow the
 * list to exactly one place. Tapping it must store that LocationInfo in DataStore under
 * associatePosition and finish with result code 3025.
 */
package com.galrovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.DataStore;
import unnamed.LocationInfo;

/** The places near me, nearest first; a search narrows them; the tapped one goes back to the post. */
@RunWith(RobolectricTestRunner.class)
public class NearbyPositionActivityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((LocationInfo) adapter.getItem(i)).name);
        }
        return names;
    }

    @Test
    public void placesNearMeAreListedNearestFirstAndThePickedOneIsHandedBack() {
        NearbyPositionActivity activity = Robolectric.buildActivity(NearbyPositionActivity.class, new Intent())
                .setup().get();
        ListView list = activity.findViewById(R.id.map_listview);
        // Polls until the adapter exists and holds at least one place, since the list is empty
        // before the first load.
        TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 5000);
        List<String> near = names(list.getAdapter());
        // The first clause also requires the hotpot place to be present, since indexOf gives -1
        // for a missing name.
        assertTrue(near.indexOf("胡同火锅") >= 0 && near.indexOf("胡同火锅") < near.indexOf("海淀书屋"));

        ((EditText) activity.findViewById(R.id.searchtext)).setText("三里屯");
        // Comparing with List.of means the search must leave exactly this one place, not merely
        // put it first.
        TestBackend.idleUntil(() -> names(list.getAdapter()).equals(List.of("三里屯咖啡")), 5000);
        shadowOf(list).performItemClick(0);
        // The picked place is read from DataStore, where the screen leaves it for the post.
        assertEquals("三里屯咖啡", ((LocationInfo) DataStore.getInstance().get("associatePosition")).name);
        assertEquals(3025, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
