/*
 * Opens the shop screen for sec_id 3 and waits for the title to replace its placeholder. It then
 * checks the shop's name, phone and hours lines and one good in its list. Finally it recreates the
 * activity, as turning the screen does, and waits for the new instance to load the title again.
 */
package com.galrovia.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A shop's page (name, address, phones, hours) with its goods. */
@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Test
    public void showsTheShopAndItsGoods() {
        // The controller is kept so that recreate() can be called on it later.
        ActivityController<ShopActivity> shop = Robolectric.buildActivity(ShopActivity.class, new Intent().putExtra("sec_id", 3)).setup();
        ShopActivity a = shop.get();
        TextView title = a.findViewById(R.id.shop_title_textview);
        // "商家" is the title shown before the shop's answer arrives.
        TestBackend.idleUntil(() -> !"商家".contentEquals(title.getText()), 5000);
        assertEquals("三里屯咖啡", title.getText());
        // The phone line keeps a trailing space after the number.
        assertEquals("电话:010-65000003 ", ((TextView) a.findViewById(R.id.shop_telephone_textview)).getText());
        assertEquals("时间:08:00-21:00", ((TextView) a.findViewById(R.id.shop_open_time_textview)).getText());
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.shop_list_pull_refresh_list_view)).getRefreshableView();
        // getItemAtPosition counts any header rows of the list.
        assertEquals("三里屯咖啡双人下午茶券", ((unnamed.GoodListResult.GoodItem) list.getItemAtPosition(2)).name);

        // recreate() builds a new instance with the same intent, whose title view must fill in
        // again.
        TextView turned = shop.recreate().get().findViewById(R.id.shop_title_textview); // the screen is turned
        TestBackend.idleUntil(() -> "三里屯咖啡".contentEquals(turned.getText()), 5000);
    }
}
