/*
 * Runs UploadArticleService under Robolectric to check how it reports and recovers. It covers a
 * failed upload followed by a retry, two articles through the same service instance, and an
 * article refused for user 5. draft() saves a draft to DraftManager the way the preview does,
 * run() starts the service with an intent, and articlesOf() counts a user's articles on the
 * backend. Every wait reads the progress list from ArticleReviewActivityTest: -1 after the failed
 * upload, -2 when refused, 100 when done.
 */
package com.galrovia.main.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galrovia.main.R;
import com.galrovia.main.TestBackend;
import com.galrovia.main.framework.DataProvider;
import com.galrovia.main.manager.DraftManager;
import com.galrovia.main.manager.UploadManager;
import com.galrovia.main.pojo.CreateArticleItem;
import com.galrovia.main.pojo.CreattingItem;
import com.galrovia.main.pojo.DraftItem;
import com.galrovia.main.ui.ArticleEditActivityTest;
import com.galrovia.main.ui.ArticleReviewActivityTest;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

/** The upload service's rules: a failed upload is reported and retried; a muted user's article is refused. */
@RunWith(RobolectricTestRunner.class)
public class UploadArticleServiceTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /** The draft the preview saves before it starts the service: a text and, if given, a picture. */
    static void draft(String text, String picture) {
        // Builds one text block of type 0 and, when a picture is given, a block of type 2 with id
        // 2 and that image path, then sets city 11 and state 2.
        DraftItem draft = new DraftItem();
        CreattingItem block = new CreattingItem();
        block.setType(0);
        block.setText(text);
        draft.getCreattingList().add(block);
        if (picture != null) {
            CreattingItem pic = new CreattingItem();
            pic.setId(2);
            pic.setType(2);
            pic.setImagePath(picture);
            draft.getCreattingList().add(pic);
        }
        draft.setArticleCityCode(11);
        draft.setState(2);
        CreateArticleItem.getInstance().isModify = false;
        DraftManager.getInstance().saveDraft(draft);
        // Syncs after the save so the saved draft is also in the cached list.
        DraftManager.getInstance().syncDraftListToCache();
    }

    static void run(Intent service) {
        // Builds a new service, then delivers one start command with start id 1.
        Robolectric.buildService(UploadArticleService.class, service).create().startCommand(0, 1);
    }

    /**
     * start() returns the same store, and the count is read under its lock.
     */
    static int articlesOf(int user) {
        Store store = TestBackend.start().store();
        synchronized (store) {
            return store.articlesOf(user).size();
        }
    }

    @Test
    public void aFailedUploadIsReportedAndRetried() throws Exception {
        ArticleEditActivityTest.login(4, "test-token-4");
        draft("胡同里的早点", ArticleEditActivityTest.pictures()[0]);
        List<Integer> progress = ArticleReviewActivityTest.progress();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Saved so the finally restores the backend URL whether or not the failure was seen.
        String backend = System.getProperty(DataProvider.BACKEND_URL);
        System.setProperty(DataProvider.BACKEND_URL, "http://127.0.0.1:9/"); // the network is down
        try {
            UploadManager.getInstance().startUploadService(home);
            run(shadowOf(home).getNextStartedService());
            TestBackend.idleUntil(() -> progress.contains(-1), 10000);
        } finally {
            System.setProperty(DataProvider.BACKEND_URL, backend);
        }
        // Counted after the URL is restored and before the retry, so the assertion sees exactly
        // the one article the retry posts.
        int before = articlesOf(4);
        DraftManager.getInstance().setDrafState(1); // as the home screen marks it on -1
        UploadManager.getInstance().upLoadFailed(home);
        // upLoadFailed shows the retry dialog; its retry button starts the service again, which is
        // then run by hand.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_upload_retry).performClick();
        run(shadowOf(home).getNextStartedService());
        TestBackend.idleUntil(() -> progress.contains(100), 10000);
        assertEquals(before + 1, articlesOf(4));
    }

    @Test
    public void aSecondArticleStartedInTheSameServiceIsPublished() throws Exception {
        ArticleEditActivityTest.login(4, "test-token-4");
        List<Integer> progress = ArticleReviewActivityTest.progress();
        // One service instance gets two start commands, ids 1 and 2, with a new draft saved
        // between them.
        ServiceController<UploadArticleService> service = Robolectric.buildService(UploadArticleService.class).create();
        draft("第一篇", ArticleEditActivityTest.pictures()[0]);
        service.startCommand(0, 1);
        TestBackend.idleUntil(() -> progress.contains(100), 10000);
        draft("第二篇", ArticleEditActivityTest.pictures()[0]);
        DraftManager.getInstance().getDraftItem(0).getCreattingList().get(1).setId(3); // a new picture block
        // Cleared so the next 100 can only come from the second article.
        progress.clear();
        int before = articlesOf(4);
        service.startCommand(0, 2);
        TestBackend.idleUntil(() -> progress.contains(100), 10000);
        assertEquals(before + 1, articlesOf(4));
    }

    @Test
    public void aMutedUsersArticleIsRefused() {
        ArticleEditActivityTest.login(5, "test-token-5");
        draft("说点什么", null);
        List<Integer> progress = ArticleReviewActivityTest.progress();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        UploadManager.getInstance().startUploadService(home);
        run(shadowOf(home).getNextStartedService());
        // After -2 the backend must hold no article of user 5, and the one draft must still be
        // saved.
        TestBackend.idleUntil(() -> progress.contains(-2), 10000);
        assertEquals(0, articlesOf(5));
        assertTrue(DraftManager.getInstance().getDraftCount() == 1);
    }
}
