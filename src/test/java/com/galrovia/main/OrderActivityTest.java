/*
 * Drives OrderActivity as user 4, opened with goods id, category, name, price and unit extras as
 * the goods page passes them. The main test adds an address through AddAddrActivity, raises the
 * count to 2, pays through WXPayEntryActivity and feeds back an unpaid answer. It then finds the
 * order in the unpaid tab and in the Store with its count, amount and address. Other tests check
 * that home delivery needs an address, that a voucher needs none and its count cannot drop below
 * 1, and that a pay started while logged out stops at the login screen. User 4's addresses and
 * orders are removed after each test.
 */
package com.galrovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrovia.main.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.Store;
import unnamed.LoginManager;

/** An order of goods delivered home with a new address is paid, unpaid by WeChat, and waits in 未付款; the order form's rules. */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {
    private final Store store = TestBackend.start().store();

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /** Lets the login refresh of the last screen arrive before the application ends. */
    @After
    public void dropTheAddressesOfUser4() {
        // After settling, removes user 4's addresses and orders under the Store lock, so the next
        // test starts with none.
        TestBackend.settle(500);
        synchronized (store) {
            store.addresses.removeIf(a -> a.user_id == 4);
            store.orders.removeIf(o -> o.user_id == 4);
        }
    }

    /** The order screen as the goods page opens it. */
    private static OrderActivity open(int goodId, int category, String name, float price, String unit) {
        LoginManager.getInstance().saveLogin("test-token-4", false);
        return Robolectric.buildActivity(OrderActivity.class, new Intent().putExtra("good_id", goodId)
                .putExtra("category", category).putExtra("good_unit", unit).putExtra("good_name", name)
                .putExtra("good_price", price)).setup().get();
    }

    /**
     * Reads through the window's decor view so lookups by id work for an activity just as the View
     * overload does for list rows.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void anItemDeliveredToANewAddressIsPaidAndWaitsUnpaid() {
        OrderActivity order = open(2, 1, "老北京烤鸭礼盒", 128f, "盒");
        ShadowActivity shadow = shadowOf(order);
        order.findViewById(R.id.add_addr).performClick();
        // The intent is kept because receiveResult matches the result to this request.
        Intent add = shadow.getNextStartedActivity();
        AddAddrActivity form = Robolectric.buildActivity(AddAddrActivity.class, add).setup().get();
        ((EditText) form.findViewById(R.id.name)).setText("大卫");
        ((EditText) form.findViewById(R.id.phone)).setText("13800000004");
        ((EditText) form.findViewById(R.id.region)).setText("北京 北京市 东城区");
        ((EditText) form.findViewById(R.id.addr_detail)).setText("南锣鼓巷 21 号");
        form.findViewById(R.id.save_info).performClick();
        TestBackend.idleUntil(form::isFinishing, 5000);
        // Robolectric does not pass results between activities, so the form's result intent is
        // handed to the order screen by hand with RESULT_OK.
        shadow.receiveResult(add, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        // The shown line is built from the region's three space-separated parts and the detail,
        // with no space between the first two parts.
        assertEquals("北京北京市 东城区 南锣鼓巷 21 号", text(order, R.id.add_addr_desc));

        order.findViewById(R.id.plus).performClick();
        // Plus raises the count from 1 to 2, so the total is 2 × 128 = 256, shown with two
        // decimals.
        assertEquals("合计:256.00元", text(order, R.id.total_price));
        order.findViewById(R.id.good_go_pay).performClick();
        Intent pay = shadow.getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        ActivityController<WXPayEntryActivity> screen = Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup();
        WXPayEntryActivity entry = screen.get();
        // The pay screen loads the order from the backend, so its total is polled before the name
        // and count are read.
        TestBackend.idleUntil(() -> text(entry, R.id.total_price).equals("合计:256.00元"), 5000);
        assertEquals("老北京烤鸭礼盒", text(entry, R.id.good_name));
        assertEquals("x2", text(entry, R.id.count));
        entry.findViewById(R.id.pay).performClick();
        TestBackend.idleUntil(() -> shadowOf(entry).peekNextStartedActivity() != null, 5000);
        // WeChat's answer comes back to this screen (singleTop): unpaid
        screen.newIntent(shadowOf(entry).getNextStartedActivity());
        assertTrue(entry.isFinishing());
        // The unpaid answer must finish the screen and show a toast whose icon background was
        // created from the pay_failed drawable.
        assertEquals(R.drawable.pay_failed, shadowOf(ShadowToast.getLatestToast().getView().findViewById(R.id.iv_show)
                .getBackground()).getCreatedFromResId());

        MyOrderListActivity orders = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
        // Reuses MyOrderListActivityTest's helper; the unpaid tab must hold exactly this one
        // order.
        View row = MyOrderListActivityTest.rows(orders.unpaidFragment, 1).get(0);
        // The row shows the price as a float (128.0), then the unit, two spaces and the count.
        assertEquals("128.0盒  x2", text(row, R.id.count));
        synchronized (store) {
            // The Store record shows the order was saved with count 2, amount 2 × 128 = 256.0, and
            // the detail line typed into the form.
            Store.Order placed = Store.find(store.orders, o -> o.user_id == 4);
            assertEquals(2, placed.count);
            assertEquals(256.0, placed.amount, 0);
            assertEquals("南锣鼓巷 21 号", placed.detail);
        }
    }

    @Test
    public void homeDeliveryNeedsAnAddressAVoucherNoneAndTheCountStaysPositive() {
        OrderActivity item = open(2, 1, "老北京烤鸭礼盒", 128f, "盒");
        // User 4 has no address yet, so after a 300 ms settle, pressing pay must only toast and
        // start no activity.
        TestBackend.settle(300);
        item.findViewById(R.id.good_go_pay).performClick();
        assertEquals("请添加地址", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(item).getNextStartedActivity());

        // Category 0 opens the voucher goods, whose form hides the add-address button.
        OrderActivity voucher = open(1, 0, "三里屯咖啡双人下午茶券", 68f, "份");
        assertEquals(View.GONE, voucher.findViewById(R.id.add_addr).getVisibility());
        // Minus at count 1 leaves the count at 1, keeping it positive.
        voucher.findViewById(R.id.minus).performClick();
        assertEquals("1", text(voucher, R.id.goodcount));
        voucher.findViewById(R.id.good_go_pay).performClick();
        // The default of -1 shows that the extra is present: a voucher's pay intent carries
        // addr_id 0.
        assertEquals(0, shadowOf(voucher).getNextStartedActivity().getIntExtra("addr_id", -1));
    }

    @Test
    public void aPayLeftAtTheLoginScreenDoesNotGoOn() {
        // Logged out, pay opens LoginActivity. Pausing and resuming the order screen, as when
        // coming back from login, must not start anything further.
        LoginManager.getInstance().logout();
        ActivityController<OrderActivity> screen = Robolectric.buildActivity(OrderActivity.class, new Intent()
                .putExtra("good_id", 1).putExtra("category", 0).putExtra("good_price", 68f)).setup();
        screen.get().findViewById(R.id.good_go_pay).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        screen.pause().resume();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }
}
