/*
 * Drives the search screen three ways: a keyword followed by Enter, a partial word typed into the
 * box, and a search that matches nothing. It checks the results list, the suggestion list, the
 * saved history and the empty view. open() builds the screen while holding the backend store's
 * lock. search() fills the box, sends an Enter key-down and idles the main looper for half a
 * second so posted work runs. Each test logs out afterwards.
 */
package com.galrovia.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galrovia.main.R;
import com.galrovia.main.TestBackend;
import com.galrovia.main.pojo.Section;
import com.galrovia.main.utils.WAPreferences;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Searching places from the search screen: suggestions while typing, results, the kept history, a search that finds nothing. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @After
    public void settle() {
        ALogin.out();
    }

    /** Laid out before the hot keywords arrive, as on a device. */
    private static SearchActivity open() {
        // Backend work that needs this same lock waits until setup returns, so the screen is laid
        // out before data arrives.
        synchronized (TestBackend.start().store()) {
            return Robolectric.buildActivity(SearchActivity.class, new Intent()).setup().get();
        }
    }

    private static void search(SearchActivity act, String keyword) {
        EditText box = act.findViewById(R.id.searchtext);
        box.setText(keyword);
        // Only ACTION_DOWN is dispatched, so the search has to start on the key-down alone.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void aKeywordFindsPlacesAndIsKeptInTheHistory() {
        SearchActivity act = open();
        ListView results = act.findViewById(R.id.list);
        search(act, "咖啡");
        // Waiting for a Section at position 0, rather than any row, keeps the test from reading a
        // row that is not a place result.
        TestBackend.idleUntil(() -> results.getCount() > 0 && results.getItemAtPosition(0) instanceof Section, 5000);
        assertEquals("三里屯咖啡", ((Section) results.getItemAtPosition(0)).pTitle);
        // Slot search_sp_path0 of the search_history preferences must hold the keyword just
        // searched.
        assertEquals("咖啡", WAPreferences.readPreference(act, "com.galrovia.main.search_history", "search_sp_path0"));
        results.performItemClick(results.getChildAt(0), 0, 0);
        Intent detail = shadowOf(act).getNextStartedActivity();
        // Clicking the first result must start a screen for section 3, the place found above.
        assertEquals(3, detail.getIntExtra("section_id", 0));
    }

    @Test
    public void typingSuggestsKeywords() {
        SearchActivity act = open();
        ((EditText) act.findViewById(R.id.searchtext)).setText("咖");
        ListView suggest = act.findViewById(R.id.lv_search_suggest);
        TestBackend.idleUntil(() -> suggest.getCount() > 0, 5000);
        // Suggestions are plain strings, compared directly with the place title.
        assertEquals("三里屯咖啡", suggest.getItemAtPosition(0));
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_search_suggest).getVisibility());
    }

    @Test
    public void aSearchThatFindsNothingSaysSo() {
        SearchActivity act = open();
        search(act, "火星烧烤");
        View none = act.findViewById(R.id.ll_no_search);
        TestBackend.idleUntil(() -> none.getVisibility() == View.VISIBLE, 5000);
        // A visible empty message is not enough on its own; the adapter must also hold no rows.
        assertTrue(((ListView) act.findViewById(R.id.list)).getAdapter().isEmpty());
    }
}
