/*
 * Checks the messages tab of CmMainAct against the backend store: the unread counts for message
 * types 4, 3 and 5, opening a message to its place and marking it read, clearing the like count,
 * and deleting a message in manage mode. The test takes a snapshot of user 1's unread messages
 * before the UI runs. The clicks change shared backend data, so unreadAgain() uses that snapshot
 * and the deleted message to put the store back after each test.
 */
package com.galrovia.main.frag;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.TestBackend;
import com.galrovia.main.retbean.NoticeBean;
import com.galrovia.main.ui.ArticleEditActivityTest;
import com.galrovia.main.ui.CmMainAct;
import com.galrovia.main.ui.CmMainActTest;
import com.galrovia.main.ui.DetailActivity;
import com.galrovia.main.ui.NewsZanAct;
import com.galrovia.main.utils.App;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.Store;

/** My messages, on a tab opened before the login, with the unread counts of likes, comments and new fans; a message opens its target and is read, and one is deleted. */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {
    private static final Store store = TestBackend.start().store();
    /**
     * The snapshot that both the expected counts and the cleanup read.
     */
    private List<Store.Message> unread;
    /**
     * Kept so the cleanup can add message 1 back if the delete went through.
     */
    private Store.Message deleted;

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @After
    public void unreadAgain() {
        CmMainActTest.close();
        synchronized (store) {
            unread.forEach(m -> m.read = 0);
            // Re-adds only when message 1 is missing, so a run that failed before the delete does
            // not add it twice.
            if (deleted != null && store.message(1) == null) {
                store.messages.add(deleted);
            }
        }
        App.getConfig().clear();
    }

    /**
     * Returns the adapter position of the notice with messageId, skipping rows that are not a
     * NoticeItem, such as headers, so the result can go straight to performItemClick; with no
     * match, getItem runs past the end and throws.
     */
    private static int row(ListView list, int messageId) {
        int row = 0;
        while (!(list.getAdapter().getItem(row) instanceof NoticeBean.Body.NoticeItem)
                || ((NoticeBean.Body.NoticeItem) list.getAdapter().getItem(row)).pMessageId != messageId) {
            row++;
        }
        return row;
    }

    /**
     * The snapshot keeps its messages after they are marked read, so these are the counts from
     * before the test.
     */
    private int unread(int type) {
        synchronized (store) {
            return Store.all(unread, m -> m.type == type).size();
        }
    }

    @Test
    public void myMessagesShowTheUnreadCountsAndOpenTheirTarget() {
        synchronized (store) {
            unread = Store.all(store.messages, m -> m.to_user == 1 && m.read == 0);
        }
        CmMainAct main = CmMainActTest.start(new Intent());
        main.findViewById(R.id.rl_tab3).performClick(); // the tab opens before the login
        // Logged out, the tab shows its empty notice; after the login and back(), the counts are
        // awaited for user 1.
        TestBackend.idleUntil(() -> main.findViewById(R.id.ll_no_notice) != null && main.findViewById(R.id.ll_no_notice).isShown(), 5000);
        ArticleEditActivityTest.login(1, "test-token-1");
        CmMainActTest.back();
        TestBackend.idleUntil(() -> main.findViewById(R.id.tv_zan_rednum) != null && main.findViewById(R.id.tv_zan_rednum).isShown(), 5000);
        TextView likes = (TextView) main.findViewById(R.id.tv_zan_rednum);
        // The like label tv_zan_rednum must show the number of type 4 messages, while the comment
        // and fans labels show types 3 and 5.
        assertEquals(String.valueOf(unread(4)), likes.getText().toString());
        assertEquals(String.valueOf(unread(3)), ((TextView) main.findViewById(R.id.tv_comment_rednum)).getText().toString());
        assertEquals(String.valueOf(unread(5)), ((TextView) main.findViewById(R.id.tv_fans_rednum)).getText().toString());

        ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv_notice)).getRefreshableView();
        int row = row(list, 2);
        list.performItemClick(null, row, row); // 新店推荐: a place
        Intent toPlace = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), toPlace.getComponent().getClassName());
        assertEquals(3, toPlace.getIntExtra("section_id", 0));
        // Opening the message must also mark message 2 as read on the backend.
        TestBackend.idleUntil(() -> store.message(2).read == 1, 5000);

        // Opening the likes must start the next screen with news_from 0, hide the like count at
        // once, and mark every unread type 4 message of user 1 as read on the backend.
        main.findViewById(R.id.rl_notice_laud).performClick();
        assertEquals(0, shadowOf(main).getNextStartedActivity().getIntExtra("news_from", -1));
        assertEquals(View.GONE, likes.getVisibility());
        TestBackend.idleUntil(() -> Store.all(store.messages, m -> m.to_user == 1 && m.type == 4 && m.read == 0).isEmpty(), 5000);

        main.getSupportFragmentManager().findFragmentByTag("TAG3").getView().findViewById(R.id.title_bar_right_menu)
                .performClick(); // manage mode
        // Saved before the delete so unreadAgain can restore it.
        deleted = store.message(1);
        row = row(list, 1);
        // The delete icon clicked is on a row view freshly built by the adapter, not on the row on
        // screen.
        list.getAdapter().getView(row, null, list).findViewById(R.id.iv_delete).performClick();
        TestBackend.idleUntil(() -> store.message(1) == null, 5000);
    }
}
