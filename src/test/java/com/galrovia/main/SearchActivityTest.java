/*
 * Exercises SearchActivity under Robolectric against the backend server that TestBackend shares
 * across the whole JVM. The helpers open the screen, type into its field and let answers arrive,
 * press Enter, wait until a result tab's list has an adapter, and read the first text line of each
 * data row. The tests cover tips while typing, the food and event tabs, opening an article, the
 * empty-result text, hot words, history in a later screen, and a second keyword. Lists can hold
 * other tests' articles, so most checks use contains rather than equality.
 */
package com.galrovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ArticleDetailBean;
import unnamed.DataStore;

/** Search with hot words, tips while typing, results in the food and event tabs; its history. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @BeforeClass
    public static void backend() {
        // TestBackend.start starts the server only once and sets the backend URL property, so it
        // must run before any activity sends a request.
        TestBackend.start();
    }

    private static SearchActivity open() {
        // setup() takes the activity through create, start and resume, so its views exist and its
        // first requests are already sent.
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    private static void type(SearchActivity a, String text) {
        ((EditText) a.findViewById(R.id.searchtext)).setText(text);
        // The edit fires the field's text watchers. The 200 ms of looper idling lets their
        // requests return and the posted work run.
        TestBackend.settle(200);
    }

    private static void enter(SearchActivity a) {
        // Only the key-down event is sent. The tests rely on that event alone to start the search.
        a.findViewById(R.id.searchtext).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static ListView results(SearchActivity a, int id) {
        // A tab's list can be missing until its page is built, so the wait checks for the view
        // before its adapter. idleUntil raises the 5000 ms to at least 15 s.
        TestBackend.idleUntil(() -> a.findViewById(id) != null
                && ((PullToRefreshListView) a.findViewById(id)).getRefreshableView().getAdapter() != null, 5000);
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /** The first lines of the list's rows (other tests' articles may stand among them). */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // getCount and the wrapping adapter both count header rows, so starting at the header
        // count skips headers and keeps i as the wrapper's own position.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            // With no view to reuse, the adapter inflates a fresh row for each position.
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        }
        return out;
    }

    @Test
    public void typingShowsTipsAndEnterShowsFoodAndEventsThatOpenTheirPages() {
        SearchActivity a = open();
        type(a, "咖");
        // Two edits, as when typing character by character. The tips checked are those for the
        // full word.
        type(a, "咖啡");
        ListView tips = a.findViewById(R.id.searching_tip_listview);
        TestBackend.idleUntil(() -> tips.getAdapter() != null, 5000);
        assertTrue(rows(tips).containsAll(List.of("咖啡馆", "三里屯的周末咖啡", "三里屯咖啡")));

        enter(a);
        ListView food = results(a, R.id.search_food_list_pull_refresh_list_view);
        assertTrue(rows(food).containsAll(List.of("海淀书屋里的下午", "三里屯的周末咖啡")));
        assertFalse(rows(food).contains("胡同里的火锅"));
        // The events tab is compared exactly, so this keyword matches only this one event.
        assertEquals(List.of("周末市集逛吃"), rows(results(a, R.id.search_activity_list_pull_refresh_list_view)));

        // Item positions count the list's one header row, which rows() leaves out, hence the added
        // 1.
        food.performItemClick(null, 1 + rows(food).indexOf("三里屯的周末咖啡"), 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
        // The screen passes the clicked article through DataStore under "detailBean" rather than
        // in the intent. In the seed data, id 1 is this coffee article.
        assertEquals(1, ((ArticleDetailBean) DataStore.getInstance().get("detailBean")).getArticleId());
    }

    @Test
    public void aKeywordThatFindsNothingShowsTheRetryText() {
        SearchActivity a = open();
        type(a, "没有这种东西");
        enter(a);
        // idleUntil throws when time runs out, so this wait is itself the test's assertion.
        TestBackend.idleUntil(() -> a.findViewById(R.id.search_result_food_no_data_textview) != null
                && a.findViewById(R.id.search_result_food_no_data_textview).getVisibility() == View.VISIBLE, 5000);
    }

    @Test
    public void aHotWordSearchesAndStaysInTheHistoryOfTheNextSearch() {
        SearchActivity a = open();
        FlowLayout hot = a.findViewById(R.id.hot_tag_layout);
        TestBackend.idleUntil(() -> hot.getChildCount() > 0, 5000);
        for (int i = 0; i < hot.getChildCount(); i++) {
            // There is no break: every chip whose text is 火锅 gets clicked.
            if (((TextView) hot.getChildAt(i)).getText().toString().equals("火锅")) {
                hot.getChildAt(i).performClick();
            }
        }
        assertTrue(rows(results(a, R.id.search_food_list_pull_refresh_list_view)).contains("胡同里的火锅"));

        // A new activity instance reads back the history that the first search saved.
        SearchActivity again = open();
        ListView history = again.findViewById(R.id.search_history_listview);
        TestBackend.idleUntil(() -> history.getAdapter() != null, 5000);
        assertEquals(List.of("火锅"), rows(history));
        // The history list has no header, so position 0 is its first word.
        history.performItemClick(null, 0, 0);
        assertTrue(rows(results(again, R.id.search_food_list_pull_refresh_list_view)).contains("胡同里的火锅"));
    }

    @Test
    public void aSecondKeywordReplacesTheResults() {
        SearchActivity a = open();
        type(a, "火锅");
        enter(a);
        assertTrue(rows(results(a, R.id.search_food_list_pull_refresh_list_view)).contains("胡同里的火锅"));
        type(a, "烤鸭");
        enter(a);
        TestBackend.settle(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the tabs search 50 ms after a new keyword
        // results() is called again on each poll, so the check reads the list as it is at that
        // moment.
        TestBackend.idleUntil(() -> rows(results(a, R.id.search_food_list_pull_refresh_list_view)).contains("烤鸭初体验"), 5000);
        // The old keyword's article is gone, so the second search replaces the rows instead of
        // adding to them.
        assertFalse(rows(results(a, R.id.search_food_list_pull_refresh_list_view)).contains("胡同里的火锅"));
    }
}
