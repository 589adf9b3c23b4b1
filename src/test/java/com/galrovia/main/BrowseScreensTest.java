/*
 * Opens four browse screens with the extras and DataStore values that their callers use, then
 * waits for each list to fill and checks the titles and their order through Shown. The topic and
 * explore screens share the same list view id, so topicList serves both. After each test, the
 * location that Shown keeps is forgotten.
 */
package com.galrovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import unnamed.DataStore;

/** A topic, the explore list, the event list and an ad page, as their callers open them. */
@RunWith(RobolectricTestRunner.class)
public class BrowseScreensTest {

    @BeforeClass
    public static void backend() {
        // Starts the backend once for all the tests in this class.
        TestBackend.start();
    }

    private static ListView topicList(android.app.Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.activity_topic_list_pull_refresh_list_view))
                .getRefreshableView();
    }

    @After
    public void unlocate() {
        // Shown keeps a location between calls, so it is forgotten after each test.
        Shown.forgetLocation();
    }

    @Test
    public void aSubjectOpensItsTopicWithTheCitysArticles() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityTopicActivity.class)
                .putExtra("data_id", 1).putExtra("topic_title", "吃");
        ActivityTopicActivity activity = Robolectric.buildActivity(ActivityTopicActivity.class, intent).setup().get();
        // The title comes from the "topic_title" extra and is shown before any answer arrives.
        assertEquals("吃", ((TextView) activity.findViewById(R.id.activity_topic_title_textview)).getText().toString());
        ListView list = topicList(activity);
        TestBackend.idleUntil(() -> list.getAdapter() != null, 5000);
        List<String> shown = Shown.texts(list, R.id.title);
        // The first row shows the topic's own title, "吃".
        assertEquals("吃", shown.get(0));
        assertTrue(shown.toString(), Shown.inOrder(shown, "烤鸭初体验", "胡同里的火锅"));
        // "三里屯的周末咖啡" does not appear in this topic's list.
        assertFalse(shown.contains("三里屯的周末咖啡"));
        // The first row counts every row after it: with 3 rows, it reads "2篇推荐".
        assertEquals((shown.size() - 1) + "篇推荐", Shown.texts(list, R.id.subtitle).get(0));
    }

    @Test
    public void exploreShowsTheTopicTheHomeListNamed() {
        // The topic id is read from DataStore under "data_id", not from the intent.
        DataStore.getInstance().put("data_id", 2);
        ExploreActivity activity = Robolectric.buildActivity(ExploreActivity.class).setup().get();
        ListView list = topicList(activity);
        TestBackend.idleUntil(() -> list.getAdapter() != null, 5000);
        List<String> shown = Shown.texts(list, R.id.title);
        // Topic 2's first row shows its title, "玩".
        assertEquals("玩", shown.get(0));
        assertTrue(shown.toString(), Shown.inOrder(shown, "海淀书屋里的下午", "三里屯的周末咖啡"));
    }

    @Test
    public void theEventListShowsEventsNearestFirst() {
        ActivityActivity activity = Robolectric.buildActivity(ActivityActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.activity_listview);
        TestBackend.idleUntil(() -> list.getAdapter() != null, 5000);
        List<String> shown = Shown.texts(list, R.id.title);
        // "三里屯的周末咖啡" is listed before "周末市集逛吃".
        assertTrue(shown.toString(), Shown.inOrder(shown, "三里屯的周末咖啡", "周末市集逛吃"));
    }

    @Test
    public void anAdOpensItsPageUnderItsTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdDetailActivity.class)
                .putExtra("url", "http://www.service.example/ad/1").putExtra("adTitle", "周末下午茶");
        AdDetailActivity activity = Robolectric.buildActivity(AdDetailActivity.class, intent).setup().get();
        // The title comes from the "adTitle" extra.
        assertEquals("周末下午茶", ((TextView) activity.findViewById(R.id.ad_title_textview)).getText().toString());
        // The web view loads the "url" extra unchanged.
        assertEquals("http://www.service.example/ad/1",
                shadowOf((WebView) activity.findViewById(R.id.activity_detail_webView)).getLastLoadedUrl());
    }
}
