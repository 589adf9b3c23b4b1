/*
 * Drives the post form on the home screen's camera tab, from picking pictures to publishing. open
 * builds the screen with or without a login, pick answers the picture picker and type fills the
 * text. The fields hold the current screen, so each call to open replaces them. The published note
 * is checked in the backend's store and in the user's own post list. Other tests check the login
 * gate, the order of the form's checks, the 12-picture cap and the notice page.
 */
package com.galrovia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrovia.main.HomeActivity;
import com.galrovia.main.HomeActivityTest;
import com.galrovia.main.LoginActivity;
import com.galrovia.main.MineOtherActivity;
import com.galrovia.main.R;
import com.galrovia.main.SenorShareActivityTest;
import com.galrovia.main.ShareNoticeActivity;
import com.galrovia.main.Shown;
import com.galrovia.main.TestBackend;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BViews;
import server.Store;
import unnamed.DataStore;
import unnamed.LocationInfo;
import unnamed.LoginManager;
import unnamed.TagInfo;

/** A photo note is published, stored and among my posts; the notice opens; the post form's rules. */
@RunWith(RobolectricTestRunner.class)
public class ShareFragmentTest {
    /**
     * These are set by open and used by every helper, so open must run before click, pick or type.
     */
    private HomeActivity host;
    private ShadowActivity shadow;
    private ViewGroup root;

    /**
     * Starts the backend once for all the tests in this class.
     */
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /** Lets the home page's answers arrive before the application ends. */
    @After
    public void settle() {
        // Waits up to 500 before the next test runs.
        TestBackend.settle(500);
    }

    /** The home screen's camera tab, with the user logged in or not. */
    private void open(String token) {
        // A null token leaves the login as it was, so the form is opened logged out.
        if (token != null) {
            LoginManager.getInstance().saveLogin(token, false);
        }
        host = HomeActivityTest.start();
        ((ViewGroup) host.findViewById(R.id.share_tab)).getChildAt(0).performClick();
        // The tab switch is posted to the main looper, and idling runs it so the form's views
        // exist.
        shadowOf(Looper.getMainLooper()).idle();
        shadow = shadowOf(host);
        // This layout holds the picked pictures plus one more child, so 12 pictures give 13
        // children.
        root = host.findViewById(R.id.share_edit_sample_images_layout);
        if (token != null) {
            // The user id is filled in by a later answer from the backend, so the test waits for
            // it to be positive.
            TestBackend.idleUntil(() -> LoginManager.getInstance().getUserId() > 0, 5000);
        }
    }

    /**
     * Idling after the click lets any started activity, toast or dialog show up before the test
     * asserts.
     */
    private void click(int id) {
        host.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks pictures through the picker and checks the number it was told to allow. */
    private void pick(int count, int allowed) throws IOException {
        // max_num tells the picker how many pictures may still be added: 12 minus those already
        // picked.
        click(R.id.share_edit_sample_add_imageview);
        Intent picker = shadow.getNextStartedActivity();
        assertEquals(allowed, picker.getIntExtra("max_num", 0));
        // The picked paths come back as the picker's result, as the real picker would send them.
        shadow.receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("picker_result", SenorShareActivityTest.pictures(count)));
    }

    private void type(String text) {
        ((TextView) host.findViewById(R.id.share_edit_sample_detail_edittext)).setText(text);
    }

