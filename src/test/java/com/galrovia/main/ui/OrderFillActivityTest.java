/*
 * Fills and submits OrderFillActivity as user 4 against the backend's in-memory Store. open
 * renders the goods through Views as the server would and parses it with Gson, so the form gets
 * the goods_info the goods page passes. The first test sets the receiver in OrderDispatchActivity,
 * hands its result back to the form, submits, and checks the stored order and the saved receiver
 * preference. The second checks goods 1's quantity limits and total, and that goods 2 cannot be
 * submitted without a receiver. After each test, user 4's orders are removed from the store.
 */
package com.galrovia.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.TestBackend;
import com.galrovia.main.pojo.Goods;
import com.galrovia.main.pojo.Order;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.WAPreferences;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.Store;
import server.Views;
import unnamed.LoginManager;

/** An order is filled in (receiver from the region wheel, quantity, phone) and submitted; the form's checks. */
@RunWith(RobolectricTestRunner.class)
public class OrderFillActivityTest {
    /**
     * Takes the store from the backend that start returns; the tests read and change it directly.
     */
    private final Store store = TestBackend.start().store();

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @After
    public void dropTheOrdersOfUser4() {
        // Store access is locked on the store itself, as every use in these tests does.
        synchronized (store) {
            store.orders.removeIf(o -> o.user_id == 4);
        }
    }

    /** The form as the goods page opens it: goods_info is the goods the server showed. */
    private OrderFillActivity open(int goodsId) {
        LoginManager.getInstance().saveLogin("test-token-4", false);
        Goods goods;
        synchronized (store) {
            // Renders goods as the server's JSON, with a null second argument, and parses it into
            // the app's Goods type.
            goods = new Gson().fromJson(new Views(store).goods(store.goods(goodsId), null), Goods.class);
        }
        return Robolectric.buildActivity(OrderFillActivity.class, new Intent().putExtra("goods_info", goods)).setup().get();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aDeliveredOrderIsFilledInAndSubmittedThenPaid() {
        OrderFillActivity fill = open(2);
        fill.findViewById(R.id.rl_order_tianxie_address).performClick();
        // The address row starts OrderDispatchActivity for a result; its intent is used to build
        // the dispatch page.
        ShadowActivity.IntentForResult toDispatch = shadowOf(fill).getNextStartedActivityForResult();
        OrderDispatchActivity dispatch = Robolectric.buildActivity(OrderDispatchActivity.class, toDispatch.intent).setup().get();
        ((EditText) dispatch.findViewById(R.id.et_goods_receiver_name)).setText("大卫");
        ((EditText) dispatch.findViewById(R.id.et_goods_detail_address)).setText("工体北路 8 号");
        // Opens the region wheel and confirms its current choice, which fills in 北京 东城区.
        dispatch.findViewById(R.id.et_order_dispatch_address).performClick();
        dispatch.findViewById(R.id.tv_create_location_confirm).performClick();
        assertEquals("北京 东城区", text(dispatch, R.id.et_order_dispatch_address));
        dispatch.findViewById(R.id.title_bar_right_menu).performClick();
        assertTrue(dispatch.isFinishing());
        // The right menu saves and finishes the dispatch page; its result code and intent are
        // handed to the form by hand, because the two activities were built separately.
        shadowOf(fill).receiveResult(toDispatch.intent, shadowOf(dispatch).getResultCode(), shadowOf(dispatch).getResultIntent());

        ((EditText) fill.findViewById(R.id.et_order_phonenum)).setText("13800000004");
        // One tap raises the quantity from 1 to 2, the count checked in the store.
        fill.findViewById(R.id.iv_order_add).performClick();
        fill.findViewById(R.id.tv_order_submit).performClick();
        // Submitting is asynchronous; the form finishes once the order exists and PayActivity has
        // been started.
        TestBackend.idleUntil(fill::isFinishing, 5000);

        Intent toPay = shadowOf(fill).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), toPay.getComponent().getClassName());
        Order order = (Order) toPay.getSerializableExtra("order_info");
        synchronized (store) {
            Store.Order stored = store.order(order.pOrderId);
            assertEquals(4, stored.user_id);
            assertEquals(2, stored.count);
            assertEquals("北京 东城区", stored.region);
            // Status 0 is a new unpaid order, which the order list shows as 未付款.
            assertEquals(0, stored.status);
        }
        // The receiver is saved as name, region, address and phone joined by commas, under
        // order_detail and keyed by the user id.
        assertEquals("大卫,北京 东城区,工体北路 8 号,13800000004", WAPreferences.readPreference(
                RuntimeEnvironment.getApplication(), "order_detail", "" + App.getConfig().getUID()));
    }

    @Test
    public void theFormSubmitsOnlyWhatTheGoodsNeedsWithinItsQuantities() {
        OrderFillActivity voucher = open(1);
        // Submitting without a phone starts nothing, and these goods show no ll_total_goods row.
        voucher.findViewById(R.id.tv_order_submit).performClick();
        assertNull(shadowOf(voucher).getNextStartedActivity());
        assertEquals(View.GONE, voucher.findViewById(R.id.ll_total_goods).getVisibility());
        // Minus at 1 stays at 1; six taps on add stop at 5, and 5 × 68 gives the 340元 total.
        voucher.findViewById(R.id.iv_order_minus).performClick();
        assertEquals("1", text(voucher, R.id.tv_order_purchase_quantity));
        for (int i = 0; i < 6; i++) {
            voucher.findViewById(R.id.iv_order_add).performClick();
        }
        assertEquals("5", text(voucher, R.id.tv_order_purchase_quantity));
        assertTrue(text(voucher, R.id.tv_order_submit).startsWith("合计 340元"));
        ((EditText) voucher.findViewById(R.id.et_order_phonenum)).setText("13800000004");
        voucher.findViewById(R.id.tv_order_submit).performClick();
        TestBackend.idleUntil(voucher::isFinishing, 5000);
        assertEquals(PayActivity.class.getName(), shadowOf(voucher).getNextStartedActivity().getComponent().getClassName());

        OrderFillActivity delivered = open(2);
        ((EditText) delivered.findViewById(R.id.et_order_phonenum)).setText("13800000004");
        delivered.findViewById(R.id.tv_order_submit).performClick();
        // Goods 2 without a receiver are not submitted; the receiver label turns red instead.
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.red),
                ((TextView) delivered.findViewById(R.id.tv_order_tianxie)).getCurrentTextColor());
        assertNull(shadowOf(delivered).getNextStartedActivity());
    }
}
