/*
 * Drives the senior share editor. It adds a text block and then pictures through the picker, whose
 * result is a list of file paths. The place and tag pickers return nothing in their result
 * intents. Instead their choices are put into DataStore under "associatePosition" and
 * "associateTags" before the result codes 3025 and 3026 are delivered. The screen reads those
 * entries back into its location text and its chip layout.
 */
package com.galrovia.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.Wire;
import unnamed.DataStore;
import unnamed.LocationInfo;
import unnamed.TagInfo;

/** The long-form editor takes text and picture blocks, a place and tags from their pickers. */
@RunWith(RobolectricTestRunner.class)
public class SenorShareActivityTest {

    @BeforeClass
    public static void backend() {
        // Starts the shared backend once and sets the app's backend URL property before the editor
        // is built.
        TestBackend.start();
    }

    /** Picture files as the picker hands them back. */
    public static ArrayList<String> pictures(int count) throws IOException {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // One temporary PNG file per picture, filled with the bytes Wire.png gives for that
            // name, so the editor receives real image files.
            File file = File.createTempFile("picked", ".png");
            Files.write(file.toPath(), Wire.png("pic/picked" + i + ".png"));
            paths.add(file.getPath());
        }
        return paths;
    }

    @Test
    public void blocksAPlaceAndTagsComeFromThePickers() throws IOException {
        SenorShareActivity activity = Robolectric.buildActivity(SenorShareActivity.class, new Intent()).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ViewGroup blocks = activity.findViewById(R.id.share_edit_senior_edit_layout);
        activity.findViewById(R.id.share_edit_senor_add_text).performClick();
        activity.findViewById(R.id.share_edit_senor_add_image).performClick();
        Intent picker = shadow.getNextStartedActivity();
        // The image button starts the picker with max_num 12, the most pictures one pick may
        // return.
        assertEquals(12, picker.getIntExtra("max_num", 0));
        // receiveResult passes the two paths to the editor's onActivityResult, as the picker
        // would.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("picker_result", pictures(2)));
        // After one text block and two picked pictures, the editor's layout holds three children.
        assertEquals(3, blocks.getChildCount());

        activity.findViewById(R.id.share_edit_sample_add_location_layout).performClick();
        Intent place = shadow.getNextStartedActivity();
        assertEquals(NearbyPositionActivity.class.getName(), place.getComponent().getClassName());
        LocationInfo position = new LocationInfo();
        position.name = "胡同火锅";
        // The place must be in DataStore before the result arrives, because the editor reads it on
        // code 3025 and the result intent is null.
        DataStore.getInstance().put("associatePosition", position);
        shadow.receiveResult(place, 3025, null);
        assertEquals("胡同火锅", ((TextView) activity.findViewById(R.id.share_edit_sample_location_textview)).getText());

        activity.findViewById(R.id.share_edit_sample_add_tag_layout).performClick();
        Intent tags = shadow.getNextStartedActivity();
        assertEquals(TagSearchActivity.class.getName(), tags.getComponent().getClassName());
        TagInfo tag = new TagInfo();
        tag.name = "烤鸭";
        // The tags are stored as an ArrayList of TagInfo. On code 3026 each name becomes a chip in
        // the flow layout.
        DataStore.getInstance().put("associateTags", new ArrayList<>(java.util.List.of(tag)));
        shadow.receiveResult(tags, 3026, null);
        ViewGroup chips = activity.findViewById(R.id.share_edit_sample_associate_flowlayout);
        assertEquals("烤鸭", ((TextView) chips.getChildAt(0)).getText());
    }
}
