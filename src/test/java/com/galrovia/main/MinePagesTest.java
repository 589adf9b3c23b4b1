/*
 * Drives MineOtherActivity through the page codes it reads from DataStore key "mineOther" (1
 * recommendations, 2 messages, 3 favourites, 6 settings), and also the older MineActivity. Each
 * test compares what the lists show with the backend's Store for user 1. Helpers log in with a
 * fixed token and wait for the user id, open a page by code, unwrap pull-to-refresh lists, and
 * flatten each row's TextViews into one string so titles can be matched by prefix or substring.
 * Expected values are read from the Store rather than written into the tests.
 */
package com.galrovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovia.download.DownloadService;
import com.galrovia.main.utils.App;
import com.galrovia.widget.UDTabButton;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import server.Store;
import unnamed.DataStore;
import unnamed.LoginManager;

/** The Mine pages of the logged-in user (小明, user 1). */
@RunWith(RobolectricTestRunner.class)
public class MinePagesTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /**
     * Login counts as done only once getUserId returns 1; idleUntil polls for that for up to 5000
     * ms after the token is saved.
     */
    private static void logIn() {
        LoginManager.getInstance().saveLogin("test-token-1", false);
        TestBackend.idleUntil(() -> LoginManager.getInstance().getUserId() == 1, 5000);
    }

    /** Opens the Mine page as the Mine tab does: the page's code in DataStore "mineOther". */
    private static MineOtherActivity open(int code) {
        // The code is put in DataStore before buildActivity(...).setup(), so it is already present
        // when the activity's creation runs.
        DataStore.getInstance().put("mineOther", code);
        return Robolectric.buildActivity(MineOtherActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MineOtherActivity.class)).setup().get();
    }

    private static ListView list(MineOtherActivity a, int id) {
        View v = a.findViewById(id);
        // Pull-to-refresh wrappers are unwrapped to their inner ListView; any other view is cast
        // directly, so the id must name a ListView.
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
    }

    /** The texts of each row of the list, once it shows n rows. */
    private static List<String> rows(ListView list, int n) {
        // Header and footer rows are left out of the count, so n counts data rows only: with n =
        // 3, one header and no footer, the wait ends when getCount() is 4.
        int first = list.getHeaderViewsCount();
        TestBackend.idleUntil(() -> list.getCount() - first - list.getFooterViewsCount() == n, 5000);
        List<String> out = new ArrayList<>();
        for (int i = first; i < first + n; i++) {
            // Each row is built straight from the adapter with no convert view, so it is a fresh
            // view even if the list never laid it out.
            out.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    /**
     * Depth-first: each TextView gives its text plus a trailing space in child order, so a row
     * with a title and a date flattens to "title date " and startsWith can match the title.
     */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + " ";
        }
        StringBuilder out = new StringBuilder();
        // The instanceof test sits in the loop condition, so a view that is neither a TextView nor
        // a ViewGroup adds an empty string.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    private static Store store() {
        return TestBackend.start().store();
    }

    /** User 1's messages of a kind, newest first, as the server keeps them. */
    private static List<Store.Message> messages(Predicate<Store.Message> kind) {
        // Keeps the Store's messages addressed to user 1 that pass kind, then orders them through
        // Store.newest keyed by id, the newest-first order the lists are compared with.
        return Store.newest(Store.all(store().messages, m -> m.to_user == 1 && kind.test(m)), m -> m.id);
    }

    @Test
    public void myRecommendationsAreMyPosts() {
        logIn();
        MineOtherActivity a = open(1);
        assertEquals("我的推荐", ((TextView) a.findViewById(R.id.mine_other_title_textview)).getText());
        List<Store.Article> mine = store().articlesOf(1);
        List<String> rows = rows(list(a, R.id.person_information_common_list_pull_refresh_list_view), mine.size());
        assertTrue(rows.get(0).startsWith(mine.get(0).title));
    }

    @Test
    public void messagesOfEachKindAndACommentOpensItsArticle() {
        logIn();
        MineOtherActivity a = open(2);
        // Types below 3 or above 5 make up the system list; types 3, 4 and 5 each have their own
        // tab, checked in the loop below.
        List<Store.Message> system = messages(m -> m.type < 3 || m.type > 5);
        assertTrue(rows(list(a, R.id.mine_other_message_list_pull_refresh_list_view), system.size()).get(0)
                .contains(system.get(0).content));
        ListView other = list(a, R.id.mine_other_message_clf_pull_refresh_list_view);
        for (int type = 5; type >= 3; type--) {
            int kind = type;
            List<Store.Message> found = messages(m -> m.type == kind);
            // The array maps type 3, 4 and 5 to the comment, like and fans tabs through index type
            // - 3. The loop runs from 5 down, so the comment tab is selected last and its rows
            // stay in the shared list for the click that follows.
            a.findViewById(new int[] {R.id.mine_other_comment_layout, R.id.mine_other_like_layout,
                    R.id.mine_other_fans_layout}[type - 3]).performClick();
            assertTrue(rows(other, found.size()).get(0).startsWith(found.get(0).content));
        }
        // Position 1 is the first data row after the pull header, which is the newest type-3
        // message. Its article_id must reach DataStore under articleDetailArticleId.
        other.performItemClick(null, 1, 0);
        assertEquals(ArticleDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(messages(m -> m.type == 3).get(0).article_id, DataStore.getInstance().get("articleDetailArticleId"));
    }

    @Test
    public void myFavouriteArticlesShopsAndGoods() {
        logIn();
        MineOtherActivity a = open(3);
        // All three favourite tabs reuse one ListView; each tab's first row is compared with the
        // Store record named by user 1's first favourite id of that kind.
        ListView list = list(a, R.id.mine_fav_list_pull_refresh_list_view);
        assertTrue(rows(list, store().articleFavorites.of(1).size()).get(0)
                .contains(store().article(store().articleFavorites.of(1).get(0)).title));
        a.findViewById(R.id.my_fav_shop_tab_textview).performClick();
        assertTrue(rows(list, store().favorites.of(1).size()).get(0)
                .startsWith(store().section(store().favorites.of(1).get(0)).name));
        a.findViewById(R.id.my_fav_good_tab_textview).performClick();
        assertTrue(rows(list, store().goodsFavorites.of(1).size()).get(0)
                .startsWith(store().goods(store().goodsFavorites.of(1).get(0)).title));
    }

    @Test
    public void settingsDownloadTheUpdateShowAboutAndLogOutOfBothVersions() throws Exception {
        logIn();
        MineOtherActivity a = open(6);
        assertEquals("1.0", ((TextView) a.findViewById(R.id.curr_version)).getText().toString());
        a.findViewById(R.id.setting_check_update).performClick();
        // The update check answers asynchronously, so the test polls for the dialog before
        // pressing its positive button, which starts the download service.
        TestBackend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent download = shadowOf(a).getNextStartedService();
        // Robolectric does not run started services, so the captured intent is fed into a service
        // built by hand and started with startId 1.
        DownloadService service = Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1).get();
        // The download counts as finished once the service stops itself; the update.apk it wrote
        // in its external files directory must hold exactly the expected bytes.
        TestBackend.idleUntil(() -> shadowOf(service).isStoppedBySelf(), 5000);
        File apk = new File(service.getExternalFilesDir(null), "update.apk");
        assertEquals("release 2.0", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));

        a.findViewById(R.id.setting_about_us).performClick();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.about_us_version_textview)).getText().toString());

        // Logging out must finish the settings page and clear the login in both LoginManager and
        // App, including App's stored user token.
        a.findViewById(R.id.settin_logout_button).performClick();
        assertTrue(a.isFinishing());
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertFalse(App.isLogin());
        assertEquals("", App.getConfig().getUserToken());
    }

    @Test
    public void feedbackIsAWebPageOfTheUsersTokenAndAsksALoggedOutUserToLogIn() {
        // This page is opened before logIn(), so pressing feedback must only show a toast and
        // start no activity.
        MineOtherActivity out = open(6);
        out.findViewById(R.id.setting_feed_back).performClick();
        assertEquals("请您登陆", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(out).getNextStartedActivity());

        logIn();
        MineOtherActivity in = open(6);
        in.findViewById(R.id.setting_feed_back).performClick();
        FeedBackActivity f = Robolectric.buildActivity(FeedBackActivity.class, shadowOf(in).getNextStartedActivity()).setup().get();
        WebView web = f.findViewById(R.id.activity_detail_webView);
        // The feedback page's URL ends with the saved access token, so the WebView's last loaded
        // URL shows that the token was passed along.
        assertEquals("http://m.sample-app.example/feedback/index/access_token/test-token-1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theOldMineScreenOffersLoginOrTheUsersPages() {
        // Logged out, the old Mine screen has no recommend tab and its login button leads to
        // PerfectPersonalInformationActivity. After login the tab shows the recommendations label
        // and the settings entry.
        MineActivity out = Robolectric.buildActivity(MineActivity.class).setup().get();
        assertNull(out.findViewById(R.id.mine_my_recommend_tab));
        out.findViewById(R.id.mine_unlogin_login_button).performClick();
        assertEquals(PerfectPersonalInformationActivity.class.getName(),
                shadowOf(out).getNextStartedActivity().getComponent().getClassName());

        logIn();
        MineActivity in = Robolectric.buildActivity(MineActivity.class).setup().get();
        assertEquals("我的推荐", ((UDTabButton) in.findViewById(R.id.mine_my_recommend_tab)).getTextView().getText());
        assertNotNull(in.findViewById(R.id.mine_setting_textview));
    }
}
