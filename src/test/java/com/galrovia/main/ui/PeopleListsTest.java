/*
 * Opens the screens that list people (an article's likers, the experts list, an expert's info
 * page, and a user's follows and fans) against the test backend, then checks the names, counts and
 * intents their rows produce. The list() helper builds an activity, takes the ListView out of its
 * pull-to-refresh wrapper and waits until the adapter holds more than its header and footer views.
 * nameAt() reads a user from a data-row index counted past the headers. Every read or change of
 * the backend store here is done while holding the store's own lock.
 */
package com.galrovia.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.TestBackend;
import com.galrovia.main.pojo.CMUser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Store;

/** Likers, experts (follow one), an expert's page, follows, fans: each as its caller opens it. */
@RunWith(RobolectricTestRunner.class)
public class PeopleListsTest {
    /**
     * The backend store, used to check and reset follows directly; each test instance fetches it
     * from TestBackend.start().
     */
    private final Store store = TestBackend.start().store();

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @After
    public void undo() {
        ALogin.out();
        synchronized (store) {
            // Removing user 4's follow of user 3 leaves the store as the follow test found it,
            // whichever state that test ended in.
            store.follows.remove(4, 3);
        }
    }

    private static <T extends Activity> ListView list(Class<T> cls, Intent in, int id) {
        Activity act = Robolectric.buildActivity(cls, in).setup().get();
        ListView list = ((PullToRefreshListView) act.findViewById(id)).getRefreshableView();
        // The adapter count includes header and footer views, so the wait ends only once at least
        // one real row has loaded; with one header and one footer it needs a count of 3.
        TestBackend.idleUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount(), 5000);
        return list;
    }

    private static String nameAt(ListView list, int row) {
        // Row 0 is the first data row, because the header count is added before the lookup.
        return ((CMUser) list.getItemAtPosition(list.getHeaderViewsCount() + row)).pName;
    }

    @Test
    public void likersOfAnArticleOpenTheirPages() {
        ListView likers = list(ZanersListActivity.class, new Intent().putExtra("article_id", 1), R.id.lv_follows_list);
        assertEquals("大卫", nameAt(likers, 0));
        int row = likers.getHeaderViewsCount();
        // The view and position both point at the first data row, so the click reaches the list's
        // item listener as a tap on that row would.
        likers.performItemClick(likers.getChildAt(row), row, 0);
        Intent page = shadowOf((Activity) likers.getContext()).getNextStartedActivity();
        assertEquals(4, page.getIntExtra("user_id", 0));
    }

    @Test
    public void expertsAreListedAndOneIsFollowed() {
        ALogin.as(4, "test-token-4");
        ListView experts = list(LifersActivity.class, new Intent(), R.id.lv_popular_life_list);
        int row = experts.getHeaderViewsCount() + 1;
        assertEquals("阿美", nameAt(experts, 1));
        // Each tap turns the server's follow around, and the icon with it.
        for (boolean followed : new boolean[] {true, false}) {
            experts.getChildAt(row).findViewById(R.id.iv_popular_icon).performClick();
            int icon = followed ? R.drawable.popular_life_already_attention : R.drawable.popular_life_add_attention;
            // Store and icon are checked together, so the wait ends only when both the server's
            // follow and the row's drawable match what this tap should produce.
            TestBackend.idleUntil(() -> {
                synchronized (store) {
                    return store.follows.has(4, 3) == followed && icon == shadowOf(((ImageView) experts.getChildAt(row)
                            .findViewById(R.id.iv_popular_icon)).getDrawable()).getCreatedFromResId();
                }
            }, 5000);
        }
    }

    @Test
    public void anExpertsPageShowsTheirCounts() {
        Activity act = Robolectric.buildActivity(LifersInfoActivity.class, new Intent().putExtra("user_id", 2)).setup().get();
        TextView name = act.findViewById(R.id.tv_lifer_name);
        TestBackend.idleUntil(() -> name.getText().length() > 0, 5000);
        assertEquals("林达人", name.getText().toString());
        assertEquals("2", ((TextView) act.findViewById(R.id.tv_fans_num)).getText().toString());
    }

    @Test
    public void followsAndFansOfAUser() {
        assertEquals("林达人", nameAt(list(FollowsActivity.class, new Intent().putExtra("user_id", 1), R.id.lv_follows_list), 0));
        ListView fans = list(FansActivity.class, new Intent().putExtra("user_id", 1), R.id.lv_follows_list);
        // Either name is accepted, so the test does not depend on the order in which user 1's fans
        // come back.
        assertTrue(nameAt(fans, 0).equals("阿美") || nameAt(fans, 0).equals("大卫"));
    }
}
