/*
 * Drives MyOrderListActivity against the backend's Store. User 1's three orders must show their
 * state texts in the all tab, open the pay, detail or voucher screen, and let pay be pressed
 * without adding an order. A new order of user 4 is deleted from its row, and a paid answer on the
 * pay screen leads through PayDoneActivity back to the list, whose back button goes home. The rows
 * helper, also used by OrderActivityTest, waits for a tab's adapter count. All tests share one
 * Store, so user 4's orders are removed after each test.
 */
package com.galrovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovia.main.wxapi.WXPayEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Store;
import unnamed.LoginManager;

/** My orders in tabs, each opening its pay, shipping or voucher screen; a deleted order is gone (also reached after paying). */
@RunWith(RobolectricTestRunner.class)
public class MyOrderListActivityTest {
    /**
     * This is the backend's live Store; every edit these tests make to it holds its monitor.
     */
    private final Store store = TestBackend.start().store();

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @After
    public void dropTheOrdersOfUser4() {
        // Waits 500 ms first so that work still running from the test can finish before user 4's
        // orders are removed.
        TestBackend.settle(500);
        synchronized (store) {
            store.orders.removeIf(o -> o.user_id == 4);
        }
    }

    private static MyOrderListActivity open(String token, Intent intent) {
        LoginManager.getInstance().saveLogin(token, false);
        return Robolectric.buildActivity(MyOrderListActivity.class, intent).setup().get();
    }

    /** The rows of a tab once loaded (the list's first row is the pull header). */
    static List<View> rows(com.galrovia.fragment.OrderListFragment tab, int count) {
        ListView list = ((PullToRefreshListView) tab.getView().findViewById(R.id.pull_list_view)).getRefreshableView();
        // The target is count + 1 because adapter position 0 is the pull header; the adapter may
        // be null before the first load, which the poll allows for.
        TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count + 1, 5000);
        List<View> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Starting at 1 skips the header, so the returned list holds exactly count rows.
        for (int i = 1; i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    private static String status(View row) {
        return ((TextView) row.findViewById(R.id.use_status)).getText().toString();
    }

    private static String opened(MyOrderListActivity activity, View row) {
        // getNextStartedActivity consumes the intent it returns, so each call reports only the
        // screen started by this click.
        row.findViewById(R.id.order_item_front).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachOrderShowsItsStateAndOpensItsScreen() {
        MyOrderListActivity activity = open("test-token-1", new Intent());
        // User 1's all tab lists an unpaid order, a shipped one and a voucher, in that order.
        List<View> all = rows(activity.allOrdersFragment, 3);
        assertEquals("未付款", status(all.get(0)));
        assertEquals("未收货", status(all.get(1)));
        assertEquals("1张电子券未使用", status(all.get(2)));
        assertEquals(WXPayEntryActivity.class.getName(), opened(activity, all.get(0)));
        assertEquals(MyOrderInfoActivity.class.getName(), opened(activity, all.get(1)));
        assertEquals(CouponActivity.class.getName(), opened(activity, all.get(2)));
        assertEquals(1, rows(activity.unpaidFragment, 1).size());

        // The order count is taken before paying so the last assert shows that pressing pay adds
        // no order to the Store.
        int orders = store.orders.size();
        WXPayEntryActivity pay = payTheUnpaidOrder();
        assertEquals("订单号:20240103000003", ((TextView) pay.findViewById(R.id.order_id)).getText().toString());
        pay.findViewById(R.id.pay).performClick();
        TestBackend.idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null, 5000);
        // The started intent must carry wx_type 5, the same value the paid answer's getType
        // returns in the test below.
        assertEquals(5, shadowOf(pay).getNextStartedActivity().getIntExtra("wx_type", 0));
        assertEquals(orders, store.orders.size());
    }

    /** The pay screen of user 1's unpaid order, as its row in 未付款 opens it. */
    private static WXPayEntryActivity payTheUnpaidOrder() {
        MyOrderListActivity activity = open("test-token-1", new Intent());
        // The intent the unpaid row starts is replayed into a real WXPayEntryActivity so that
        // screen's views can be driven.
        rows(activity.unpaidFragment, 1).get(0).findViewById(R.id.order_item_front).performClick();
        return Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aDeletedOrderLeavesTheListAndTheServersLists() {
        Store.Order order = new Store.Order();
        synchronized (store) {
            // Under the Store lock, the id comes from Store.nextId over the orders and is appended
            // to a fixed prefix to form the order number; the record belongs to user 4, with goods
            // 1 and count 1.
            order.id = store.nextId(store.orders, o -> o.id);
            order.order_id = "2099010100" + order.id;
            order.user_id = 4;
            order.goods_id = 1;
            order.count = 1;
            store.orders.add(order);
        }
        MyOrderListActivity activity = open("test-token-4", new Intent());
        // Delete is pressed on the only row, then rows(…, 0) waits until the tab shows just its
        // header, so the row has left the list.
        rows(activity.allOrdersFragment, 1).get(0).findViewById(R.id.delete_order).performClick();
        rows(activity.allOrdersFragment, 0);
        // The Store keeps the record but marks it deleted = 1; reopening as user 4 shows an empty
        // unpaid tab, so the server's lists hide it too.
        assertEquals(1, order.deleted);
        MyOrderListActivity again = open("test-token-4", new Intent());
        assertTrue(rows(again.unpaidFragment, 0).isEmpty());
    }

    @Test
    public void afterPayingMyGoodsOpenTheListWhichGoesHomeOnBack() {
        WXPayEntryActivity pay = payTheUnpaidOrder();
        // WeChat's stand-in always answers unpaid: the paid answer is made here, by the test.
        pay.onResp(new BaseResp() {
            @Override
            public int getType() {
                return 5;
            }
        });
        Intent paid = shadowOf(pay).getNextStartedActivity();
        assertEquals(PayDoneActivity.class.getName(), paid.getComponent().getClassName());
        PayDoneActivity done = Robolectric.buildActivity(PayDoneActivity.class, paid).setup().get();
        done.findViewById(R.id.my_good).performClick();
        Intent list = shadowOf(done).getNextStartedActivity();
        assertEquals(MyOrderListActivity.class.getName(), list.getComponent().getClassName());
        // The my-goods button both starts the order list and finishes PayDoneActivity.
        assertTrue(done.isFinishing());

        // Opened with the intent PayDoneActivity built, the list's back button must start
        // HomeActivity.
        MyOrderListActivity orders = open("test-token-1", list);
        orders.findViewById(R.id.btn_back).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
    }
}
