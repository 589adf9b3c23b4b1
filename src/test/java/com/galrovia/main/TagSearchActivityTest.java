/*
 * Tests TagSearchActivity, the tag picker the share editor opens. A hot tag is chosen from the
 * chip layout and another tag through a typed search, and then Done is pressed. The choices end up
 * in DataStore under "associateTags" with result code 3026, the same key and code the editor
 * reads. A second test shows that text typed before the field is tapped still starts a search.
 */
package com.galrovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovia.main.utils.PreferenceWrapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.DataStore;
import unnamed.TagInfo;

/** A hot tag and a searched tag are chosen and handed back to the post; a search starts on the first letter typed. */
@RunWith(RobolectricTestRunner.class)
public class TagSearchActivityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Test
    public void aHotTagAndASearchedTagAreHandedBack() {
        // Clears earlier choices so that the list read back holds only this test's tags.
        DataStore.getInstance().put("associateTags", null);
        TagSearchActivity activity = Robolectric.buildActivity(TagSearchActivity.class, new Intent()).setup().get();
        ViewGroup hot = activity.findViewById(R.id.tag_search_hot_flowlayout);
        TestBackend.idleUntil(() -> hot.getChildCount() > 0, 5000);
        for (int i = 0; i < hot.getChildCount(); i++) {
            if (((TextView) hot.getChildAt(i)).getText().toString().equals("火锅")) {
                hot.getChildAt(i).performClick();
            }
        }
        TextView done = activity.findViewById(R.id.tag_cancel_search_textview);
        // Once a tag is chosen, the cancel text reads 完成 and acts as Done.
        assertEquals("完成", done.getText().toString());

        EditText field = activity.findViewById(R.id.searchtext);
        field.performClick();
        // Runs the work the tap posted before the text changes, so the screen is in its typing
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        field.setText("烤");
        ListView results = activity.findViewById(R.id.tag_searching_result_listview);
        // The single letter 烤 finds exactly one tag, 烤鸭.
        TestBackend.idleUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1, 5000);
        shadowOf(results).performItemClick(0);
        done.performClick();

        List<String> names = new ArrayList<>();
        for (TagInfo tag : (ArrayList<TagInfo>) DataStore.getInstance().get("associateTags")) {
            names.add(tag.name);
        }
        // The order shows the hot tag first and the searched tag second, in the order they were
        // chosen.
        assertEquals(List.of("火锅", "烤鸭"), names);
        assertEquals(3026, shadowOf(activity).getResultCode());
        // The typed fragment 烤 does not end up in the saved tagSearchHistory list.
        assertFalse(PreferenceWrapper.of(activity, "com.galrovia.main.tag_search_history")
                .getStringList("tagSearchHistory").contains("烤"));
    }

    @Test
    public void typingBeforeTheFieldIsTappedSearches() {
        TagSearchActivity activity = Robolectric.buildActivity(TagSearchActivity.class, new Intent()).setup().get();
        ((EditText) activity.findViewById(R.id.searchtext)).setText("烤");
        ListView results = activity.findViewById(R.id.tag_searching_result_listview);
        TestBackend.idleUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1, 5000);
    }
}
