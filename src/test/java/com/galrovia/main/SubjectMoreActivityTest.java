/*
 * Opens SubjectMoreActivity in the two modes its intent extras choose between. In one it gets a
 * group's id and name; in the other the hot-zone flag. In group mode the test clicks a subject
 * row, then builds TagArticleListActivity from the intent that row started, and then checks the
 * article detail intent it starts in turn. Rows are read with Shown.texts, which skips the header
 * because the header lacks the text view, and compared with Shown.inOrder, so rows from other
 * tests may stand between the expected ones.
 */
package com.galrovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The more-subjects list (a group's, or the hot areas) and the articles of one of its tags. */
@RunWith(RobolectricTestRunner.class)
public class SubjectMoreActivityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    private static ListView list(android.app.Activity activity) {
        // Both screens use a pull-to-refresh widget with the id pull_list_view; this returns its
        // inner ListView.
        return ((PullToRefreshListView) activity.findViewById(R.id.pull_list_view)).getRefreshableView();
    }

    @Test
    public void aGroupsSubjectsOpenTheirArticles() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectMoreActivity.class)
                .putExtra("extra_group_id", 2).putExtra("extra_group_name", "玩");
        SubjectMoreActivity activity = Robolectric.buildActivity(SubjectMoreActivity.class, intent).setup().get();
        ListView subjects = list(activity);
        TestBackend.idleUntil(() -> subjects.getAdapter() != null, 5000);
        // In group mode the name from the intent appears in subject_name. The hot-zone mode below
        // uses the title view instead.
        assertEquals("玩", ((TextView) activity.findViewById(R.id.subject_name)).getText().toString());
        List<String> shown = Shown.texts(subjects, R.id.name);
        assertTrue(shown.toString(), Shown.inOrder(shown, "咖啡馆", "书店"));
        // 火锅 is a subject outside group 2; it does appear in the hot-area list tested below.
        assertFalse(shown.contains("火锅"));

        // The row view is clicked rather than the list item, so the row's own click listener
        // starts the next screen. The 1 + accounts for the header that Shown.texts skipped.
        subjects.getAdapter().getView(1 + shown.indexOf("咖啡馆"), null, subjects).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TagArticleListActivity.class.getName(), opened.getComponent().getClassName());

        // The tag screen is built from the very intent the subject row started, so it gets that
        // row's extras.
        TagArticleListActivity tag = Robolectric.buildActivity(TagArticleListActivity.class, opened).setup().get();
        assertEquals("咖啡馆", ((TextView) tag.findViewById(R.id.title)).getText().toString());
        ListView articles = list(tag);
        TestBackend.idleUntil(() -> articles.getAdapter() != null, 5000);
        List<String> titles = Shown.texts(articles, R.id.title);
        assertTrue(titles.toString(), Shown.inOrder(titles, "海淀书屋里的下午", "三里屯的周末咖啡"));
        assertFalse(titles.contains("武康路咖啡漫步"));
        // The shadow's performItemClick takes a list position that counts the header.
        shadowOf(articles).performItemClick(1 + titles.indexOf("三里屯的周末咖啡"));
        opened = shadowOf(tag).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The detail screen is opened by URL. The coffee article's URL ends in its id, 1.
        assertTrue(opened.getStringExtra("url").endsWith("web/article/1"));
    }

    @Test
    public void theHotAreasListShowsTheCitysHotSubjects() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectMoreActivity.class)
                .putExtra("extra_is_hotzone_index", 1);
        SubjectMoreActivity activity = Robolectric.buildActivity(SubjectMoreActivity.class, intent).setup().get();
        ListView subjects = list(activity);
        TestBackend.idleUntil(() -> subjects.getAdapter() != null, 5000);
        assertEquals("更多商圈", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        List<String> shown = Shown.texts(subjects, R.id.name);
        assertTrue(shown.toString(), shown.contains("火锅") && !shown.contains("书店"));
    }
}
