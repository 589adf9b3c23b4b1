/*
 * Each test gets a fresh user in the shared store, logged in, with the server's self view of it
 * stored as the app's user; the profile editor is then opened on it. edit clicks a profile row,
 * checks which editor was started for a result, keeps that request in pending and builds the
 * editor from it. done hands the editor's result code and intent back to the profile as though the
 * editor had returned. answered runs a change and waits until the app's stored user object is
 * replaced, which marks the server's answer. Assertions read me, the Store.User the backend
 * changes, along with the texts the profile shows.
 */
package com.galrovia.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.TestBackend;
import com.galrovia.main.pojo.CMUser;
import com.galrovia.main.utils.App;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.Store;
import server.Views;

/** The profile editor and its field editors change the logged-in user on the server and in the app. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {
    private final Store store = TestBackend.start().store();
    /**
     * The user made for this test; the backend updates this object, so its fields are read after
     * each answer.
     */
    private Store.User me;
    private EditProfileActivity profile;

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /** A user of this test's own, stored as the Me tab stores the server's answer (the editor opens on it). */
    @Before
    public void logIn() {
        synchronized (store) {
            // Under the store lock the user is added and logged in; its self view from Views is
            // parsed by Gson into the CMUser the app keeps, so editor and server start from the
            // same data.
            me = store.newUser("编辑者");
            store.login(me);
            App.getConfig().setUesr(new Gson().fromJson(new Views(store).self(me), CMUser.class));
        }
        // visible() attaches the window, so clicks act as on a shown screen.
        profile = Robolectric.buildActivity(EditProfileActivity.class).setup().visible().get();
    }

    /** Opens a field editor from its row as the profile does, and hands its result back. */
    private <T extends Activity> T edit(int row, Class<T> editor) {
        profile.findViewById(row).performClick();
        // Robolectric records activities started for a result; the next one must be the expected
        // editor.
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(editor.getName(), started.intent.getComponent().getClassName());
        // The request is kept so done can pass it to receiveResult, which matches the result to
        // this request.
        pending = started.intent;
        return Robolectric.buildActivity(editor, started.intent).setup().visible().get();
    }

    /**
     * Request intent of the editor now open; set by edit, or by hand for the crop screen, and read
     * by done.
     */
    private Intent pending;

    private void done(Activity editor) {
        // The editor must have finished itself, which happens only once it accepts its input,
        // before its result is delivered.
        assertTrue(editor.isFinishing());
        shadowOf(profile).receiveResult(pending, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** Makes the change and waits for the server's answer, which replaces the stored user. */
    private static void answered(Runnable change) {
        CMUser before = App.getConfig().getUesr();
        change.run();
        // The wait compares identity, not equality: it ends when getUesr returns a different
        // object, within 5000.
        TestBackend.idleUntil(() -> App.getConfig().getUesr() != before, 5000);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void nicknameAndGenderAreChanged() {
        assertEquals("编辑者", text(profile, R.id.tv_nick_btn));
        EditNickActivity nick = edit(R.id.ll_profile_nickname_btn, EditNickActivity.class);
        // The nickname editor opens holding the current nickname.
        assertEquals("编辑者", text(nick, R.id.tv_nick_edit));
        ((EditText) nick.findViewById(R.id.tv_nick_edit)).setText("新名字");
        // The title bar's right menu saves; the editor finishes with its result, which done then
        // delivers.
        nick.findViewById(R.id.title_bar_right_menu).performClick();
        answered(() -> done(nick));
        assertEquals("新名字", me.name);
        assertEquals("新名字", App.getConfig().getUesr().pName);
        assertEquals("新名字", text(profile, R.id.tv_nick_btn));

        // Each gender button sends one change, awaited in turn: the women button stores gender 0,
        // the men button gender 1.
        answered(() -> profile.findViewById(R.id.tv_sexywomen_btn).performClick());
        assertEquals(0, me.gender);
        answered(() -> profile.findViewById(R.id.tv_sexymen_btn).performClick());
        assertEquals(1, me.gender);
    }

    @Test
    public void introductionLocationAndEmailAreChanged() {
        EditIntroduceActivity intro = edit(R.id.ll_profile_introduce_btn, EditIntroduceActivity.class);
        ((EditText) intro.findViewById(R.id.tv_introduce_edit)).setText("爱吃爱逛");
        intro.findViewById(R.id.title_bar_right_menu).performClick();
        answered(() -> done(intro));
        assertEquals("爱吃爱逛", me.describe);

        EditLocActivity loc = edit(R.id.ll_profile_location_btn, EditLocActivity.class);
        ExpandableListView zones = (ExpandableListView) loc.findViewById(R.id.ev_expand_zonelist);
        // If group 0 stays collapsed, flat position 1 is group 1 and position 3 is its second
        // child, the district that is picked.
        zones.expandGroup(1);
        zones.performItemClick(null, 3, 0);
        loc.findViewById(R.id.title_bar_right_menu).performClick();
        answered(() -> done(loc));
        // The picked district is stored as the city and the province with a trailing space; the
        // profile adds one more space between them, so two spaces separate the names.
        assertEquals("徐汇区", me.city);
        assertEquals("上海 ", me.province);
        assertEquals("上海  徐汇区", text(profile, R.id.tv_location_btn));

        // The email row opens the same EditNickActivity, now titled for email.
        EditNickActivity email = edit(R.id.ll_profile_email_btn, EditNickActivity.class);
        assertEquals("修改邮箱", text(email, R.id.tv_middle_title));
        ((EditText) email.findViewById(R.id.tv_nick_edit)).setText("me@example.com");
        email.findViewById(R.id.title_bar_right_menu).performClick();
        answered(() -> done(email));
        assertEquals("me@example.com", me.email);
    }

    /** The media store as the gallery's answer reads it: the picture's path is the row's second column. */
    public static class Gallery extends ArticlePickersTest.Media {
        /**
         * Static because Robolectric creates the provider instance itself from the class, so the
         * test can only hand it the path this way.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "_data"});
            if (path != null) {
                c.addRow(new Object[] {1, path});
            }
            return c;
        }
    }

    @Test
    public void avatarIsPickedCroppedAndUploaded() throws Exception {
        // A real 300 by 200 PNG is written to the cache directory so the cropper has a decodable
        // file at the path the gallery returns.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = picture.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        String before = me.avatar;

        // Opening the avatar dialog and choosing starts ACTION_GET_CONTENT for a result; the
        // answer is a content URI that the profile resolves through Gallery to the file's path.
        profile.findViewById(R.id.tv_profile_icon_modify).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_choose).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));

        // The profile then starts the crop screen for a result; pending is set by hand here
        // because edit is not used.
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        pending = crop.intent;
        EditPortraitActivity portrait = Robolectric.buildActivity(EditPortraitActivity.class, crop.intent).setup().visible().get();
        portrait.findViewById(R.id.edit_portrait_finish).performClick();
        done(portrait);
        // Waits for the server-side avatar to become an uploaded path containing "upload/", then
        // for the app's user to carry the same value.
        TestBackend.idleUntil(() -> !me.avatar.equals(before) && me.avatar.contains("upload/"), 5000);
        String uploaded = me.avatar;
        TestBackend.idleUntil(() -> uploaded.equals(App.getConfig().getUesr().pAvatar), 5000);
        // A later gender change sends the profile again, and the avatar must stay the uploaded
        // one.
        answered(() -> profile.findViewById(R.id.tv_sexywomen_btn).performClick()); // a later edit keeps it
        assertEquals(uploaded, me.avatar);
    }

    @Test
    public void aPictureTheGalleryNoLongerHasIsNotCropped() {
        // With no path the gallery query has no row, so the profile must start no crop screen.
        Gallery.path = null;
        Robolectric.setupContentProvider(Gallery.class, "media");
        profile.findViewById(R.id.tv_profile_icon_modify).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_choose).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertNull(shadowOf(profile).getNextStartedActivityForResult());
    }

    @Test
    public void editorsRefuseWhatTheyCannotKeep() {
        // An address without email form leaves the editor open and shows the format toast. An
        // introduction of 21 characters is likewise refused.
        EditNickActivity email = edit(R.id.ll_profile_email_btn, EditNickActivity.class);
        ((EditText) email.findViewById(R.id.tv_nick_edit)).setText("not-an-email");
        email.findViewById(R.id.title_bar_right_menu).performClick();
        assertFalse(email.isFinishing());
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());

        EditIntroduceActivity intro = edit(R.id.ll_profile_introduce_btn, EditIntroduceActivity.class);
        ((EditText) intro.findViewById(R.id.tv_introduce_edit)).setText("一二三四五六七八九十一二三四五六七八九十一");
        intro.findViewById(R.id.title_bar_right_menu).performClick();
        assertFalse(intro.isFinishing());
    }
}
