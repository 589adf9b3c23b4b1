/*
 * Tests fill the remark form for section 4 and POI 4, submit it through the title bar's right
 * menu, and check the shared store. write picks the tv_cry rating, lets the UI settle for 50,
 * types the content and submits. Tests then wait for the form to finish or for a toast. After each
 * test the user is logged out and every remark starting with the test prefix is removed under the
 * store lock.
 */
package com.galrovia.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.galrovia.main.R;
import com.galrovia.main.TestBackend;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** A remark written on a place as its page opens the form (section_id, poi_id); a muted user is refused. */
@RunWith(RobolectricTestRunner.class)
public class EvaluateActivityTest {
    private final Store store = TestBackend.start().store();

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @After
    public void dropTheTestRemarks() {
        ALogin.out();
        synchronized (store) {
            store.remarks.removeIf(x -> x.content.startsWith("测试点评"));
        }
    }

    private EvaluateActivity write(String content) {
        EvaluateActivity act = Robolectric.buildActivity(EvaluateActivity.class,
                new Intent().putExtra("poi_id", 4).putExtra("section_id", 4)).setup().get();
        // The tv_cry rating is the one stored as type 2 in the bad-remark test.
        act.findViewById(R.id.tv_cry).performClick();
        TestBackend.settle(50);
        ((EditText) act.findViewById(R.id.et_evaluate_content)).setText(content);
        act.findViewById(R.id.title_bar_right_menu).performClick();
        return act;
    }

    @Test
    public void aBadRemarkIsStoredAndTheFormCloses() {
        ALogin.as(4, "test-token-4");
        EvaluateActivity act = write("测试点评：太吵。");
        TestBackend.idleUntil(act::isFinishing, 5000);
        // On success the form finishes with result code 100.
        assertEquals(100, shadowOf(act).getResultCode());
        synchronized (store) {
            Store.Remark r = store.remarks.stream().filter(x -> x.content.equals("测试点评：太吵。")).findFirst().get();
            assertEquals(4, r.user_id);
            assertEquals(4, r.section_id);
            assertEquals(2, r.type);
        }
    }

    @Test
    public void aRemarkOfTheFullSixtyCharactersIsSent() {
        ALogin.as(4, "test-token-4");
        // Four prefix characters plus 56 give exactly 60 characters, which must still be accepted
        // and sent.
        EvaluateActivity act = write("测试点评" + "很".repeat(56));
        TestBackend.idleUntil(act::isFinishing, 5000);
    }

    @Test
    public void aMutedUserIsToldSoAndNothingIsStored() {
        // User 5 is muted in the seeded store: the server refuses the remark, the toast shows the
        // jinyan_tip drawable, and the form stays open.
        ALogin.as(5, "test-token-5");
        EvaluateActivity act = write("测试点评：被禁言");
        TestBackend.idleUntil(() -> ShadowToast.getLatestToast() != null, 5000);
        ImageView shown = ShadowToast.getLatestToast().getView().findViewById(R.id.iv_show);
        assertEquals(R.drawable.jinyan_tip, shadowOf(shown.getBackground()).getCreatedFromResId());
        assertFalse(act.isFinishing());
        synchronized (store) {
            assertFalse(store.remarks.stream().anyMatch(x -> x.content.startsWith("测试点评")));
        }
    }
}
