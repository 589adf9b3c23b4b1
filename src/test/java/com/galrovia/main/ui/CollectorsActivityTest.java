/*
 * Opens the collectors list for section 3, waits for the backend's answer to fill it, and clicks
 * the first collector. It then checks that UserCenterActivity is the next activity started; the
 * user is logged out after each test.
 */
package com.galrovia.main.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.galrovia.main.R;
import com.galrovia.main.TestBackend;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Who collected a place (as the place page opens it, "SectionId"); a collector opens their page. */
@RunWith(RobolectricTestRunner.class)
public class CollectorsActivityTest {
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @After
    public void settle() {
        ALogin.out();
    }

    @Test
    public void listsTheCollectorsAndOpensOne() {
        CollectorsActivity act = Robolectric.buildActivity(CollectorsActivity.class, new Intent().putExtra("SectionId", 3)).setup().get();
        ListView list = ((PullToRefreshListView) act.findViewById(R.id.lv_collectots)).getRefreshableView();
        // The adapter's count includes the list's header views, so more than one item is awaited.
        TestBackend.idleUntil(() -> list.getAdapter().getCount() > 1, 5000);
        // Positions in the list count header views, so the first collector's position equals the
        // number of headers.
        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(first), first, 0);
        Intent user = shadowOf(act).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), user.getComponent().getClassName());
    }
}
