/*
 * Hosts the home list fragment in a plain activity and checks what the backend feeds it: a banner
 * carousel at position 1, and then goods, a topic and articles in that order. It also checks that
 * the fragment stored its topic's id under data_id in DataStore.
 */
package com.galrovia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.galrovia.main.BaseActivity;
import com.galrovia.main.R;
import com.galrovia.main.Shown;
import com.galrovia.main.TestBackend;
import com.galrovia.widget.Carousel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import unnamed.DataStore;

/** Home list: the city's banners, goods and articles; its topic is handed on under "data_id". */
@RunWith(RobolectricTestRunner.class)
public class HomePageListFragmentTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Test
    public void showsBannersGoodsAndArticlesAndHandsOnItsTopic() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        HomePageListFragment fragment = new HomePageListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = ((PullToRefreshListView) fragment.getView().findViewById(R.id.food_list_pull_refresh_list_view))
                .getRefreshableView();
        TestBackend.idleUntil(() -> list.getAdapter() != null, 5000);
        // Position 1 must be built as a Carousel, so the banners come first among the list's own
        // rows.
        assertTrue(list.getAdapter().getView(1, null, list) instanceof Carousel);
        List<String> shown = Shown.texts(list, R.id.title);
        assertTrue(shown.toString(), Shown.inOrder(shown, "老北京烤鸭礼盒", "周末市集逛吃", "烤鸭初体验"));
        // The fragment hands its topic id to other screens through DataStore, and here that id is
        // 1.
        assertEquals(1, DataStore.getInstance().get("data_id"));
    }
}
