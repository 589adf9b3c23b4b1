/*
 * Checks the article page against the backend. open clears any bean left in DataStore, opens an
 * article by id and waits for its author, and shows checks which drawable an image shows. The
 * first test reads the writer and counts the comments. The second flips the follow, collect and
 * like states on the server, then opens the page again from a list bean and flips collect and like
 * back.
 */
package com.galrovia.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Store;
import unnamed.DataStore;
import unnamed.LoginManager;
import unnamed.SearchResultItem;

/** An article's page, its comments; the follow, collect and like toggles on the server. */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailActivityTest {

    @BeforeClass
    public static void backend() {
        // Starts the backend once for both tests.
        TestBackend.start();
    }

    /** Opens the article as a banner does: by id and title, without a list's bean. */
    private static ArticleDetailActivity open(int articleId) {
        // The bean is cleared so that one left by another test is not used instead of the id.
        DataStore.getInstance().put("detailBean", null);
        DataStore.getInstance().put("articleDetailArticleId", articleId);
        DataStore.getInstance().put("articleDetailArticleTitle", "title");
        ArticleDetailActivity a = Robolectric.buildActivity(ArticleDetailActivity.class,
                new Intent().putExtra("url", "http://www.example/web/article/" + articleId)).setup().get();
        TextView author = a.findViewById(R.id.discovery_detail_user_name_textview);
        // The author name comes from a later answer, so the test waits until it is not empty.
        TestBackend.idleUntil(() -> author.getText().length() > 0, 5000);
        return a;
    }

    @Test
    public void showsTheWriterAndOpensTheCommentsPage() {
        ArticleDetailActivity a = open(1);
        // Article 1's writer is "林达人".
        assertEquals("林达人", ((TextView) a.findViewById(R.id.discovery_detail_user_name_textview)).getText());
        a.findViewById(R.id.share_button).performClick();

        a.findViewById(R.id.discovery_comment_layout).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        ArticleCommentActivity comments = Robolectric.buildActivity(ArticleCommentActivity.class, next).setup().get();
        ListView list = (ListView) comments.getSupportFragmentManager().findFragmentByTag("article_comment_fragment").getView();
        TestBackend.idleUntil(() -> list.getAdapter() != null, 5000);
        // The comment list must show as many rows as article 1 has comments in the store.
        assertEquals(TestBackend.start().store().commentsOf(1).size(), list.getAdapter().getCount());
    }

    private static boolean shows(ImageView image, int drawable) {
        // It compares the resource id the drawable was made from, which tells the on and off
        // images apart.
        return shadowOf(image.getDrawable()).getCreatedFromResId() == drawable;
    }

    /** Each click turns the state over, on the server and on screen (other tests may have set it). */
    @Test
    public void followCollectAndLikeToggleOnTheServer() {
        Store st = TestBackend.start().store();
        LoginManager.getInstance().saveLogin("test-token-4", false);
        // The states are read before the page opens, and every expectation below is set relative
        // to them.
        boolean followed = st.follows.has(4, 2), collected = st.articleFavorites.has(4, 7), liked = st.likes.has(4, 7);
        ArticleDetailActivity a = open(7);
        Button follow = a.findViewById(R.id.article_detail_user_focus_button);
        ImageView star = a.findViewById(R.id.article_detail_collection_imageview);
        ImageView heart = a.findViewById(R.id.article_detail_zan_imageview);
        TestBackend.settle(1000); // the states' answers, which the default labels can't be told from
        // The screen must show the states as they were read, whatever they were.
        TestBackend.idleUntil(() -> follow.getText().equals(followed ? "已关注" : "关注TA")
                && shows(star, collected ? R.drawable.star_red : R.drawable.star_gray)
                && shows(heart, liked ? R.drawable.bar_heart_selected : R.drawable.bar_heart_highlighted), 5000);

        follow.performClick();
        // One click flips the follow label and the server's state.
        TestBackend.idleUntil(() -> follow.getText().equals(followed ? "关注TA" : "已关注"), 5000);
        assertEquals(!followed, st.follows.has(4, 2));
        // A second click brings both back to where they started.
        follow.performClick();
        TestBackend.idleUntil(() -> follow.getText().equals(followed ? "已关注" : "关注TA"), 5000);
        assertEquals(followed, st.follows.has(4, 2));
        a.findViewById(R.id.discovery_collection_layout).performClick();
        // Collect and like are flipped once here and left flipped for the second page to undo.
        TestBackend.idleUntil(() -> st.articleFavorites.has(4, 7) != collected, 5000);
        a.findViewById(R.id.discovery_zan_layout).performClick();
        TestBackend.idleUntil(() -> st.likes.has(4, 7) != liked, 5000);

        SearchResultItem bean = new SearchResultItem();
        bean.id = 7;
        bean.userId = 2;
        bean.avatarUrl = st.user(2).avatar;
        // The bean's like count is taken from the store, the way a list would have set it.
        bean.likeCount = st.likes.to(7).size();
        DataStore.getInstance().put("detailBean", bean);
        // This page has no URL and takes the article from the bean instead.
        ArticleDetailActivity again = Robolectric.buildActivity(ArticleDetailActivity.class, new Intent()).setup().get();
        ImageView star2 = again.findViewById(R.id.article_detail_collection_imageview);
        ImageView heart2 = again.findViewById(R.id.article_detail_zan_imageview);
        // Both images must now show the flipped states.
        TestBackend.idleUntil(() -> shows(star2, collected ? R.drawable.star_gray : R.drawable.star_red)
                && shows(heart2, liked ? R.drawable.bar_heart_highlighted : R.drawable.bar_heart_selected), 5000);
        again.findViewById(R.id.discovery_collection_layout).performClick();
        TestBackend.idleUntil(() -> st.articleFavorites.has(4, 7) == collected, 5000);
        again.findViewById(R.id.discovery_zan_layout).performClick();
        // Undoing the like must also bring the bean's like count back to the store's count.
        TestBackend.idleUntil(() -> st.likes.has(4, 7) == liked && bean.likeCount == st.likes.to(7).size(), 5000);
    }
}
