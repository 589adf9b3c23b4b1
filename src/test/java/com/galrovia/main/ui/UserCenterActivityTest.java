/*
 * Opens a user's page with a user_id extra and checks its name, follow button, tabs, fans link and
 * favourites filter. It also tests deleting one's own remark in a RemarkFragment hosted on its
 * own. open() builds the screen under the store lock and waits for the name to fill in. shows()
 * searches the whole window for a visible TextView with exact text, chip() finds such a TextView
 * whether shown or not, and places() reads the Section titles from the favourites fragment. undo()
 * logs out, removes user 4's follow of user 2 and drops every remark whose content starts with
 * 测试点评, which covers the remark the delete test adds.
 */
package com.galrovia.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.TestBackend;
import com.galrovia.main.customCom.PinnedBar;
import com.galrovia.main.pojo.Section;
import com.galrovia.main.frag.RemarkFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.Store;

/** A user's page as Helper.cmJumpUserCenter opens it (user_id), with its tabs (articles, remarks) and following. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {
    private final Store store = TestBackend.start().store();

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @After
    public void undo() {
        ALogin.out();
        synchronized (store) {
            store.follows.remove(4, 2);
            store.remarks.removeIf(x -> x.content.startsWith("测试点评"));
        }
    }

    private static UserCenterActivity open(int uid) {
        UserCenterActivity act;
        // Holding the store's lock during setup means backend work that takes the same lock runs
        // only after the screen is built.
        synchronized (TestBackend.start().store()) {
            act = Robolectric.buildActivity(UserCenterActivity.class, new Intent().putExtra("user_id", uid)).setup().get();
        }
        TextView name = act.findViewById(R.id.tv_uname);
        // A non-empty name is the sign that the user's data has arrived.
        TestBackend.idleUntil(() -> name.getText().length() > 0, 5000);
        return act;
    }

    @Test
    public void showsTheUserAndFollowsAndUnfollowsThem() {
        ALogin.as(4, "test-token-4");
        UserCenterActivity act = open(2);
        assertEquals("林达人", ((TextView) act.findViewById(R.id.tv_uname)).getText().toString());
        TextView follow = act.findViewById(R.id.tv_add_follow);
        TestBackend.settle(1000); // the screen asks for the user twice (create and first resume): both answers in
        act.findViewById(R.id.ll_add_follow).performClick();
        // The button text turning to 已关注 marks the follow as done, and the store is then checked
        // for the same follow.
        TestBackend.idleUntil(() -> follow.getText().toString().equals("已关注"), 5000);
        synchronized (store) {
            assertTrue(store.follows.has(4, 2));
        }
        act.findViewById(R.id.ll_add_follow).performClick();
        TestBackend.idleUntil(() -> follow.getText().toString().equals("关注"), 5000);
        synchronized (store) {
            assertFalse(store.follows.has(4, 2));
        }
    }

    @Test
    public void tabsListTheirRemarksAndArticles() {
        UserCenterActivity act = open(2);
        act.findViewById(R.id.cus_twcb2).performClick();
        // Each tab is checked by waiting for a text that should be visible once that tab is
        // selected.
        TestBackend.idleUntil(() -> shows(act, "羊肉新鲜。"), 5000);
        act.findViewById(R.id.cus_twcb3).performClick();
        TestBackend.idleUntil(() -> shows(act, "书店里的咖啡角，适合发呆一下午。"), 5000);
    }

    @Test
    public void followsAndFansOpenTheirLists() {
        UserCenterActivity act = open(2);
        act.findViewById(R.id.ll_fans).performClick();
        Intent fans = shadowOf(act).getNextStartedActivity();
        assertEquals(FansActivity.class.getName(), fans.getComponent().getClassName());
        // The fans intent must carry the id of the page's own user, 2.
        assertEquals(2, fans.getIntExtra("user_id", 0));
    }

    @Test
    public void oneDeletesOnesOwnRemark() {
        synchronized (store) {
            Store.Remark r = new Store.Remark();
            r.id = 901;
            r.section_id = 2;
            r.user_id = 4;
            r.type = 1;
            r.content = "测试点评：删除";
            store.remarks.add(r);
        }
        ALogin.as(4, "test-token-4");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // RemarkFragment.getItem(0) is hosted in a plain FragmentActivity, and commitNow attaches
        // it synchronously so its list can be found on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, RemarkFragment.getItem(0)).commitNow();
        ListView list = host.findViewById(R.id.list);
        TestBackend.idleUntil(() -> shows(host, "测试点评：删除"), 5000);
        // The row after the headers is taken as the remark to delete; the wait below confirms it
        // was id 901.
        View row = list.getChildAt(list.getHeaderViewsCount());
        row.findViewById(R.id.tv_show).performClick();
        row.findViewById(R.id.ll_goto_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.maintab_ok).performClick();
        TestBackend.idleUntil(() -> {
            synchronized (store) {
                // Matching on id 901 checks that the exact remark added above was removed on the
                // server.
                return store.remarks.stream().noneMatch(x -> x.id == 901);
            }
        }, 5000);
    }

    /** Whether a shown TextView of the screen holds the text. */
    static boolean shows(android.app.Activity act, String text) {
        return shows(act.getWindow().getDecorView(), text);
    }

    @Test
    public void allUndoesTheCategoryPickedInTheFavourites() {
        UserCenterActivity act = open(1);
        // User 1's favourites must include 三里屯咖啡 before any filtering.
        TestBackend.idleUntil(() -> places(act).contains("三里屯咖啡"), 5000);
        PinnedBar bar = act.findViewById(R.id.pinnedbar);
        bar.getmItemList().get(0).performClick();
        // The first bar item opens category chips in fl_child_frag; the wait lasts until 烤鸭 is
        // among them.
        TestBackend.idleUntil(() -> chip(act.findViewById(R.id.fl_child_frag), "烤鸭") != null, 5000);
        chip(act.findViewById(R.id.fl_child_frag), "烤鸭").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the list pulls itself to refresh
        TestBackend.idleUntil(() -> !places(act).contains("三里屯咖啡"), 5000);
        // The bar is reopened and tv_nearby_recommed picked, which this test treats as the all
        // option that brings 三里屯咖啡 back.
        bar.getmItemList().get(0).performClick();
        act.findViewById(R.id.tv_nearby_recommed).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestBackend.idleUntil(() -> places(act).contains("三里屯咖啡"), 5000);
    }

    /** The places the favourites list holds. */
    private static List<String> places(UserCenterActivity act) {
        // oneFragment must already have a view, which holds once open() has returned.
        ListView list = act.oneFragment.getView().findViewById(R.id.list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Only Section rows count, so headers and any non-place rows are skipped.
            if (list.getItemAtPosition(i) instanceof Section) {
                out.add(((Section) list.getItemAtPosition(i)).pTitle);
            }
        }
        return out;
    }

    private static View chip(View v, String text) {
        // Unlike shows(), there is no isShown check, so a label that is laid out but hidden can
        // still be found.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The loop condition tests for ViewGroup on each pass, so a leaf view ends the search
        // without a cast.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View found = chip(((android.view.ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean shows(View v, String text) {
        // isShown is true only when the view and all its ancestors are visible, so text inside a
        // hidden tab does not count.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
