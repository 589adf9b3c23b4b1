package com.galrovia.fragment;

import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import com.galrovia.main.DiscoveryActivity;
import com.galrovia.main.R;
import com.galrovia.main.Shown;
import com.galrovia.main.TestBackend;
import com.galrovia.widget.PullToRefreshStaggeredGridView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** B10 the Discover tab (grid and hot-tag filter) and B51 the same list as its own screen. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryListFramentTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    private static ListView grid(android.app.Activity activity) {
        return ((PullToRefreshStaggeredGridView) activity.findViewById(R.id.discovery_gridview)).getRefreshableView();
    }

    @Test
    public void theDiscoverScreenShowsTheSameGrid() {
        DiscoveryActivity activity = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        ListView grid = grid(activity);
        TestBackend.idleUntil(() -> Shown.texts(grid, R.id.title).contains("海淀书屋里的下午"), 5000);
        assertFalse(Shown.texts(grid, R.id.title).contains("武康路咖啡漫步"));
    }
}
