/*
 * Drives ArticleActivity under Robolectric against TestBackend and checks what the screen shows
 * and what the backend's Store records after each tap. Every test opens the screen through open(),
 * which waits until either the bottom bar or the not-found panel becomes visible, so assertions
 * run only after the article request is answered. Tests that need a user log in with ALogin.as.
 * undo() logs out and removes the like and follow rows that user 4 may have added, so the tests do
 * not depend on the order they run in.
 */
package com.galrovia.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.TestBackend;
import com.galrovia.main.utils.App;
import com.galrovia.main.wxapi.WXEntryActivity;
import com.google.gson.JsonParser;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** An article as its lists open it (article_id): read, like, follow its author, share, delete one's own. */
@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {
    /**
     * The Store the tests seed and inspect, taken from TestBackend.start() each time a test
     * instance is created.
     */
    private final Store store = TestBackend.start().store();

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @After
    public void undo() {
        // Lets pending frames draw and then clears the user, before the store rows are reset.
        ALogin.out();
        synchronized (store) {
            // These are the rows added by the like test (user 4, article 3) and the follow test
            // (user 4, author 2); they are removed after every test, whether or not that test
            // added them.
            store.likes.remove(4, 3);
            store.follows.remove(4, 2);
        }
    }

    static ArticleActivity open(int articleId) {
        // setup() takes the activity through create, start and resume, with the id in the
        // "article_id" extra as the article lists send it.
        ArticleActivity act = Robolectric.buildActivity(ArticleActivity.class, new Intent().putExtra("article_id", articleId))
                .setup().get();
        View bottom = act.findViewById(R.id.ll_article_bottom);
        View gone = act.findViewById(R.id.ll_recommend_nodata);
        // The bottom bar shows for a found article and the no-data panel shows for a missing one,
        // so either one means the answer has arrived; the wait gives up after 5000 ms.
        TestBackend.idleUntil(() -> bottom.getVisibility() == View.VISIBLE || gone.getVisibility() == View.VISIBLE, 5000);
        return act;
    }

    @Test
    public void showsTheArticleItsAuthorAndComments() {
        ArticleActivity act = open(1);
        assertEquals("林达人", ((TextView) act.findViewById(R.id.tv_name)).getText().toString());
        ListView content = act.findViewById(R.id.cnsl_article_content);
        // Row 0 of the content list holds the article's first text block.
        assertTrue(((TextView) content.getChildAt(0).findViewById(R.id.tv_review_text)).getText().toString().startsWith("周末的三里屯咖啡"));
        assertEquals(2, ((ListView) act.findViewById(R.id.cnsl_article_discuss)).getAdapter().getCount());
    }

    @Test
    public void likingAndUnlikingChangeTheServersLikes() {
        ALogin.as(4, "test-token-4");
        TextView under = open(2).findViewById(R.id.tv_zan); // another article's screen below
        String unchanged = under.getText().toString();
        ArticleActivity act = open(3);
        TextView zan = act.findViewById(R.id.tv_zan);
        act.findViewById(R.id.ll_zan).performClick();
        // The store is checked only after the label reads "已赞", which means the like request has
        // come back.
        TestBackend.idleUntil(() -> zan.getText().toString().equals("已赞"), 5000);
        synchronized (store) {
            assertTrue(store.likes.has(4, 3));
        }
        assertEquals(unchanged, under.getText().toString());
        // A second click takes the like away: the label goes back to "赞" and the store row is
        // gone.
        act.findViewById(R.id.ll_zan).performClick();
        TestBackend.idleUntil(() -> zan.getText().toString().equals("赞"), 5000);
        synchronized (store) {
            assertFalse(store.likes.has(4, 3));
        }
    }

    @Test
    public void followingTheAuthor() {
        ALogin.as(4, "test-token-4");
        ArticleActivity act = open(2);
        TextView follow = act.findViewById(R.id.iv_concourse_authinfo);
        // User 4 does not follow author 2 at the start, because undo() removes that row after each
        // test.
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        TestBackend.idleUntil(() -> follow.getText().toString().equals("已关注"), 5000);
        synchronized (store) {
            assertTrue(store.follows.has(4, 2));
        }
    }

    @Test
    public void likingLoggedOutAsksToLogIn() {
        ArticleActivity act = open(3);
        act.findViewById(R.id.ll_zan).performClick();
        // Logged out, the click opens the login dialog (it has the WeChat button) and the store
        // gets no like from user 4.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ll_wx_btn));
        synchronized (store) {
            assertFalse(store.likes.has(4, 3));
        }
    }

    private static void share(BaseActivity page, int channel) {
        // The title bar's right menu opens the share dialog; channel is the id of the button to
        // press in it.
        page.findViewById(R.id.title_bar_right_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(channel).performClick();
    }

    @Test
    public void sharingAPlaceToWeChatAndAnArticleToWeiboCountsTheShares() {
        ALogin.as(4, "test-token-4");
        int placeShares = store.section(1).share_count;
        int articleShares = store.article(1).share_count;
        DetailActivity place = DetailActivityTest.open(1);
        share(place, R.id.tv_share_wx);
        // The WeChat share ends by starting an activity; the test waits for that intent before
        // using it.
        TestBackend.idleUntil(() -> shadowOf(place).peekNextStartedActivity() != null, 5000);
        // The started intent is given to WXEntryActivity as WeChat's return, and the test then
        // expects the success toast.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(place).getNextStartedActivity()).setup();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // WXAPIFactory.sent is the last WeChat request: it carries the place name as its title and
        // is sent to a chat session.
        assertEquals("老北京烤鸭", WXAPIFactory.sent.message.title);
        assertEquals(SendMessageToWX.Req.WXSceneSession, WXAPIFactory.sent.scene);
        App.unregistUsrStateListener(place); // as when the page is closed: it no longer hears of later logins
        share(open(1), R.id.tv_share_wb);
        // The place counts its WeChat share and the article counts its Weibo share.
        TestBackend.idleUntil(() -> store.section(1).share_count == placeShares + 1
                && store.article(1).share_count == articleShares + 1, 5000);
        assertTrue(WeiboShareSDK.sent.multiMessage.textObject.text.startsWith("林达人"));
    }

    @Test
    public void theAuthorDeletesTheArticle() {
        synchronized (store) {
            // Article 901 is written by user 4, the user who logs in below, so the delete action
            // is the author's own.
            Store.Article a = new Store.Article();
            a.id = 901;
            a.user_id = 4;
            a.city_id = 11;
            a.content = JsonParser.parseString("[{\"ch\":\"要删除的推荐\"}]").getAsJsonArray();
            store.articles.add(a);
        }
        ALogin.as(4, "test-token-4");
        ArticleActivity act = open(901);
        act.findViewById(R.id.tv_delete_article).performClick();
        // The screen finishes only after the confirmed delete has been handled.
        ShadowDialog.getLatestDialog().findViewById(R.id.maintab_ok).performClick();
        TestBackend.idleUntil(act::isFinishing, 5000);
        synchronized (store) {
            assertFalse(store.articles.stream().anyMatch(a -> a.id == 901));
        }
    }

    @Test
    public void aDeletedArticleShowsItIsGone() {
        // Article 999 is not in the store, so the screen shows the no-data panel instead of an
        // article.
        ArticleActivity act = open(999);
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_recommend_nodata).getVisibility());
    }

    @Test
    public void commentAndReportOpenTheirScreens() {
        ArticleActivity act = open(1);
        act.findViewById(R.id.ll_discuss).performClick();
        Intent discuss = shadowOf(act).getNextStartedActivity();
        assertEquals(DiscussActivity.class.getName(), discuss.getComponent().getClassName());
        // The comment screen gets flag 0 and the article's id.
        assertEquals(0, discuss.getIntExtra("discuss_flag", -1));
        assertEquals(1, discuss.getIntExtra("article_id", 0));
        act.findViewById(R.id.tv_report).performClick();
        Intent report = shadowOf(act).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(1, report.getIntExtra("reportType", 0));
    }
}
