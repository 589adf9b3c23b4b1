/*
 * Checks that pressing buy in GoodsActivity while logged out shows the login dialog, and where
 * each of its two buttons leads. The WeChat button starts an activity; that intent is reused with
 * an auth-denied error added to start WXEntryActivity, which must toast the refusal and leave the
 * user logged out. The other button must start LoginActivity.
 */
package com.galrovia.main.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.galrovia.main.LoginActivity;
import com.galrovia.main.R;
import com.galrovia.main.TestBackend;
import com.galrovia.main.ui.GoodsActivity;
import com.galrovia.main.utils.App;
import com.galrovia.main.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.LoginManager;

/** An action that needs a login, taken logged out, prompts for it: WeChat (here the user refuses in WeChat) or the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginPromptTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Test
    public void buyingLoggedOutPromptsForLogin() {
        // Logs out first so that the buy click needs a login.
        LoginManager.getInstance().logout();
        GoodsActivity goods = Robolectric.buildActivity(GoodsActivity.class, new Intent().putExtra("goods_id", 2)).setup().get();
        // A non-empty price shows the goods have loaded before the buy click.
        TestBackend.idleUntil(() -> ((TextView) goods.findViewById(R.id.tv_price)).length() > 0, 5000);

        goods.findViewById(R.id.ll_create_order).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.ll_wx_btn).performClick();
        // The dialog must close as soon as a choice is made.
        assertFalse(prompt.isShowing());
        // in WeChat the user refuses; WeChat answers so, and the user stays logged out
        Intent refused = shadowOf(goods).getNextStartedActivity().putExtra("wx_errcode", BaseResp.ErrCode.ERR_AUTH_DENIED);
        // Starting WXEntryActivity with that intent plays WeChat's answer back to the app.
        Robolectric.buildActivity(WXEntryActivity.class, refused).setup();
        assertEquals("授权被拒绝", ShadowToast.getTextOfLatestToast());
        assertFalse(App.isLogin());
        // Still logged out, a second buy click must show the prompt again.
        goods.findViewById(R.id.ll_create_order).performClick();
        prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.ll_wb_btn).performClick();
        assertTrue(!prompt.isShowing());
        assertEquals(LoginActivity.class.getName(), shadowOf(goods).getNextStartedActivity().getComponent().getClassName());
    }
}
