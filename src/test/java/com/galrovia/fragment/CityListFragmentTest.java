/*
 * Drives the city list inside a plain activity against the test backend. It taps the second city
 * and checks that the choice reaches CityManager and shared preferences, and that the fragment
 * hides itself. An after-test step puts Beijing back, because the tap changes global state.
 */
package com.galrovia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ListView;

import com.galrovia.main.BaseActivity;
import com.galrovia.main.R;
import com.galrovia.main.TestBackend;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.CityManager;

/** City list: the cities from the server; a tap chooses the city, keeps it and hides the list. */
@RunWith(RobolectricTestRunner.class)
public class CityListFragmentTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /**
     * CityManager state outlives each test, so the name and the id 11 are both reset to keep later
     * tests starting from Beijing.
     */
    @After
    public void backToBeijing() {
        CityManager.getInstance().setCity("北京");
        CityManager.getInstance().setCity(11);
    }

    @Test
    public void aTappedCityIsChosenAndKept() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        CityListFragment fragment = new CityListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = (ListView) fragment.getView().findViewById(R.id.city_listview);
        // The adapter appears only after the backend's city list arrives, so this waits for up to
        // 5000 ms.
        TestBackend.idleUntil(() -> list.getAdapter() != null, 5000);
        assertEquals("上海", list.getAdapter().getItem(1).toString());

        // Position 1 is 上海 in the backend's list, as checked above, and so it is expected to carry
        // id 31.
        shadowOf(list).performItemClick(1);
        // Lets the work started by the tap finish before anything is read back.
        TestBackend.settle(100);
        assertEquals("上海", CityManager.getInstance().getCity());
        assertEquals(31, CityManager.getInstance().getCityId());
        // The choice must also be written to the select_city preferences so that it survives a
        // restart.
        assertEquals("上海", activity.getSharedPreferences("com.galrovia.main.select_city", Context.MODE_PRIVATE)
                .getString("selected_city_name", null));
        assertTrue(fragment.isHidden());
    }
}
