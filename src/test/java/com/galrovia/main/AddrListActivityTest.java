/*
 * Tests the address book for user 1, which is opened for an order whose address id is 2. Two extra
 * addresses are put in the store first: one added at the end and one at the front. The test goes
 * into edit mode, deletes two rows, and checks that going back still hands address 2 to the
 * caller.
 */
package com.galrovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Store;
import unnamed.AddrInfo;
import unnamed.LoginManager;

/** The address book lists the user's addresses, deletes a row below and one above the order's address, and hands that address back. */
@RunWith(RobolectricTestRunner.class)
public class AddrListActivityTest {

    @BeforeClass
    public static void backend() {
        // Starts the backend once before the test runs.
        TestBackend.start();
    }

    @Test
    public void theBookDeletesAnAddressAndHandsBackTheOneTheOrderHas() {
        Store store = TestBackend.start().store();
        Store.Address spare = new Store.Address(), above = new Store.Address();
        synchronized (store) {
            // nextId gives an id that no address in the store uses, and above takes the one after
            // it.
            spare.id = store.nextId(store.addresses, a -> a.id);
            spare.user_id = 1;
            spare.name = "小明";
            spare.detail = "南锣鼓巷 21 号";
            store.addresses.add(spare);
            above.id = spare.id + 1;
            above.user_id = 1;
            above.name = "小明";
            above.detail = "东四十条 5 号";
            store.addresses.add(0, above); // listed first, above the order's address
        }
        // The book lists only the addresses of the logged-in user, user 1.
        LoginManager.getInstance().saveLogin("test-token-1", false);
        AddrListActivity activity = Robolectric.buildActivity(AddrListActivity.class,
                new Intent().putExtra("extra_addr_id", 2)).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_list_view)).getRefreshableView();
        // The list fills from a later answer; the test waits until it has 5 rows.
        TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5, 5000);

        activity.findViewById(R.id.edit).performClick();
        // Idling lets edit mode take effect before a delete button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // The delete at row 4 must remove spare, and the store check below confirms this.
        list.getAdapter().getView(4, null, list).findViewById(R.id.edit_del).performClick();
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 4, 5000);
        synchronized (store) {
            assertNull(Store.find(store.addresses, a -> a.id == spare.id));
        }
        // Row 1 is the row above the order's address.
        list.getAdapter().getView(1, null, list).findViewById(R.id.edit_del).performClick();
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 3, 5000);

        // Going back sets the result without a row being picked.
        activity.onBackPressed();
        AddrInfo chosen = (AddrInfo) shadowOf(activity).getResultIntent().getBundleExtra("extra_addr_info")
                .getSerializable("addr");
        // The address handed back is still 2, the one the order passed in, even after the other
        // rows were deleted.
        assertEquals(2, chosen.id);
    }
}
