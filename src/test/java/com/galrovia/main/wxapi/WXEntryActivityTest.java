/*
 * Checks WXEntryActivity against the answers WeChat sends: a login, binding WeChat to a user
 * already signed in, cancel and denial, a share result and a message naming a page. The activity
 * is built from an Intent whose wx_type picks the kind of answer and whose other wx_* extras carry
 * the code, error and extra info. After a login the test compares App's config and LoginManager
 * with the user the backend Store holds.
 */
package com.galrovia.main.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.TestBackend;
import com.galrovia.main.pojo.CMUser;
import com.galrovia.main.ui.ArticleActivity;
import com.galrovia.main.ui.CmMainAct;
import com.galrovia.main.ui.GoodsActivity;
import com.galrovia.main.ui.SettingsAct;
import com.galrovia.main.utils.App;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;
import server.Views;
import unnamed.LoginManager;

/** WeChat's answers, started as WeChat starts the entry activity (its stand-in reads the wx_* extras). */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /**
     * start() is reached again for each test instance to get the Store the assertions read.
     */
    private final Store store = TestBackend.start().store();

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    private static WXEntryActivity fromWeChat(Intent answer) {
        return Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
    }

    /**
     * wx_type 1 is a login answer; errCode 0 lets it go on to the server, while -2 and -4 end it
     * with a toast.
     */
    private static Intent login(String code, int errCode) {
        return new Intent().putExtra("wx_type", 1).putExtra("wx_code", code).putExtra("wx_errcode", errCode);
    }

    @Test
    public void theLoginSheetsWeChatButtonLogsInBothGenerations() {
        LoginManager.getInstance().logout();
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, new Intent().putExtra("article_id", 3))
                .setup().get();
        article.findViewById(R.id.title_bar_right_menu).performClick(); // sharing asks to log in first
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_wx_btn).performClick();
        // The intent the dialog starts is the request to WeChat; handing it to the entry plays the
        // part of WeChat's reply.
        fromWeChat(shadowOf(article).getNextStartedActivity());
        TestBackend.idleUntil(App::isLogin, 5000);
        // The backend names the WeChat user from this account, "1" unless the property is set, so
        // the name and wx_id below share that suffix.
        String account = System.getProperty("sns.stub.account", "1");
        CMUser me = App.getConfig().getUesr();
        assertEquals("微信用户" + account, me.pName);
        assertEquals("微信用户" + account, App.getConfig().getWxName());
        assertEquals(me.pAccessToken, LoginManager.getInstance().getToken());
        assertEquals("wxu-" + account, store.userByToken(me.pAccessToken).wx_id);
    }

    @Test
    /** Logged in by Weibo (as A logs in, the Weibo name kept), the WeChat row of the settings binds WeChat. */
    public void theSettingsRowBindsWeChatToTheLoggedInUser() {
        LoginManager.getInstance().logout();
        Store.User me;
        // The Store is changed only under its lock, as every other access in these tests is.
        synchronized (store) {
            me = store.newUser("绑定者");
            // The token comes from the backend, and App's config gets the server's own JSON view
            // of the same user.
            LoginManager.getInstance().saveLogin(store.login(me), false);
            me.wb_id = "wb-p4bind";
            me.wb_name = "我的微博";
            App.getConfig().setUesr(new Gson().fromJson(new Views(store).self(me), CMUser.class));
        }
        App.getConfig().setWbName(me.wb_name);
        SettingsAct settings = Robolectric.buildActivity(SettingsAct.class).setup().get();
        settings.findViewById(R.id.ll_wx_login).performClick();
        fromWeChat(login("p4bind", 0));
        TestBackend.idleUntil(() -> "微信用户p4bind".equals(App.getConfig().getWxName()), 5000);
        // The code p4bind is bound to the user already signed in, not to a new one.
        assertEquals("wxu-p4bind", me.wx_id);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("微信用户p4bind", ((TextView) settings.findViewById(R.id.tv_wx_arrow)).getText().toString());
    }

    @Test
    public void answersWithoutALoginShowTheirResult() {
        LoginManager.getInstance().logout();
        fromWeChat(login("p4cancel", -2));
        assertEquals("已取消", ShadowToast.getTextOfLatestToast());
        fromWeChat(login("p4deny", -4));
        assertEquals("授权被拒绝", ShadowToast.getTextOfLatestToast());
        // Lets delayed work run, so a login wrongly started by the refused answers would show
        // here.
        TestBackend.settle(300);
        assertFalse(App.isLogin());
        fromWeChat(new Intent().putExtra("wx_type", 2));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMessageFromWeChatOpensWhatItNames() {
        WXEntryActivity goods = fromWeChat(new Intent().putExtra("wx_type", 4)
                .putExtra("wx_ext_info", "src=weixin_webview&type=goods&id=2&app_cityid=11"));
        Intent opened = shadowOf(goods).getNextStartedActivity();
        assertEquals(GoodsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("goods_id", 0));
        WXEntryActivity none = fromWeChat(new Intent().putExtra("wx_type", 4));
        assertEquals(CmMainAct.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
    }
}
