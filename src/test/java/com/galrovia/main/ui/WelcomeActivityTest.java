/*
 * Checks the welcome screen on a first install and on later starts. A first install shows the
 * guide, takes its install time from the backend and opens nothing until a city on the last guide
 * page is chosen; that choice is saved and the home screen opens. Later starts skip the guide and
 * open the home screen, asking the server for the install time only when none is kept.
 */
package com.galrovia.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galrovia.main.R;
import com.galrovia.main.TestBackend;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.WAPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Store;

/** The splash, then on the first install the guide pages with the city choice; later starts go straight on. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /**
     * Starts the welcome screen as the launcher would, with ACTION_MAIN, and runs it to resumed.
     */
    private static WelcomeActivity start() {
        return Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    @Test
    public void theFirstInstallShowsTheGuideAndTheChosenCityOpensTheHome() {
        // Read before the activity starts, so a server time read later can only be equal or
        // greater.
        long before = Store.now();
        WelcomeActivity welcome = start();
        View guide = welcome.findViewById(R.id.flash_guide);
        TestBackend.idleUntil(() -> guide.getVisibility() == View.VISIBLE && App.getInstallTime() > 0, 5000);
        assertTrue(App.getInstallTime() >= before); // the server's time, kept as the install time
        assertNull(shadowOf(welcome).getNextStartedActivity());

        ((ViewPager) welcome.findViewById(R.id.pager)).setCurrentItem(3, false); // the last page: the cities
        TestBackend.settle(100);
        View shanghai = null;
        // Only a matching view that isShown is taken; if several are, the last one in
        // getTouchables order wins.
        for (View v : guide.getTouchables()) {
            shanghai = v.getId() == R.id.city_shanghai && v.isShown() ? v : shanghai;
        }
        shanghai.performClick();
        assertEquals("上海", WAPreferences.readPreference(welcome, WAPreferences.SELECT_CITY, "select_city"));
        assertEquals(CmMainAct.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void aLaterStartOpensTheHomeAfterTheSplashAndKeepsTheInstallTime() {
        // After this call the test expects a start without the guide, as on any later start.
        App.setFirstInstall();
        App.setInstallTime(1234);
        WelcomeActivity welcome = start();
        // The home screen opens only after the splash, so the test waits for the finish, then lets
        // the remaining work run before checking.
        TestBackend.idleUntil(welcome::isFinishing, 5000);
        TestBackend.settle(300);
        assertEquals(View.GONE, welcome.findViewById(R.id.flash_guide).getVisibility());
        assertEquals(CmMainAct.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1234, App.getInstallTime());
    }

    @Test
    public void aLaterStartWithoutAnInstallTimeAsksTheServerForIt() {
        App.setFirstInstall();
        WelcomeActivity welcome = start();
        // No assert follows; the test rests on this wait for both the finish and an install time
        // from the server.
        TestBackend.idleUntil(() -> welcome.isFinishing() && App.getInstallTime() > 0, 5000);
    }
}
