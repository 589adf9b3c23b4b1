package com.galrovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.galrovia.widget.UDTabButton;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.LoginManager;

/** B28–B32 and B53: the Mine pages of the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class MinePagesTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Test
    public void theOldMineScreenOffersLoginOrTheUsersPages() {
        MineActivity out = Robolectric.buildActivity(MineActivity.class).setup().get();
        assertNull(out.findViewById(R.id.mine_my_recommend_tab));
        out.findViewById(R.id.mine_unlogin_login_button).performClick();
        assertEquals(PerfectPersonalInformationActivity.class.getName(),
                shadowOf(out).getNextStartedActivity().getComponent().getClassName());

        LoginManager.getInstance().saveLogin("test-token-1", false);
        MineActivity in = Robolectric.buildActivity(MineActivity.class).setup().get();
        assertEquals("我的推荐", ((UDTabButton) in.findViewById(R.id.mine_my_recommend_tab)).getTextView().getText());
        assertNotNull(in.findViewById(R.id.mine_setting_textview));
    }

    @Test
    public void feedbackIsAWebPageOfTheUsersToken() {
        LoginManager.getInstance().saveLogin("test-token-1", false);
        FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class, new Intent()).setup().get();
        WebView web = a.findViewById(R.id.activity_detail_webView);
        assertEquals("http://m.sample-app.example/feedback/index/access_token/test-token-1",
                shadowOf(web).getLastLoadedUrl());
    }
}
