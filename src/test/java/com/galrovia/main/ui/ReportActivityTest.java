/*
 * Submits the report form for article 2 as user 4 and checks the record the backend stored. The
 * form is filled by checking a reason radio button and typing extra text, and the title bar's
 * right button sends it. The test waits for the activity to finish before reading the newest
 * report. undo() logs out and drops every report by user 4, so repeated runs start from the same
 * list.
 */
package com.galrovia.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.galrovia.main.R;
import com.galrovia.main.TestBackend;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Store;

/** Reporting an article as its page opens the form (reportId, reportType 1): the reason and text reach the server. */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {
    private final Store store = TestBackend.start().store();

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @After
    public void undo() {
        ALogin.out();
        synchronized (store) {
            // Removing by user rather than by position also clears reports left behind by a failed
            // earlier run.
            store.reports.removeIf(x -> x.get("user_id").getAsInt() == 4);
        }
    }

    @Test
    public void aReportIsSentWithItsReason() {
        ALogin.as(4, "test-token-4");
        ReportActivity act = Robolectric.buildActivity(ReportActivity.class,
                new Intent().putExtra("reportId", 2).putExtra("reportType", 1)).setup().get();
        ((RadioButton) act.findViewById(R.id.rb_report_ad_false)).setChecked(true);
        ((EditText) act.findViewById(R.id.et_report_supplement_content)).setText("全是广告");
        act.findViewById(R.id.rl_right_bar).performClick();
        // The screen closing itself is taken as the sign that the send completed.
        TestBackend.idleUntil(act::isFinishing, 5000);
        synchronized (store) {
            // The newest report is the last element, which is this test's report as long as no
            // other report arrived during the wait.
            JsonObject r = store.reports.get(store.reports.size() - 1);
            assertEquals(1, r.get("report_type").getAsInt());
            assertEquals(2, r.get("report_id").getAsInt());
            // The rb_report_ad_false choice must arrive as reason type 3; this assertion fixes
            // that mapping.
            assertEquals(3, r.get("report_reason_type").getAsInt());
            assertTrue(r.get("report_content").getAsString().equals("全是广告"));
        }
    }
}