    @Test
    public void aNoteWithTwoPicturesAPlaceAndTagsIsPublished() throws IOException {
        // User 3 is logged in, and the store check below expects note.user_id 3.
        open("test-token-3");
        type("周末去吃烤鸭");
        pick(2, 12);
        click(R.id.share_edit_sample_add_location_layout);
        LocationInfo place = new LocationInfo();
        place.id = 1;
        place.name = "老北京烤鸭店";
        // The place is handed over through DataStore before the result comes back, because the
        // form reads it from there when result code 3025 arrives with no data.
        DataStore.getInstance().put("associatePosition", place);
        shadow.receiveResult(shadow.getNextStartedActivity(), 3025, null);
        click(R.id.share_edit_sample_add_tag_layout);
        TagInfo duck = new TagInfo(), pot = new TagInfo();
        duck.id = 202;
        pot.id = 201;
        // The tags go in as 202 then 201, and the stored note keeps that order.
        DataStore.getInstance().put("associateTags", new ArrayList<>(List.of(duck, pot)));
        shadow.receiveResult(shadow.getNextStartedActivity(), 3026, null);

        click(R.id.share_release_button);
        // The toast is the only sign that publishing has finished, so the test waits up to 10000
        // for it.
        TestBackend.idleUntil(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // After publishing the form is cleared, which leaves just the one child that is not a
        // picture.
        assertEquals(1, root.getChildCount());
        Store store = TestBackend.start().store();
        synchronized (store) {
            // The newest note is the last one in the list.
            Store.Article note = store.articles.get(store.articles.size() - 1);
            assertEquals(3, note.user_id);
            assertEquals("周末去吃烤鸭", BViews.text(note));
            assertEquals(2, BViews.pics(note).size());
            assertEquals(1, note.poi_id);
            assertEquals(List.of(202, 201), note.tags);
        }
        // Setting 1 under "mineOther" makes the screen built next list my posts.
        DataStore.getInstance().put("mineOther", 1);
        PullToRefreshListView posts = Robolectric.buildActivity(MineOtherActivity.class).setup().get()
                .findViewById(R.id.person_information_common_list_pull_refresh_list_view);
        TestBackend.idleUntil(() -> Shown.texts(posts.getRefreshableView(), android.R.id.text1).contains("周末去吃烤鸭"), 5000);

        // Without the reset, the wait below would already see the first note's toast.
        ShadowToast.reset();
        type("又去吃了一次");
        pick(1, 12);
        click(R.id.share_release_button);
        TestBackend.idleUntil(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        synchronized (store) {
            // The second note has no place, so the place picked for the first note is not carried
            // over to it.
            assertEquals(0, store.articles.get(store.articles.size() - 1).poi_id);
        }
    }

    @Test
    public void theNoticeOpens() {
        open(null);
        click(R.id.share_edit_sample_know_imageview);
        Intent notice = shadow.getNextStartedActivity();
        // The notice button starts ShareNoticeActivity.
        assertEquals(ShareNoticeActivity.class.getName(), notice.getComponent().getClassName());
        ViewGroup page = Robolectric.buildActivity(ShareNoticeActivity.class, notice).setup().get()
                .findViewById(android.R.id.content);
        // The notice page is built from the intent it was sent, and its first text starts with
        // "发布须知".
        assertTrue(((TextView) ((ViewGroup) page.getChildAt(0)).getChildAt(0)).getText().toString().startsWith("发布须知"));
    }

    @Test
    public void publishingNeedsALoginTextAndAPicture() throws IOException {
        open(null);
        // Logged out, publishing sends the user to log in rather than checking the form.
        click(R.id.share_release_button);
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // open builds a new screen with user 3 logged in, which replaces host, shadow and root.
        open("test-token-3");
        click(R.id.share_release_button);
        // The text is checked before the pictures: with both missing, only the text's toast shows.
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
        type("只有文字");
        click(R.id.share_release_button);
        assertEquals("请至少添加一张图片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void atMostTwelvePicturesAndADeletedOneFreesItsPlace() throws IOException {
        open(null);
        // After 5 pictures the picker is told 7, since 12 minus 5 is 7.
        pick(5, 12);
        pick(7, 7);
        // 5 plus 7 makes 12 pictures, and with the one other child the layout has 13.
        assertEquals(13, root.getChildCount());
        click(R.id.share_edit_sample_add_imageview);
        // At 12 pictures no picker is started; only the toast is shown.
        assertNull(shadow.getNextStartedActivity());
        assertEquals("最多添加12张图片", ShadowToast.getTextOfLatestToast());

        root.getChildAt(0).performClick();
        // Clicking a picture opens a sheet whose second item is delete.
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        TextView delete = (TextView) ((ViewGroup) sheet.getChildAt(0)).getChildAt(1);
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        // Deleting one picture leaves 11 pictures, 12 children, and frees one place.
        assertEquals(12, root.getChildCount());
        // With one place free, the picker is told it may take 1.
        pick(1, 1);
        assertEquals(13, root.getChildCount());
    }
}
