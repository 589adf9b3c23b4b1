/*
 * Adds 25 goods for city 441 to the backend store, selects that city and opens the goods list to
 * check its paging. The first page has 20 rows with the last added goods on top, one refresh
 * brings the list to all 25, and a second refresh adds nothing and shows a toast. The @After hook
 * removes exactly the added goods and sets the city back to 11, because the store and CityManager
 * are shared across tests.
 */
package com.galrovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.Store;
import unnamed.CityManager;

/** The goods list of the chosen city, and the paging it rests on: 20 a page, then "all loaded". */
@RunWith(RobolectricTestRunner.class)
public class GoodListActivityTest {
    /**
     * These are the goods this test added to the shared store, kept so that undo removes only
     * them.
     */
    private final List<Store.Goods> added = new ArrayList<>();

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @After
    public void undo() {
        Store store = TestBackend.start().store();
        // The goods list is edited under the store's own lock, the same lock that is held while
        // the goods are added.
        synchronized (store) {
            store.goods.removeAll(added);
        }
        CityManager.getInstance().setCity(11);
    }

    @Test
    public void pagesOfTwentyUntilAllAreLoaded() {
        Store store = TestBackend.start().store();
        synchronized (store) {
            for (int i = 1; i <= 25; i++) {
                Store.Goods g = new Store.Goods();
                g.id = store.nextId(store.goods, x -> x.id);
                g.city_id = 441;
                g.title = "早茶券" + i;
                store.goods.add(g);
                added.add(g);
            }
        }
        // The city is set before the activity is built, so the first page is requested for city
        // 441.
        CityManager.getInstance().setCity(441);
        GoodListActivity activity = Robolectric.buildActivity(GoodListActivity.class).setup().get();
        PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.pull_list_view);
        ListView list = pull.getRefreshableView();
        TestBackend.idleUntil(() -> list.getAdapter() != null, 5000);
        assertEquals(20, Shown.texts(list, R.id.good_name).size());
        // Title 25 at position 0 shows that the goods added last come first.
        assertEquals("早茶券25", Shown.texts(list, R.id.good_name).get(0));

        // onRefresh is called directly instead of through a pull gesture; here it loads the
        // remaining 5 goods.
        activity.onRefresh(pull);
        TestBackend.idleUntil(() -> Shown.texts(list, R.id.good_name).size() == 25, 5000);
        assertTrue(Shown.texts(list, R.id.good_name).contains("早茶券1"));
        activity.onRefresh(pull);
        // The main looper runs for one second so the toast raised by the empty second refresh is
        // shown before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("已经全部加载完了", ShadowToast.getTextOfLatestToast());
        assertEquals(25, Shown.texts(list, R.id.good_name).size());

        list.getAdapter().getView(1, null, list).performClick();
        assertEquals(GoodDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
