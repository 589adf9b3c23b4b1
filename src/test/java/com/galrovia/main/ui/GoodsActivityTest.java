/*
 * Opens GoodsActivity for a goods id, logged in with test-token-4, and waits until the price is
 * filled from the backend. Each test then checks the shown fields and what a tap on the order bar
 * starts: OrderFillActivity for goods 2, and nothing for sold-out goods 4.
 */
package com.galrovia.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.TestBackend;
import com.galrovia.main.pojo.Goods;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.LoginManager;

/** The goods page shows the goods, its articles and info, and buys it; sold-out goods can't be bought. */
@RunWith(RobolectricTestRunner.class)
public class GoodsActivityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    private static GoodsActivity open(int goodsId) {
        // The login is saved before the activity is built, so the page loads as this user.
        LoginManager.getInstance().saveLogin("test-token-4", false);
        GoodsActivity goods = Robolectric.buildActivity(GoodsActivity.class, new Intent().putExtra("goods_id", goodsId)).setup().get();
        // A non-empty price marks the load as done; idleUntil waits up to 5000 ms for it.
        TestBackend.idleUntil(() -> ((TextView) goods.findViewById(R.id.tv_price)).length() > 0, 5000);
        return goods;
    }

    @Test
    public void theGoodsIsShownWithItsArticlesAndInfoAndBought() {
        GoodsActivity goods = open(2);
        assertEquals("128元", ((TextView) goods.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("整只烤鸭配荷叶饼和酱", ((TextView) goods.findViewById(R.id.tv_goods_need_know)).getText().toString());
        TextView author = goods.findViewById(R.id.tv_detail_article_author);
        assertEquals("小明", author.getText().toString());

        goods.findViewById(R.id.ll_create_order).performClick();
        // Takes the intent the tap started; its goods_info extra must carry goods id 2 on to the
        // order form.
        Intent toFill = shadowOf(goods).getNextStartedActivity();
        assertEquals(OrderFillActivity.class.getName(), toFill.getComponent().getClassName());
        assertEquals(2, ((Goods) toFill.getSerializableExtra("goods_info")).pGoodsId);
    }

    @Test
    public void soldOutGoodsIsNotBought() {
        GoodsActivity goods = open(4);
        assertEquals("已售罄", ((TextView) goods.findViewById(R.id.tv_create_order)).getText().toString());
        goods.findViewById(R.id.ll_create_order).performClick();
        // Null means the tap on sold-out goods started no activity.
        assertNull(shadowOf(goods).getNextStartedActivity());
    }
}
