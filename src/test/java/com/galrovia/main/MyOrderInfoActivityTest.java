/*
 * Opens MyOrderInfoActivity for one order id as user 1 and waits for the order's status text. It
 * then checks the goods title and the delivery address, taps buy-again, and expects OrderActivity
 * to start with the order's goods id and category.
 */
package com.galrovia.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.LoginManager;

/** A shipped order shows its goods, state and address, and is bought again. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderInfoActivityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /** Lets the login refresh arrive before the application ends. */
    @After
    public void settle() {
        TestBackend.settle(500);
    }

    @Test
    public void aShippedOrderShowsItsAddressAndIsBoughtAgain() {
        LoginManager.getInstance().saveLogin("test-token-1", false);
        MyOrderInfoActivity info = Robolectric.buildActivity(MyOrderInfoActivity.class,
                new Intent().putExtra("order_id", "20240102000002")).setup().get();
        TextView status = info.findViewById(R.id.good_status);
        // The fields are filled only after the order loads, so the status text is polled before
        // the title and address are read.
        TestBackend.idleUntil(() -> status.getText().toString().equals("等待收货"), 5000);
        assertEquals("老北京烤鸭礼盒", ((TextView) info.findViewById(R.id.good_title)).getText().toString());
        assertEquals("北京 北京市 朝阳区三里屯路 1 号", ((TextView) info.findViewById(R.id.addr)).getText().toString());

        info.findViewById(R.id.re_buy).performClick();
        Intent again = shadowOf(info).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), again.getComponent().getClassName());
        // Goods id 2 with category 1 matches how OrderActivityTest opens the same goods.
        assertEquals(2, again.getIntExtra("good_id", 0));
        assertEquals(1, again.getIntExtra("category", 0));
    }
}
