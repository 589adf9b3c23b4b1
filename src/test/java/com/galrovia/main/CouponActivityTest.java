/*
 * Opens CouponActivity for one order id and waits for its codes to load. It then checks the code
 * text, the unused-count line and the shop name. Last, it checks that tapping the shop row starts
 * ShopActivity with sec_id 3.
 */
package com.galrovia.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A voucher order shows its codes, how many are unused and its shop, which opens. */
@RunWith(RobolectricTestRunner.class)
public class CouponActivityTest {

    @BeforeClass
    public static void backend() {
        // The activity loads its order from this backend, so the backend is started once before
        // any test builds the activity.
        TestBackend.start();
    }

    @Test
    public void aVoucherOrderShowsItsCodesAndOpensItsShop() {
        CouponActivity coupon = Robolectric.buildActivity(CouponActivity.class,
                new Intent().putExtra("order_id", "20240101000001")).setup().get();
        TextView codes = coupon.findViewById(R.id.coupon_code);
        // The texts fill in after setup, so the checks first wait for the codes view to be
        // non-empty; both codes sit in one TextView, joined by a newline.
        TestBackend.idleUntil(() -> codes.getText().length() > 0, 5000);
        assertEquals("880123456789\n880123456790", codes.getText().toString());
        assertEquals("1张电子券未使用", ((TextView) coupon.findViewById(R.id.good_status)).getText().toString());
        assertEquals("三里屯咖啡", ((TextView) coupon.findViewById(R.id.poi_name)).getText().toString());

        coupon.findViewById(R.id.poi_name_ll).performClick();
        // The click does not start ShopActivity; the shadow only records the intent, and
        // getNextStartedActivity reads it from there.
        Intent shop = shadowOf(coupon).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(3, shop.getIntExtra("sec_id", 0));
    }
}
