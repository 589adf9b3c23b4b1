/*
 * Covers ArticleEditActivity: writing a text block, adding two gallery pictures, dragging a block
 * to a new place, opening the preview, and keeping or throwing away a draft. login, pictures,
 * open, row and write are also used by ArticlePickersTest and ArticleReviewActivityTest, so a
 * change to them affects those tests too. Block order is read back from the CreateArticleItem
 * singleton rather than from the views. Drafts live in the DraftManager singleton, which login
 * empties at the start of each test.
 */
package com.galrovia.main.ui;

import static com.galrovia.main.ui.ArticlePickersTest.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.TestBackend;
import com.galrovia.main.manager.DraftManager;
import com.galrovia.main.manager.UploadManager;
import com.galrovia.main.pojo.CMUser;
import com.galrovia.main.pojo.CreateArticleItem;
import com.galrovia.main.pojo.CreattingItem;
import com.galrovia.main.utils.App;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Wire;

/** An article's text and picture blocks are written, reordered and previewed; its draft rules. */
@RunWith(RobolectricTestRunner.class)
public class ArticleEditActivityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /** Logs a seed user in as the app keeps a login, with no draft left from before. */
    public static void login(int uid, String token) {
        CMUser user = new CMUser();
        user.pUID = uid;
        user.pUIDLogin = uid;
        user.pAccessToken = token;
        // The user gets a name built from the id, for example "user1".
        user.pName = "user" + uid;
        App.getConfig().setUesr(user);
        App.setCurCityId(11); // the city chosen on the main screen
        // After destroy(), drafts are deleted from index 0 until getDraftCount() is 0, so no draft
        // from an earlier test is offered.
        DraftManager.getInstance().destroy();
        while (DraftManager.getInstance().getDraftCount() > 0) {
            DraftManager.getInstance().delDraft(0);
        }
    }

    /** Two picture files as the gallery hands them on. */
    public static String[] pictures() throws IOException {
        String[] paths = new String[2];
        for (int i = 0; i < 2; i++) {
            // The editor takes file paths, so each picture is written to a temp file holding a PNG
            // from Wire.png.
            File file = File.createTempFile("edit_pic_", ".png");
            Files.write(file.toPath(), Wire.png("pic/edit" + i + ".png"));
            paths[i] = file.getPath();
        }
        return paths;
    }

    public static ArticleEditActivity open() {
        ArticleEditActivity edit = Robolectric.buildActivity(ArticleEditActivity.class,
                new Intent().putExtra("edit_from", false)).setup().get();
        // Robolectric does not set a focused view on its own, so the list is made the current
        // focus before any row is used.
        shadowOf(edit).setCurrentFocus(edit.findViewById(R.id.dslv_create_article));
        return edit;
    }

    static View row(ArticleEditActivity edit, int position, int id) {
        // Idling first lets the list lay out rows for recent adapter changes before a child is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = edit.findViewById(R.id.dslv_create_article);
        // Children are indexed from the first visible position; for example, position 1 with first
        // visible 0 is child 1.
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id);
    }

    /** Writes a text block, then adds the two pictures below it. */
    public static void write(ArticleEditActivity edit, String text, String[] pics) {
        // Row 0 starts as the empty text block; tapping its label shows the text field and a
        // confirm button.
        click(row(edit, 0, R.id.tv_text));
        EditText field = (EditText) row(edit, 0, R.id.et_text);
        // The field is given focus before its text is set, as typing would do.
        shadowOf(edit).setCurrentFocus(field);
        field.setText(text);
        click(row(edit, 0, R.id.tv_confirm));
        // The add button puts a new row at position 1, and that row's picture option opens the
        // gallery.
        click(row(edit, 0, R.id.iv_add));
        click(row(edit, 1, R.id.tv_pic));
        Intent gallery = shadowOf(edit).getNextStartedActivity();
        assertEquals(MultiGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The result looks like what MultiGalleryActivity returns, a count and the paths, and
        // receiveResult passes it to the editor's onActivityResult.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("edit_pic_count", 2)
                .putExtra("edit_article_image_paths", pics));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> blocks() {
        List<String> out = new ArrayList<>();
        for (CreattingItem item : CreateArticleItem.getInstance().getList()) {
            // Type 0 is a text block and adds its text; any other type adds the file name of its
            // image, so the expected lists use temp file names.
            out.add(item.getType() == 0 ? item.getText() : new File(item.getImagePath()).getName());
        }
        return out;
    }

    @Test
    public void blocksAreWrittenReorderedAndPreviewed() throws IOException {
        login(1, "test-token-1");
        ArticleEditActivity edit = open();
        String[] pics = pictures();
        write(edit, "周末去吃烤鸭", pics);

        ListView list = edit.findViewById(R.id.dslv_create_article);
        // The list is scrolled to the top so that child 0 is position 0.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The press lands 10 px inside row 0 and the release 10 px inside row 1.
        int from = list.getChildAt(0).getTop() + 10, to = list.getChildAt(1).getTop() + 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, from, 0));
        // Holding the press for the long-press timeout plus 100 ms starts dragging the pressed
        // row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        long later = SystemClock.uptimeMillis();
        // Moving to row 1 and lifting there drops the dragged row in its place.
        list.dispatchTouchEvent(MotionEvent.obtain(t, later, MotionEvent.ACTION_MOVE, 20, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, later, MotionEvent.ACTION_UP, 20, to, 0));

        click(edit.findViewById(R.id.title_bar_right_menu));
        Intent review = shadowOf(edit).getNextStartedActivity();
        assertEquals(ArticleReviewActivity.class.getName(), review.getComponent().getClassName());
        // Dropping the text block on row 1 swaps it with the first picture, so text, pic0, pic1
        // becomes pic0, text, pic1.
        assertEquals(List.of(new File(pics[0]).getName(), "周末去吃烤鸭", new File(pics[1]).getName()), blocks());
    }

    @Test
    public void aDraftIsKeptOnLeavingAndOfferedAgain() throws IOException {
        login(1, "test-token-1");
        ArticleEditActivity edit = open();
        write(edit, "草稿里的字", pictures());
        // Going back asks whether to keep the draft; tv_save keeps it and the editor finishes.
        edit.onBackPressed();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_save));
        assertEquals(true, edit.isFinishing());

        DraftManager.getInstance().destroy(); // the next start reads the draft back from the file
        // With a saved draft present, the route to the editor first shows a dialog asking to
        // continue it or start again.
        UploadManager.getInstance().EditArticleRoute(edit);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_save)); // continue the draft
        // The started intent is opened in a new editor, whose row 0 must show the saved text.
        Intent again = shadowOf(edit).getNextStartedActivity();
        ArticleEditActivity restored = Robolectric.buildActivity(ArticleEditActivity.class, again).setup().get();
        assertEquals("草稿里的字", ((TextView) row(restored, 0, R.id.tv_text)).getText().toString());

        // The draft is still there after continuing it; choosing tv_unsave deletes it and still
        // starts an empty editor.
        UploadManager.getInstance().EditArticleRoute(edit);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_unsave)); // start anew
        assertEquals(0, DraftManager.getInstance().getDraftCount());
        assertEquals(ArticleEditActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }
}
