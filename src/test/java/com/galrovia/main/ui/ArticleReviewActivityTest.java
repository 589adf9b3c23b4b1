/*
 * Runs the whole publish path. The editor is filled through ArticleEditActivityTest's helpers,
 * ArticleReviewActivity previews and publishes, and UploadArticleService, built by hand from the
 * service intent the preview started, sends the article to TestBackend. The test follows progress
 * through the ACTION_UPDATE broadcasts that progress() collects, then checks the result in the
 * Store and in the follow feed. The second test edits an article that already exists, which the
 * editor receives as JSON.
 */
package com.galrovia.main.ui;

import static com.galrovia.main.ui.ArticlePickersTest.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.TestBackend;
import com.galrovia.main.framework.DataProvider;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.manager.DraftManager;
import com.galrovia.main.pojo.Poi;
import com.galrovia.main.pojo.Tag;
import com.galrovia.main.retbean.FollowInfoBean;
import com.galrovia.main.retbean.HotTagRetBean;
import com.galrovia.main.service.UploadArticleService;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.BViews;
import server.Store;

/** The preview publishes (after the not-on-Wi-Fi warning) and the service uploads it. */
@RunWith(RobolectricTestRunner.class)
public class ArticleReviewActivityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /** The progress the upload service broadcasts, as the home screen receives it. */
    public static List<Integer> progress() {
        List<Integer> got = new ArrayList<>();
        // The receiver stays registered for the rest of the run and adds each broadcast's progress
        // to the returned list; a missing extra counts as 0.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getIntExtra("cur_progress", 0));
            }
        }, new IntentFilter(UploadArticleService.ACTION_UPDATE));
        return got;
    }

    static Tag tag(int id, String name) {
        Tag tag = new Tag();
        tag.pTagId = id;
        tag.pTagName = name;
        return tag;
    }

    @Test
    public void anArticleWithTwoPhotosAPlaceAndTwoTagsIsPublished() throws Exception {
        ArticleEditActivityTest.login(1, "test-token-1");
        ArticleEditActivity edit = ArticleEditActivityTest.open();
        ArticleEditActivityTest.write(edit, "烤鸭皮脆肉嫩", ArticleEditActivityTest.pictures());
        // Place id 1 is what the stored article's poi_id must hold after upload.
        Poi place = new Poi();
        place.pId = 1;
        place.pName = "老北京烤鸭店";
        App.notifyPoiSelected(place); // as the place picker hands it on
        // Instead of running the tag screen, the chosen tags are set straight into HotTagRetBean
        // and the editor is given RESULT_OK with no data.
        click(edit.findViewById(R.id.ll_add_tag));
        // The order 202 then 201 is the order expected in article.tags.
        HotTagRetBean.getInstance().pTagList = new ArrayList<>(List.of(tag(202, "烤鸭"), tag(201, "火锅")));
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, null);
        click(edit.findViewById(R.id.title_bar_right_menu));

        ArticleReviewActivity review = Robolectric.buildActivity(ArticleReviewActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        ListView list = review.findViewById(R.id.lv_review_article);
        assertEquals(5, list.getAdapter().getCount()); // the author, three blocks, the place and tags
        // The receiver is registered before publishing so that no progress broadcast is missed.
        List<Integer> progress = progress();
        click(review.findViewById(R.id.title_bar_right_menu));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.maintab_ok)); // not on Wi-Fi: publish anyway
        assertEquals(2, DraftManager.getInstance().getDraftState());
        assertEquals(true, edit.isFinishing() && review.isFinishing());

        // The service is built from the intent the preview started, then created and started with
        // flags 0 and start id 1.
        Robolectric.buildService(UploadArticleService.class, shadowOf(review).getNextStartedService()).create()
                .startCommand(0, 1);
        // Progress 100 marks the upload as done; the wait gives up after 10000 ms.
        TestBackend.idleUntil(() -> progress.contains(100), 10000);
        Store store = TestBackend.start().store();
        Store.Article article;
        synchronized (store) {
            // The newly published article is the last one in the store.
            article = store.articles.get(store.articles.size() - 1);
            assertEquals(1, article.user_id);
            assertEquals("烤鸭皮脆肉嫩", BViews.text(article));
            assertEquals(2, BViews.pics(article).size());
            assertEquals(1, article.poi_id);
            assertEquals(List.of(202, 201), article.tags);
        }
        // The response is stored in a one-slot array so the lambda can write to it.
        FollowInfoBean[] feed = new FollowInfoBean[1];
        // The follow feed is requested as user 1, and the new article must be its first entry.
        DataProvider.getProvider(review).addRequest(this, new GsonRequest<FollowInfoBean>(
                "https://api.example/v2/index/index_follow", API.getParamsV25("{\"access_token\":\"test-token-1\"}"),
                FollowInfoBean.class, r -> feed[0] = r, e -> { }));
        TestBackend.idleUntil(() -> feed[0] != null, 5000);
        assertEquals(article.id, feed[0].body.pArticleList.get(0).pArticle.pArticleId);
    }

    @Test
    public void anOwnArticleIsModifiedAndUpdated() {
        ArticleEditActivityTest.login(1, "test-token-1");
        Store store = TestBackend.start().store();
        // A stored article owned by user 1 is added so that the update has an existing row to
        // change.
        Store.Article old = new Store.Article();
        synchronized (store) {
            old.id = store.nextId(store.articles, a -> a.id);
            old.user_id = 1;
            store.articles.add(old);
        }
        // The JSON carries the article's id, city 11, place 2, one text block and one picture URL.
        String json = "{\"body\":{\"article_info\":{\"article_id\":" + old.id + ",\"city_id\":11,\"poi_info\":"
                + "{\"poi_id\":2,\"poi_name\":\"胡同火锅\"},\"newcontent\":[{\"ch\":\"旧的话\"},{\"pic\":\"http://x/1.png\"}]}}}";
        ArticleEditActivity edit = Robolectric.buildActivity(ArticleEditActivity.class,
                new Intent().putExtra("edit_from", true).putExtra("article_object", json)).setup().get();
        shadowOf(edit).setCurrentFocus(edit.findViewById(R.id.dslv_create_article));
        assertEquals("修改文章", ((TextView) edit.findViewById(R.id.tv_middle_title)).getText().toString());
        assertEquals(View.GONE, ArticleEditActivityTest.row(edit, 1, R.id.ib_edit).getVisibility());
        // Tapping row 0 opens its text field so the old text can be replaced.
        shadowOf((ListView) edit.findViewById(R.id.dslv_create_article)).performItemClick(0);
        ((TextView) ArticleEditActivityTest.row(edit, 0, R.id.et_text)).setText("新的话");
        click(edit.findViewById(R.id.title_bar_right_menu));
        ArticleReviewActivity review = Robolectric.buildActivity(ArticleReviewActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        click(review.findViewById(R.id.title_bar_right_menu));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.maintab_ok));
        Robolectric.buildService(UploadArticleService.class, shadowOf(review).getNextStartedService()).create()
                .startCommand(0, 1);
        // The store is read under its lock while the upload updates it, until the text reads
        // "新的话".
        TestBackend.idleUntil(() -> {
            synchronized (store) {
                return BViews.text(old).equals("新的话");
            }
        }, 10000);
        synchronized (store) {
            // The picture URL and place 2 stay as they were; only the text changed.
            assertEquals(List.of("http://x/1.png"), BViews.pics(old));
            assertEquals(2, old.poi_id);
        }
    }
}
