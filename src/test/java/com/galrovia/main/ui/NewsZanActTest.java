/*
 * Opens NewsZanAct with news_from 1 as user 1, waits for the comment rows and checks that the
 * last, oldest row is by 林达人 and that tapping it starts ArticleActivity for article 3.
 */
package com.galrovia.main.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.TestBackend;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The comments left on my articles, as the messages tab opens them; a comment opens its article. */
@RunWith(RobolectricTestRunner.class)
public class NewsZanActTest {
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @After
    public void logOut() {
        ALogin.out();
    }

    @Test
    public void theCommentsOnMyArticlesOpenTheirArticle() {
        // Logs in as user 1 before the activity is built, so its request fetches that user's
        // comments.
        ALogin.as(1, "test-token-1");
        NewsZanAct comments = Robolectric.buildActivity(NewsZanAct.class, new Intent().putExtra("news_from", 1)).setup().get();
        assertEquals("评论", ((TextView) comments.findViewById(R.id.tv_middle_title)).getText().toString());
        ListView list = ((PullToRefreshListView) comments.findViewById(R.id.list)).getRefreshableView();
        // The pull-to-refresh list wraps its rows in a HeaderViewListAdapter; the wrapped adapter
        // counts and builds only comment rows.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        TestBackend.idleUntil(() -> rows.getCount() > 0, 5000);
        int last = rows.getCount() - 1; // the seed's comment of 林达人 on my article 3, the oldest
        assertEquals("林达人", ((TextView) rows.getView(last, null, list).findViewById(R.id.tv_name)).getText().toString());
        // Clicks ll_zan_con on a freshly built row, so the listener must be set inside getView.
        rows.getView(last, null, list).findViewById(R.id.ll_zan_con).performClick();
        Intent toArticle = shadowOf(comments).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), toArticle.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing extra cannot pass as article 3.
        assertEquals(3, toArticle.getIntExtra("article_id", 0));
    }
}
