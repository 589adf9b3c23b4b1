/*
 * Checks the profile screen opened with a string profile_id: the name, introduction and favourites
 * count it shows, then the favourites and remarks lists its two buttons start. Robolectric records
 * started activities rather than launching them. Each recorded intent is therefore taken from the
 * shadow and used to build the next screen directly. Before each list is read, the main looper
 * runs 600 ms of queued work and the backend is given a second to answer.
 */
package com.galrovia.main.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.Shown;
import com.galrovia.main.TestBackend;
import com.galrovia.main.utils.App;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/** Another user's page (the old one), opening their favourites and their remarks. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Test
    public void showsTheUserAndOpensTheirFavouritesAndRemarks() {
        App.setCurrentCity("beijing");
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("profile_id", "2")).setup().get();
        TextView name = p.findViewById(R.id.tv_profile_name);
        TestBackend.idleUntil(() -> name.getText().length() > 0, 5000);
        assertEquals("林达人", name.getText().toString());
        assertEquals("十年咖啡馆探店", ((TextView) p.findViewById(R.id.tv_profile_introduce)).getText().toString());
        assertEquals("收藏 1", ((TextView) p.findViewById(R.id.tv_collect_btn)).getText().toString());

        p.findViewById(R.id.ll_collect_btn).performClick();
        Intent toCollect = shadowOf(p).getNextStartedActivity();
        CollectListActivity c = Robolectric.buildActivity(CollectListActivity.class, toCollect).setup().get();
        // Runs main-thread work posted with delays up to 600 ms, then lets the backend's answers
        // arrive, before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestBackend.settle(1000);
        ListView collected = ((PullToRefreshListView) c.findViewById(R.id.list)).getRefreshableView();
        assertEquals(Arrays.asList("三里屯咖啡"), Shown.texts(collected, R.id.tv_rec_title));

        p.findViewById(R.id.ll_goto_btn).performClick();
        // getNextStartedActivity removes the intent it returns, so the favourites intent was used
        // up above and this one belongs to the remarks button.
        GotoListActivity g = Robolectric.buildActivity(GotoListActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestBackend.settle(1000);
        ListView remarks = ((PullToRefreshListView) g.findViewById(R.id.list)).getRefreshableView();
        assertEquals(Arrays.asList("羊肉新鲜。"), Shown.texts(remarks, R.id.tv_item1));
        // tv_goto must show the count of the one remark listed.
        assertEquals("1", ((TextView) g.findViewById(R.id.tv_goto)).getText().toString());
    }
}
