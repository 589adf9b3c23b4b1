/*
 * Checks the Subjects tab, whose two child pages are a subject list and a theme list. The test
 * starts the home screen, switches tab, waits for both adapters and then clicks rows by adapter
 * position, checking each started intent. It also checks that the subject list fills again after
 * its view is rebuilt, and that a subject page removed before its answer arrives does not crash.
 */
package com.galrovia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.galrovia.main.ActivityTopicActivity;
import com.galrovia.main.HomeActivity;
import com.galrovia.main.HomeActivityTest;
import com.galrovia.main.R;
import com.galrovia.main.Shown;
import com.galrovia.main.SubjectMoreActivity;
import com.galrovia.main.TagArticleListActivity;
import com.galrovia.main.TestBackend;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The Subjects tab: subjects open their topic; themes open their articles, the last row more areas. */
@RunWith(RobolectricTestRunner.class)
public class SubjectFragmentTest {

    @BeforeClass
    public static void backend() {
        // Starts the backend once for both tests.
        TestBackend.start();
    }

    /**
     * The page's view must already exist; getView returns null once the view is gone.
     */
    private static ListView list(Fragment page) {
        return ((PullToRefreshListView) page.getView().findViewById(R.id.pull_list_view)).getRefreshableView();
    }

    @Test
    public void subjectsAndThemesOpenTheirPages() {
        HomeActivity activity = HomeActivityTest.start();
        activity.findViewById(R.id.subject_tab).performClick();
        TestBackend.settle(50);
        // The tab's own fragment manager holds the two pages: subjects at index 0 and themes at
        // index 1.
        Fragment tab = activity.getSupportFragmentManager().findFragmentById(R.id.cotent_layout);
        List<Fragment> pages = tab.getChildFragmentManager().getFragments();
        ListView subjects = list(pages.get(0)), themes = list(pages.get(1));
        // Both lists are filled by later answers, so the test waits until each one has an adapter.
        TestBackend.idleUntil(() -> subjects.getAdapter() != null && themes.getAdapter() != null, 5000);

        // The adapter has one row more than the store has groups, so position 1 is the first
        // group.
        assertEquals(TestBackend.start().store().groups.size(), subjects.getAdapter().getCount() - 1);
        subjects.getAdapter().getView(1, null, subjects).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityTopicActivity.class.getName(), opened.getComponent().getClassName());
        // Position 1 opens group 1, "吃".
        assertEquals(1, opened.getIntExtra("data_id", 0));
        assertEquals("吃", opened.getStringExtra("topic_title"));

        List<String> shown = Shown.texts(themes, R.id.name);
        assertTrue(shown.toString(), Shown.inOrder(shown, "火锅", "烤鸭", "咖啡馆", "更多商圈"));
        // The shown texts start at adapter position 1, so shown index i is position i + 1.
        themes.getAdapter().getView(1 + shown.indexOf("咖啡馆"), null, themes).performClick();
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TagArticleListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(203, opened.getIntExtra("extra_tag_id", 0));

        // "更多商圈" is the last shown text, at index size - 1, which is adapter position size.
        themes.getAdapter().getView(shown.size(), null, themes).performClick();
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubjectMoreActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("extra_is_hotzone_index", 0));

        // The count is kept so it can be compared once the page has made a new view.
        int shownBefore = subjects.getAdapter().getCount();
        tab.getChildFragmentManager().beginTransaction().detach(pages.get(0)).commitNow(); // its view is thrown away
        tab.getChildFragmentManager().beginTransaction().attach(pages.get(0)).commitNow();
        ListView again = list(pages.get(0));
        // The rebuilt list must end up with as many rows as before.
        TestBackend.settle(300);
        assertEquals(shownBefore, again.getAdapter().getCount());
    }

    @Test
    public void aSubjectListLeftBeforeItsAnswerDoesNotCrash() {
        // A bare FragmentActivity hosts the page on its own.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SubSubjectFragment page = new SubSubjectFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The page is removed at once, before its request can be answered.
        host.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        TestBackend.settle(500);
        // After the wait the page has no activity, and the late answer did not throw.
        assertNull(page.getActivity());
    }
}
