/*
 * Opens an event's page the way a list does, with user 3 logged in. It waits for the page's answer
 * to enable the enrol link, checks the organiser and title, and then follows the link to the
 * enrolment page, where the backend records the enrolment.
 */
package com.galrovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Store;
import unnamed.DataStore;
import unnamed.LoginManager;
import unnamed.SearchResultItem;

/** An event's page (its organiser, the enrolment link) and the enrolment page. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDetailActivityTest {

    @BeforeClass
    public static void backend() {
        // Starts the backend once before the test runs.
        TestBackend.start();
    }

    @Test
    public void showsTheOrganiserAndOpensTheEnrolmentPage() {
        Store st = TestBackend.start().store();
        LoginManager.getInstance().saveLogin("test-token-3", false);
        SearchResultItem event = new SearchResultItem();
        event.id = 9;
        event.userId = 1;
        event.title = "周末市集逛吃";
        // The page takes the event from DataStore under "detailBean", and its id 9 is what the
        // enrol link uses.
        DataStore.getInstance().put("detailBean", event);
        ActivityDetailActivity a = Robolectric.buildActivity(ActivityDetailActivity.class,
                new Intent().putExtra("url", st.base + "web/article/9")).setup().get();
        TextView enroll = a.findViewById(R.id.activity_detail_baoming_textview);
        // The enrol link is enabled only once the answer has come, so the test waits on that.
        TestBackend.idleUntil(enroll::isEnabled, 5000);
        assertEquals("小明", ((TextView) a.findViewById(R.id.activity_detail_user_name_textview)).getText());
        assertEquals("周末市集逛吃", ((TextView) a.findViewById(R.id.acivity_detail_title)).getText());

        enroll.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // The enrol URL is made from the base, event 9 and the logged-in user 3.
        assertEquals(st.base + "web/activity/9/apply?user=3", next.getStringExtra("enroll_url"));
        ActivityEnrollActivity page = Robolectric.buildActivity(ActivityEnrollActivity.class, next).setup().get();
        assertEquals(next.getStringExtra("enroll_url"), shadowOf((android.webkit.WebView)
                page.findViewById(R.id.activity_enroll_webView)).getLastLoadedUrl());
        // Loading that URL in the web view makes the backend record user 3's enrolment in event 9.
        assertTrue(st.enrolments.has(3, 9));
    }
}
