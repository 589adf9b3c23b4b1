/*
 * Checks paying an unpaid order of user 4 with WeChat, from the order page through PayActivity to
 * WXPayEntryActivity. The helper walks the screens and returns the intent PayActivity starts; each
 * test then gives the pay entry an answer and checks the pay screen, the toast, the order in the
 * Store and the kept order id. Orders of user 4 are removed after each test.
 */
package com.galrovia.main.wxapi;

import static com.galrovia.main.ui.OrderListActivityTest.orderOfUser4;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galrovia.main.R;
import com.galrovia.main.TestBackend;
import com.galrovia.main.ui.OrderDetailActivity;
import com.galrovia.main.ui.OrderListActivityTest;
import com.galrovia.main.ui.PayActivity;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.WAPreferences;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** PayActivity and the pay entry: paying an unpaid order with WeChat; WeChat's answer closes the pay screen and opens the order, or says it failed. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    private final Store store = TestBackend.start().store();
    /**
     * Both are set by payFromTheOrderPage, which each test calls before reading them.
     */
    private Store.Order order;
    private PayActivity pay;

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

    /** Pays an unpaid voucher order from its page; returns the intent WeChat's answer comes with. */
    private Intent payFromTheOrderPage() {
        order = orderOfUser4(1, 0);
        // The pay screen keeps the order under the user's id, which comes with the server's answer to the login.
        TestBackend.idleUntil(() -> App.getConfig().getUID() == 4, 5000);
        OrderDetailActivity detail = OrderListActivityTest.open(order);
        detail.findViewById(R.id.tv_pay_confirm).performClick();
        // The pay screen is built from the intent the order page started, so it gets exactly what
        // that page passes.
        pay = Robolectric.buildActivity(PayActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        pay.findViewById(R.id.tv_pay_weixin).performClick();
        // peek waits without taking the started intent, which the next line takes.
        TestBackend.idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null, 5000);
        return shadowOf(pay).getNextStartedActivity();
    }

    private String kept(String key) {
        // The key is the user id followed by the name, so user 4's order id sits under 4order_id.
        return WAPreferences.readPreference(RuntimeEnvironment.getApplication(), "order_detail", App.getConfig().getUID() + key);
    }

    @Test
    public void anUnpaidAnswerSaysSoAndLeavesTheOrderUnpaid() {
        Intent answer = payFromTheOrderPage();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        assertTrue(entry.isFinishing());
        // The failure toast has its own view; its image's background resource must be pay_failed.
        assertEquals(R.drawable.pay_failed, shadowOf(ShadowToast.getLatestToast().getView().findViewById(R.id.iv_show)
                .getBackground()).getCreatedFromResId());
        assertFalse(pay.isFinishing());
        synchronized (store) {
            assertEquals(0, store.order(order.order_id).status);
        }
        // After an unpaid answer the kept order id is still stored.
        assertEquals(order.order_id, kept("order_id"));
    }

    @Test
    public void aPaidAnswerClosesThePayScreenAndOpensTheOrder() {
        payFromTheOrderPage();
        // An empty intent gives setup nothing to handle; the answer comes later through a direct
        // onResp call.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
        // WeChat's stand-in always answers unpaid: the paid answer is made here, by the test.
        BaseResp paid = new BaseResp() {
            @Override
            public int getType() {
                return 5;
            }
        };
        entry.onResp(paid);
        assertTrue(pay.isFinishing());
        Intent toOrder = shadowOf(entry).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), toOrder.getComponent().getClassName());
        assertEquals(order.order_id, toOrder.getStringExtra("order_id"));
        assertEquals(1, toOrder.getIntExtra("order_type", 0));
        // A paid order clears the kept id to the empty string.
        assertEquals("", kept("order_id"));
    }
}
