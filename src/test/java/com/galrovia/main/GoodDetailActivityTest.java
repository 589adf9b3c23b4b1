/*
 * Logs in as user 4, opens the page of goods 1 and checks its name. It toggles a related article's
 * like and the goods favourite twice each, so the backend store ends in the state it started in.
 * Before any click it reads the current like and favourite state from the store, so the expected
 * counts and icons hold whichever state the store was in. Last, it checks that the shop row and
 * the buy button start screens that carry the shop id and the goods id.
 */
package com.galrovia.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Store;
import unnamed.LoginManager;
import unnamed.UserInfo;

/** A goods page (its related articles and their likes, the favourite, the shop, buying). */
@RunWith(RobolectricTestRunner.class)
public class GoodDetailActivityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Test
    public void showsTheGoodsLikesItsArticlesKeepsItAsFavouriteAndOpensShopAndOrder() {
        Store st = TestBackend.start().store();
        // The token and the user id are set before the activity is built, so its like and
        // favourite requests are made for user 4, the same id the store is queried with below.
        LoginManager.getInstance().saveLogin("test-token-4", false);
        UserInfo me = new UserInfo();
        me.userId = 4;
        LoginManager.getInstance().setUserInfo(me, true);
        // The baseline is taken before any click. For example, with likers 5 and liked false, the
        // first click expects 6 and the second expects 5 again.
        boolean liked = st.likes.has(4, 1), faved = st.goodsFavorites.has(4, 1);
        int likers = st.likes.to(1).size();
        GoodDetailActivity a = Robolectric.buildActivity(GoodDetailActivity.class,
                new Intent().putExtra("good_id", 1)).setup().get();
        TextView name = a.findViewById(R.id.name);
        TestBackend.idleUntil(() -> name.getText().length() > 0, 5000);
        assertEquals("三里屯咖啡双人下午茶券", name.getText());

        ListView articles = ((PullToRefreshListView) a.findViewById(R.id.pull_list_view)).getRefreshableView();
        // Row 1 is built straight from the adapter, so its likes label and button are found in
        // that row rather than on screen.
        View row = articles.getAdapter().getView(1, null, articles);
        TextView likes = row.findViewById(R.id.fav_text);
        assertEquals(likers + "人收藏", likes.getText());
        row.findViewById(R.id.article_collection).performClick();
        TestBackend.idleUntil(() -> likes.getText().equals((liked ? likers - 1 : likers + 1) + "人收藏"), 5000);
        assertEquals(!liked, st.likes.has(4, 1));
        row.findViewById(R.id.article_collection).performClick();
        TestBackend.idleUntil(() -> likes.getText().equals(likers + "人收藏"), 5000);
        assertEquals(liked, st.likes.has(4, 1));

        ImageView fav = a.findViewById(R.id.good_fav);
        fav.performClick();
        // The expected icon depends on the starting state. When the goods was not a favourite, the
        // first click must show good_fav_select and the second must show good_fav_green again.
        TestBackend.idleUntil(() -> st.goodsFavorites.has(4, 1) != faved && shadowOf(fav.getDrawable())
                .getCreatedFromResId() == (faved ? R.drawable.good_fav_green : R.drawable.good_fav_select), 5000);
        fav.performClick();
        TestBackend.idleUntil(() -> st.goodsFavorites.has(4, 1) == faved && shadowOf(fav.getDrawable())
                .getCreatedFromResId() == (faved ? R.drawable.good_fav_select : R.drawable.good_fav_green), 5000);

        a.findViewById(R.id.poi_name_ll).performClick();
        // Each getNextStartedActivity call takes the latest recorded intent, so each click is
        // checked straight after it happens.
        assertEquals(3, shadowOf(a).getNextStartedActivity().getIntExtra("sec_id", 0));
        a.findViewById(R.id.good_buy).performClick();
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("good_id", 0));
    }
}
