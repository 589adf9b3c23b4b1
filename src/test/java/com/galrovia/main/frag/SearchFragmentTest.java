/*
 * Opens the search tab of CmMainAct against the backend and checks that its tag block, its area
 * grid and its search box each start the right screen. next() takes the next started activity,
 * asserts its class and returns it so the caller can read the extras. Each click is followed by
 * one next() call, so every check reads the intent that click started.
 */
package com.galrovia.main.frag;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.TestBackend;
import com.galrovia.main.ui.CmMainAct;
import com.galrovia.main.ui.CmMainActTest;
import com.galrovia.main.ui.SearchActivity;
import com.galrovia.main.ui.TagActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The search tab shows the city's special tags and its areas, each opening its tag, and opens the search. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @After
    public void close() {
        CmMainActTest.close();
    }

    private static Intent next(CmMainAct main, Class<?> screen) {
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void theCitysTagsAndAreasOpenTheirTagAndTheBoxOpensTheSearch() {
        CmMainAct main = CmMainActTest.start(new Intent());
        main.findViewById(R.id.rl_tab2).performClick();
        // The tab fills the block after the backend answers, so this waits until it exists and is
        // shown.
        TestBackend.idleUntil(() -> main.findViewById(R.id.ll_total_container) != null
                && main.findViewById(R.id.ll_total_container).isShown(), 5000);
        ViewGroup tags = (ViewGroup) main.findViewById(R.id.ll_total_container); // few tags: one block
        ArrayList<View> hotpot = new ArrayList<>();
        // Finds views by their displayed text; the first with 火锅 must start TagActivity with tagId
        // 201.
        tags.findViewsWithText(hotpot, "火锅", View.FIND_VIEWS_WITH_TEXT);
        hotpot.get(0).performClick();
        assertEquals(201, next(main, TagActivity.class).getIntExtra("tagId", 0));

        main.findViewById(R.id.tv_find_colonial_zone).performClick(); // 商圈
        GridView areas = (GridView) main.findViewById(R.id.gv_find_zone);
        // The grid must load three areas, and the first, 朝阳区, must open tag 101.
        TestBackend.idleUntil(() -> areas.getAdapter().getCount() == 3, 5000);
        assertEquals("朝阳区", ((TextView) areas.getAdapter().getView(0, null, areas).findViewById(R.id.tv_area_name)).getText());
        areas.performItemClick(null, 0, 0);
        assertEquals(101, next(main, TagActivity.class).getIntExtra("tagId", 0));

        // The search box only has to start SearchActivity; no extras are checked.
        main.findViewById(R.id.rl_find_search).performClick();
        next(main, SearchActivity.class);
    }
}
