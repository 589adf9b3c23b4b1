/*
 * Tests another user's page, the fans list it opens and the likers of an article, comparing each
 * screen with the backend's Store. On the page, follows.to(u) gives the shown fans count and
 * follows.of(u) the third count. The follow test first reads whether user 4 already follows user
 * 3, because other tests share the store. It then clicks the button twice, which returns the store
 * to its starting state. Pages are reopened to read counts fresh from the server.
 */
package com.galrovia.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.Store;
import unnamed.LoginManager;
import unnamed.UserInfo;

/** Another user's page, their fans list, an article's likers; following and the fans count. */
@RunWith(RobolectricTestRunner.class)
public class TAActivityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    private static TAActivity open(int userId) {
        // The name view stays empty until the user's answer arrives, so open() returns only after
        // the page has loaded.
        TAActivity a = Robolectric.buildActivity(TAActivity.class, new Intent().putExtra("user_id", userId)).setup().get();
        TextView name = a.findViewById(R.id.ta_user_name_textview);
        TestBackend.idleUntil(() -> name.getText().length() > 0, 5000);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int userOfNextPage(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TAActivity.class.getName(), next.getComponent().getClassName());
        // Also checks that the started page is a TAActivity. The result is 0 when the intent has
        // no user_id.
        return next.getIntExtra("user_id", 0);
    }

    private static String counts(Activity a) {
        // Joins shares, fans and follows with single spaces, the same shape as the expected string
        // built below.
        return text(a, R.id.ta_user_share_textview) + " " + text(a, R.id.ta_user_fans_count_textview) + " "
                + text(a, R.id.ta_user_focus_textview);
    }

    @Test
    public void followingAUserRaisesTheirFansCountAndUnfollowingLowersIt() {
        Store st = TestBackend.start().store();
        // Logs in with the token that acts as user 4, whose follow of user 3 the store is checked
        // for below.
        LoginManager.getInstance().saveLogin("test-token-4", false);
        int fans = st.follows.to(3).size();
        // The fans count is left as %d and filled in later. With 2 articles, 5 fans and 1 follow,
        // "2 %d 1" becomes "2 5 1" or, after a follow, "2 6 1".
        String others = st.articlesOf(3).size() + " %d " + st.follows.of(3).size();
        TAActivity a = open(3);
        assertEquals("阿美", text(a, R.id.ta_user_name_textview));
        assertEquals(String.format(others, fans), counts(a));
        boolean was = st.follows.has(4, 3);
        Button follow = a.findViewById(R.id.ta_user_focus_button);
        TestBackend.settle(1000); // the follow state's answer, which the button's label can't tell from its default
        // Waits for the label that matches the store's state: 已关注 when following, 关注TA when not.
        TestBackend.idleUntil(() -> follow.getText().equals(was ? "已关注" : "关注TA"), 5000);
        follow.performClick();
        TestBackend.idleUntil(() -> follow.getText().equals(was ? "关注TA" : "已关注"), 5000);
        assertEquals(!was, st.follows.has(4, 3));
        // A new page is opened so that the count comes from the server, not from the current
        // screen's own update.
        assertEquals(String.format(others, was ? fans - 1 : fans + 1), counts(open(3)));

        // The second click undoes the first, so later tests see the follow state they began with.
        follow.performClick();
        TestBackend.idleUntil(() -> follow.getText().equals(was ? "已关注" : "关注TA"), 5000);
        assertEquals(was, st.follows.has(4, 3));
        assertEquals(String.format(others, fans), counts(open(3)));
    }

    @Test
    public void theFansListOpensEachFansPage() {
        TAActivity a = open(1);
        a.findViewById(R.id.ta_fans_layout).performClick();
        TAFansOrFocusActivity fans = Robolectric.buildActivity(TAFansOrFocusActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("TA的粉丝", text(fans, R.id.ta_fans_title_textview));
        ListView list = ((PullToRefreshListView) fans.findViewById(
                R.id.person_information_common_list_pull_refresh_list_view)).getRefreshableView();
        TestBackend.idleUntil(() -> list.getAdapter() != null, 5000);
        // One header row plus one row per fan of user 1.
        assertEquals(1 + TestBackend.start().store().follows.to(1).size(), list.getCount());
        list.performItemClick(null, 1, 0);
        // Position 1 is the first row after the header, which should be the first fan in the
        // store's order.
        assertEquals((int) TestBackend.start().store().follows.to(1).get(0), userOfNextPage(fans));
    }

    @Test
    public void anArticlesLikersOpenTheirPages() {
        ArticleZanActivity a = Robolectric.buildActivity(ArticleZanActivity.class,
                new Intent().putExtra("article_id", 4)).setup().get();
        // The likers list is the fragment's root view and has no header, so positions start at 0.
        ListView list = (ListView) a.getSupportFragmentManager().findFragmentByTag("article_zan_fragment").getView();
        TestBackend.idleUntil(() -> list.getAdapter() != null, 5000);
        List<Integer> likers = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            likers.add(((UserInfo) list.getItemAtPosition(i)).userId);
        }
        // Both the likers and their order must match the store's list.
        assertEquals(TestBackend.start().store().likes.to(4), likers);
        list.performItemClick(null, 0, 0);
        assertEquals(((UserInfo) list.getItemAtPosition(0)).userId, userOfNextPage(a));
    }
}
