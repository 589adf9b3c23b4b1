/*
 * Covers the three pickers the article editor opens: the gallery with the photo editor, the tag
 * screen with tag search, and the place search with place creation. The gallery reads images
 * through a ContentProvider registered under MediaStore.AUTHORITY. Media answers every query with
 * one row per path in the static PHOTOS list, so each gallery test fills PHOTOS before it builds
 * the activity. Screens are linked the way Android links them: the started intent is taken with
 * getNextStartedActivity and used to build the next activity, and that activity's result intent
 * goes back through receiveResult. click is also imported by the other editor tests.
 */
package com.galrovia.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.TestBackend;
import com.galrovia.main.pojo.CreateArticleItem;
import com.galrovia.main.pojo.Tag;
import com.galrovia.main.retbean.HotTagRetBean;
import com.galrovia.main.utils.WAPreferences;
import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import server.Store;
import server.Wire;

/** The pickers of the article editor: photos, tags and the place. */
@RunWith(RobolectricTestRunner.class)
public class ArticlePickersTest {
    /**
     * Paths that Media lists, in order. The field is static because Robolectric creates the
     * provider instance from its class.
     */
    static final List<String> PHOTOS = new ArrayList<>();

    /** The device's media store, holding the rows of the photos put on the storage. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The query arguments are ignored, so every query gets all rows: path, MIME type, id
            // and modification time.
            MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_MODIFIED});
            for (int i = 0; i < PHOTOS.size(); i++) {
                // Ids start at 1, and modification times grow by one per row from a fixed base.
                rows.addRow(new Object[] {PHOTOS.get(i), "image/png", i + 1, 1700000000 + i});
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            // This and the methods below return null or 0; the tests only query.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    public static void click(View v) {
        v.performClick();
        // Idling after the click lets anything the click posted to the main thread run before the
        // next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void search(Activity screen, String keyword) {
        EditText field = screen.findViewById(R.id.searchtext);
        field.setText(keyword);
        // A key-down of Enter starts the search, as the keyboard's search action would.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    static ListView results(Activity screen) {
        ListView list = screen.findViewById(R.id.lv_result);
        // More items than footers means at least one result row has arrived; the wait gives up
        // after 5000 ms.
        TestBackend.idleUntil(() -> list.getAdapter().getCount() > list.getFooterViewsCount(), 5000);
        return list;
    }

    @Test
    public void photosArePickedFromAFolderOfTheMediaStore() throws Exception {
        // Marks external storage as mounted so the gallery treats it as present.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        PHOTOS.clear();
        // Two real PNG files are written into DCIM/Camera and listed in PHOTOS in that order.
        for (String name : new String[] {"a.png", "b.png"}) {
            Files.write(new File(camera, name).toPath(), Wire.png(name));
            PHOTOS.add(new File(camera, name).getPath());
        }
        PHOTOS.add(new File(Environment.getExternalStorageDirectory(), "removed/c.png").getPath()); // its folder can't be listed
        // Registers Media under the media store authority so the gallery's queries reach it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        MultiGalleryActivity gallery = Robolectric.buildActivity(MultiGalleryActivity.class,
                new Intent().putExtra("current_pic_count", 18)).setup().get();
        // The folder list appears as a popup once the scan is done.
        TestBackend.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 5000);
        PopupWindow folders = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Item 0 of the folder list is Camera, and picking it puts that name in the title.
        shadowOf((ListView) folders.getContentView().findViewById(R.id.lv_folder_path)).performItemClick(0);
        assertEquals("Camera", ((TextView) gallery.findViewById(R.id.tv_middle_title)).getText().toString());
        GridView grid = gallery.findViewById(R.id.gv_multi_gallery);
        shadowOf(Looper.getMainLooper()).idle();
        click(grid.getChildAt(1).findViewById(R.id.iv_gallery_item));
        click(grid.getChildAt(0).findViewById(R.id.iv_gallery_item));
        assertEquals("还可以选择0张图片", ((TextView) gallery.findViewById(R.id.tv_tip)).getText().toString());

        click(gallery.findViewById(R.id.title_bar_right_menu));
        Intent edit = shadowOf(gallery).getNextStartedActivity();
        // Grid items are file names inside the folder, so each expected path is the folder path
        // plus "/" plus the name.
        String dir = camera.getPath() + "/";
        assertEquals(Arrays.asList(dir + grid.getAdapter().getItem(1), dir + grid.getAdapter().getItem(0)),
                Arrays.asList(edit.getStringArrayExtra("edit_article_image_paths")));

        // The gallery's intent opens the photo editor, which goes through the chosen pictures one
        // by one.
        EditArticlePicActivity clip = Robolectric.buildActivity(EditArticlePicActivity.class, edit).setup().get();
        TextView next = clip.findViewById(R.id.title_bar_right_menu);
        // The first tap moves to picture 2 of 2 and turns the button into "完成"; the second tap
        // writes the edited files and sets the result.
        click(next);
        assertEquals("编辑图片 2/2", ((TextView) clip.findViewById(R.id.tv_middle_title)).getText().toString());
        assertEquals("完成", next.getText().toString());
        click(next);
        Intent clipped = shadowOf(clip).getResultIntent();
        String[] paths = clipped.getStringArrayExtra("edit_article_image_paths");
        assertEquals(2, paths.length);
        assertTrue(new File(paths[1]).length() > 0);

        // Once the photo editor's result is passed back, the gallery returns RESULT_OK with a
        // count of 2 to the article editor.
        shadowOf(gallery).receiveResult(edit, Activity.RESULT_OK, clipped);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(2, shadowOf(gallery).getResultIntent().getIntExtra("edit_pic_count", 0));
    }

    /** The media store, answering only once the test lets it. */
    public static class SlowMedia extends Media {
        /**
         * A latch with count 1, so every query blocks until the test calls countDown; it is static
         * because Robolectric creates the provider.
         */
        static final CountDownLatch READY = new CountDownLatch(1);

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            try {
                READY.await();
            } catch (InterruptedException e) {
                // If the wait is interrupted, the flag is set again and the query still answers.
                Thread.currentThread().interrupt();
            }
            return super.query(uri, columns, where, args, order);
        }
    }

    @Test
    public void aGalleryClosedBeforeItsScanEndsOpensNoFolderList() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PHOTOS.clear();
        PHOTOS.add(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.png").getPath());
        Robolectric.setupContentProvider(SlowMedia.class, MediaStore.AUTHORITY);
        MultiGalleryActivity gallery = Robolectric.buildActivity(MultiGalleryActivity.class).setup().get();
        // The left title button closes the gallery while the scan is still blocked.
        click(gallery.findViewById(R.id.title_bar_left_menu));
        assertTrue(gallery.isFinishing());
        // The scan may finish only once the gallery is finishing.
        SlowMedia.READY.countDown();
        // This gives the late scan result 500 ms to arrive; a gallery that has finished must show
        // no popup.
        TestBackend.settle(500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void tagsAreChosenFromHotTagsAndBySearch() {
        // The editor's city code is set to 11 and the chosen tags are emptied, so the tag screen
        // starts from a known state.
        CreateArticleItem.getInstance().mCurCityCode = 11;
        HotTagRetBean.getInstance().pTagList.clear();
        RefTagActivity tags = Robolectric.buildActivity(RefTagActivity.class, new Intent()).setup().get();
        ViewGroup hot = tags.findViewById(R.id.ll_hot_container);
        // Hot tags arrive from the backend as rows of tag views.
        TestBackend.idleUntil(() -> hot.getChildCount() > 0, 5000);
        // Every row is searched, and the tag named 火锅 is clicked wherever it is.
        for (int r = 0; r < hot.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) hot.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                if (((TextView) row.getChildAt(i)).getText().toString().equals("火锅")) {
                    click(row.getChildAt(i));
                }
            }
        }
        click(tags.findViewById(R.id.ll_search_tag));
        Intent started = shadowOf(tags).getNextStartedActivity();
        SearchTagActivity searchTag = Robolectric.buildActivity(SearchTagActivity.class, started).setup().get();
        search(searchTag, "烤");
        // Picking the first result for "烤" saves the keyword in history slot 0 and sets the search
        // screen's result.
        shadowOf(results(searchTag)).performItemClick(0);
        assertTrue(WAPreferences.readPreference(searchTag, "com.galrovia.main.search_history", "search_tag_sp_path0").equals("烤"));
        shadowOf(tags).receiveResult(started, Activity.RESULT_OK, shadowOf(searchTag).getResultIntent());

        // Leaving with the left button returns RESULT_OK; the chosen tags sit in HotTagRetBean in
        // the order picked.
        click(tags.findViewById(R.id.title_bar_left_menu));
        assertEquals(Activity.RESULT_OK, shadowOf(tags).getResultCode());
        List<String> names = new ArrayList<>();
        for (Tag tag : HotTagRetBean.getInstance().pTagList) {
            names.add(tag.pTagName);
        }
        assertEquals(List.of("火锅", "烤鸭"), names);
    }

    @Test
    public void aPlaceIsFoundOrCreated() {
        // The editor's login sets user 1 and city 11, which the place search uses.
        ArticleEditActivityTest.login(1, "test-token-1");
        ArticleEditActivity edit = ArticleEditActivityTest.open();
        View addPlace = edit.findViewById(R.id.ll_add_loc);
        TextView place = addPlace.findViewById(R.id.tv_text);
        click(addPlace);
        SearchPoiActivity searchPoi = Robolectric.buildActivity(SearchPoiActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        search(searchPoi, "烤鸭");
        // Choosing the first result writes its name into the editor's place row and finishes the
        // search screen.
        shadowOf(results(searchPoi)).performItemClick(0);
        assertEquals("老北京烤鸭店", place.getText().toString());
        assertTrue(searchPoi.isFinishing());

        // A second search screen, built without extras, is used to create a new place.
        searchPoi = Robolectric.buildActivity(SearchPoiActivity.class, new Intent()).setup().get();
        click(searchPoi.findViewById(R.id.ll_create_poi));
        CreatePoiActivity create = Robolectric.buildActivity(CreatePoiActivity.class,
                shadowOf(searchPoi).getNextStartedActivity()).setup().get();
        ((EditText) create.findViewById(R.id.et_name)).setText("巷口面馆");
        ((EditText) create.findViewById(R.id.et_tel)).setText("010-12345678");
        // The location field opens an area chooser, and confirming fills the field with an area
        // starting with "北京 ".
        click(create.findViewById(R.id.et_loc));
        click(create.findViewById(R.id.tv_create_location_confirm));
        String area = ((TextView) create.findViewById(R.id.et_loc)).getText().toString();
        assertTrue(area.startsWith("北京 "));
        click(create.findViewById(R.id.title_bar_right_menu));
        // Submitting sends the new place; once the editor's place row shows its name, both picker
        // screens must be finishing.
        TestBackend.idleUntil(() -> place.getText().toString().equals("巷口面馆"), 5000);
        assertTrue(create.isFinishing() && searchPoi.isFinishing());
        Store store = TestBackend.start().store();
        synchronized (store) {
            // The new place is the last one in store.pois, with the area and phone number as
            // entered.
            Store.Poi poi = store.pois.get(store.pois.size() - 1);
            assertEquals(area, poi.area);
            assertEquals(List.of("010-12345678"), poi.tel);
        }
    }
}
