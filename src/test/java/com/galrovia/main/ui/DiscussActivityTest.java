/*
 * Tests open an article's comment list for a discuss flag, article 3 unless given. They drive it
 * through its input box and its long-click dialog against the test backend. open waits until the
 * list adapter has at least one row. send types text into the focused input and presses Enter,
 * which is how a comment is submitted. After each test the user is logged out, and every comment
 * whose content starts with the test prefix is removed under the store lock, so tests that count
 * rows start again from the seeded comments.
 */
package com.galrovia.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.galrovia.main.R;
import com.galrovia.main.TestBackend;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

/** The comments of an article as its page opens them (article_id, discuss_flag): write one, delete one's own. */
@RunWith(RobolectricTestRunner.class)
public class DiscussActivityTest {
    private final Store store = TestBackend.start().store();

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @After
    public void undo() {
        ALogin.out();
        synchronized (store) {
            // Removing by prefix keeps the seeded comments while dropping any comment the tests
            // wrote.
            store.comments.removeIf(c -> c.content.startsWith("测试评论"));
        }
    }

    private static DiscussActivity open(int flag) {
        return open(3, flag);
    }

    private static DiscussActivity open(int articleId, int flag) {
        DiscussActivity act = Robolectric.buildActivity(DiscussActivity.class,
                new Intent().putExtra("article_id", articleId).putExtra("discuss_flag", flag)).setup().get();
        ListView list = act.findViewById(R.id.list);
        TestBackend.idleUntil(() -> list.getAdapter().getCount() > 0, 5000);
        return act;
    }

    private static void send(DiscussActivity act, String text) {
        EditText input = act.findViewById(R.id.et_input);
        // The input is clicked and made the activity's current focus before the text and the Enter
        // key reach it, as when a user types into it.
        input.performClick();
        shadowOf(act).setCurrentFocus(input);
        input.setText(text);
        // Only an ACTION_DOWN event for Enter is dispatched; that alone must submit the comment.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void aCommentIsAddedAndListed() {
        ALogin.as(4, "test-token-4");
        DiscussActivity act = open(0);
        ListView list = act.findViewById(R.id.list);
        send(act, "测试评论：一起去");
        // Waiting for exactly two rows expects one seeded row before the new comment.
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 2, 5000);
        synchronized (store) {
            // The stored comment belongs to user 4 and article 3, and reply_to_id 0 marks it as
            // not being a reply.
            Store.Comment c = store.comments.stream().filter(x -> x.content.equals("测试评论：一起去")).findFirst().get();
            assertEquals(4, c.user_id);
            assertEquals(3, c.article_id);
            assertEquals(0, c.reply_to_id);
        }
    }

    @Test
    public void oneDeletesOnesOwnComment() {
        ALogin.as(4, "test-token-4");
        DiscussActivity act = open(1);
        ListView list = act.findViewById(R.id.list);
        send(act, "测试评论：删掉");
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 2, 5000);
        // The long-click listener is called directly for row 0, where the new comment is expected,
        // and the dialog's delete entry is clicked; one row left and no test comment in the store
        // show the server deleted it.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_square_delete).performClick();
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 1, 5000);
        synchronized (store) {
            assertFalse(store.comments.stream().anyMatch(c -> c.content.startsWith("测试评论")));
        }
    }

    @Test
    public void reportingACommentNamesTheComment() {
        // Logged out on article 1 with flag 1, the report entry starts an activity with reportType
        // 3 and reportId 2, the id of the comment in row 0.
        DiscussActivity act = open(1, 1);
        ListView list = act.findViewById(R.id.list);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_square_report).performClick();
        Intent report = shadowOf(act).getNextStartedActivity();
        assertEquals(3, report.getIntExtra("reportType", 0));
        assertEquals(2, report.getIntExtra("reportId", 0));
    }

    @Test
    public void commentingLoggedOutAsksToLogIn() {
        // Logged out, sending shows the login dialog and the store gains no comment with the test
        // prefix.
        DiscussActivity act = open(1);
        send(act, "测试评论：未登录");
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ll_wx_btn));
        synchronized (store) {
            assertTrue(store.comments.stream().noneMatch(c -> c.content.startsWith("测试评论")));
        }
    }
}
