/*
 * Sets up user 4's orders by inserting them straight into the backend's Store with orderOfUser4,
 * then opens OrderListActivity or OrderDetailActivity and waits for it to load. Across the tests,
 * status 0 shows as 未付款 and 2 as 配送中; cancelling stores 5 and confirming stores 3, which stored
 * reads back. open and orderOfUser4 are public statics that other code can use. User 4's orders
 * are removed from the store after each test.
 */
package com.galrovia.main.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.TestBackend;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Store;
import unnamed.LoginManager;

/** My orders are listed, newest first, with their state, and open the order's page, where cancelling an
 * unpaid order and confirming a delivered one change it on the server. */
@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {
    /**
     * Static, so that the static helpers orderOfUser4 and stored can reach it.
     */
    private static final Store store = TestBackend.start().store();

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @After
    public void dropTheOrdersOfUser4() {
        synchronized (store) {
            store.orders.removeIf(o -> o.user_id == 4);
        }
    }

    /** An order of 大卫 (user 4, logged in) for one of the goods, in the given state. */
    public static Store.Order orderOfUser4(int goodsId, int status) {
        // Saving the login here means any page opened next runs as user 4.
        LoginManager.getInstance().saveLogin("test-token-4", false);
        synchronized (store) {
            Store.Order o = new Store.Order();
            // nextId picks an id from the orders' existing ids; the order_id string made from it
            // is what the pages and intents pass around.
            o.id = store.nextId(store.orders, x -> x.id);
            o.order_id = "40000" + o.id;
            o.user_id = 4;
            o.goods_id = goodsId;
            o.count = 1;
            o.status = status;
            // count is 1, so the amount is one unit's price, for example 68 for goods 1.
            o.amount = store.goods(goodsId).price;
            o.phone = "13800000004";
            o.created = o.updated = Store.now();
            store.orders.add(o);
            return o;
        }
    }

    @Test
    public void myOrdersAreListedAndOpenTheirPage() {
        orderOfUser4(1, 0);
        Store.Order shipping = orderOfUser4(2, 2);
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, new Intent()).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.prlv_order)).getRefreshableView();
        // The adapter counts one row more than the two orders; newest first puts the later
        // shipping order at position 1 and the unpaid one at 2.
        TestBackend.idleUntil(() -> rows.getAdapter().getCount() == 3, 5000);

        View first = rows.getAdapter().getView(1, null, rows);
        assertEquals("配送中", ((TextView) first.findViewById(R.id.tv_order_state)).getText().toString());
        assertEquals("未付款", ((TextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.tv_order_state)).getText().toString());
        // An item click at position 1 must start OrderDetailActivity with the shipping order's
        // order_id.
        rows.performItemClick(first, 1, 1);
        Intent toDetail = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        assertEquals(shipping.order_id, toDetail.getStringExtra("order_id"));
    }

    /** The order's page as the order list opens it, once loaded. */
    public static OrderDetailActivity open(Store.Order order) {
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("order_id", order.order_id)).setup().get();
        // The status text is empty until the order has loaded, which takes up to 5000 ms.
        TestBackend.idleUntil(() -> status(detail).length() > 0, 5000);
        return detail;
    }

    private static String status(OrderDetailActivity detail) {
        return ((TextView) detail.findViewById(R.id.tv_order_status)).getText().toString();
    }

    private static int stored(Store.Order order) {
        synchronized (store) {
            return store.order(order.order_id).status;
        }
    }

    @Test
    public void anUnpaidOrderIsCancelledAndADeliveredOneConfirmed() {
        Store.Order unpaid = orderOfUser4(1, 0);
        OrderDetailActivity detail = open(unpaid);
        assertEquals("未付款  68元 ×1", status(detail));
        detail.findViewById(R.id.tv_order_cancel).performClick();
        // Cancelling asks for confirmation in a dialog; maintab_ok accepts it.
        ShadowDialog.getLatestDialog().findViewById(R.id.maintab_ok).performClick();
        TestBackend.idleUntil(() -> status(detail).equals("已关闭"), 5000);
        assertEquals(5, stored(unpaid));

        Store.Order shipping = orderOfUser4(2, 2);
        OrderDetailActivity delivered = open(shipping);
        assertEquals("配送中", status(delivered));
        delivered.findViewById(R.id.tv_order_confirm).performClick();
        TestBackend.idleUntil(() -> status(delivered).equals("已收货"), 5000);
        assertEquals(View.GONE, delivered.findViewById(R.id.tv_order_confirm).getVisibility());
        assertEquals(3, stored(shipping));
    }

    @Test
    public void aDoubleTappedConfirmShowsTheOrderReceived() {
        // Both taps on confirm happen before any reply is handled; after settling, the page must
        // still end on 已收货.
        OrderDetailActivity delivered = open(orderOfUser4(2, 2));
        delivered.findViewById(R.id.tv_order_confirm).performClick();
        delivered.findViewById(R.id.tv_order_confirm).performClick();
        TestBackend.settle(1000);
        assertEquals("已收货", status(delivered));
    }
}
