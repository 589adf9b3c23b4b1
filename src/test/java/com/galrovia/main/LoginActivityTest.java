package com.galrovia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.Store;
import unnamed.LoginManager;

/** Logging in (SMS code, password, Weibo), registering, a new password, personal info. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    private static Store store() {
        return TestBackend.start().store();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** The screen the activity started, started as the system would. */
    private static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class named in the recorded intent is loaded, checked to be an Activity and built
        // with that same intent, so its extras reach the new screen.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** Sends the code to the mobile number and types the code the server texted. */
    private static void smsCode(Activity a, int mobileId, int sendId, int codeId, String mobile) {
        type(a, mobileId, mobile);
        View send = a.findViewById(sendId);
        send.performClick();
        // The send button going GONE marks the code as sent; only after that can the store return
        // a code to type.
        TestBackend.idleUntil(() -> send.getVisibility() == View.GONE, 5000);
        type(a, codeId, store().smsCode(mobile));
    }

    @Test
    public void quickLoginWithAnSmsCodeIsAlsoVersionAsLogin() {
        LoginActivity a = login();
        smsCode(a, R.id.easy_login_mobile_edittext, R.id.easy_login_send_validate_code_button,
                R.id.easy_login_validate_code_edittext, "13800000006");
        a.findViewById(R.id.easy_login_login_button).performClick();
        // The activity finishing marks the end of the login request.
        TestBackend.idleUntil(a::isFinishing, 5000);
        Store.User u = store().userByMobile("13800000006");
        assertEquals(u.token, LoginManager.getInstance().getToken());
        assertTrue(App.isLogin());
        assertEquals(u.token, App.getConfig().getUserToken());
        // The profile arrives after the login itself, so the check on the UID waits instead of
        // asserting at once.
        TestBackend.idleUntil(() -> App.getConfig().getUID() == u.id, 5000);
        assertEquals("小红", App.getConfig().getUesr().pName);
    }

    @Test
    public void passwordLogin() {
        LoginActivity a = login();
        type(a, R.id.password_login_mobile_edittext, "13800000004");
        type(a, R.id.password_login_validate_code_edittext, "123456");
        a.findViewById(R.id.password_login_login_button).performClick();
        TestBackend.idleUntil(a::isFinishing, 5000);
        assertEquals(3027, shadowOf(a).getResultCode());
        assertEquals("test-token-4", LoginManager.getInstance().getToken());
    }

    @Test
    public void registerThenCompleteThePersonalInfo() throws Exception {
        LoginActivity a = login();
        a.findViewById(R.id.new_user_register_imageview).performClick();
        Activity regist = next(a);
        smsCode(regist, R.id.regist_activity_mobile_edittext, R.id.regist_activity_valida_code_button,
                R.id.regist_activity_validate_code_edittext, "13900000601");
        type(regist, R.id.regist_activity_set_new_password_edittext, "secret66");
        regist.findViewById(R.id.regist_activity_next_step_button).performClick();
        TestBackend.idleUntil(regist::isFinishing, 5000);
        Store.User u = store().userByMobile("13900000601");
        // The store holds API.md5 of the password, so the check compares hashes, not the typed
        // text.
        assertEquals(API.md5("secret66"), u.password);
        assertEquals(u.token, LoginManager.getInstance().getToken());
        Intent perfect = shadowOf(regist).getNextStartedActivity();
        assertEquals(PerfectPersonalInformationActivity.class.getName(), perfect.getComponent().getClassName());

        // This wait runs before the profile screen is built, so that screen starts with the new
        // user already known.
        TestBackend.idleUntil(() -> LoginManager.getInstance().getUserId() == u.id, 5000);
        Activity p = Robolectric.buildActivity(PerfectPersonalInformationActivity.class, perfect).setup().get();
        p.findViewById(R.id.perfect_information_change_user_imageview).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing item 0 must start an activity for a result; receiveResult answers it with
        // RESULT_OK and the picked file's URI.
        shadowOf(chooser).clickOnItem(0);
        Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        // A successful upload shows only as this toast, so the test waits for its text.
        TestBackend.idleUntil(() -> "图像上传成功".equals(ShadowToast.getTextOfLatestToast()), 5000);

        type(p, R.id.perfect_information_user_name_edittext, "新朋友");
        type(p, R.id.perfect_information_user_email_edittext, "friend@example.com");
        type(p, R.id.perfect_information_user_description_edittext, "喜欢吃");
        ((Spinner) p.findViewById(R.id.perfect_information_user_sex_spinner)).setSelection(1);
        ((Spinner) p.findViewById(R.id.perfect_information_user_location_spinner)).setSelection(1);
        // Spinner position 1 was set for both sex and location; after saving, the store must hold
        // gender 2 and city 上海.
        p.findViewById(R.id.save_info).performClick();
        TestBackend.idleUntil(p::isFinishing, 5000);
        assertEquals("新朋友", u.name);
        assertEquals("friend@example.com", u.email);
        assertEquals("上海", u.city);
        assertEquals(2, u.gender);
        // The stored avatar must be a path under /upload/, which shows the picked file went
        // through the upload.
        assertTrue(u.avatar.contains("/upload/"));
        assertEquals("新朋友", LoginManager.getInstance().getUserInfo().nickname);
        assertEquals("新朋友", App.getConfig().getUesr().pName);
    }

    /**
     * A four-byte temp file is enough for the upload flow; an IOException is rethrown unchecked,
     * so callers need not declare it.
     */
    private static File picture() {
        try {
            File f = File.createTempFile("avatar", ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
            }
            return f;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aForgottenPasswordIsSetAgainWithAnSmsCode() throws Exception {
        LoginActivity a = login();
        a.findViewById(R.id.forget_password_imageview).performClick();
        Activity f = next(a);
        // This is the same user as in the SMS quick login test; its number is read from the store,
        // not typed as a literal.
        Store.User u = store().userByMobile("13800000006");
        smsCode(f, R.id.forget_password_mobile_edittext, R.id.forget_password_send_validate_code_button,
                R.id.forget_password_validate_code_edittext, u.mobile);
        type(f, R.id.forget_password_set_new_password_edittext, "654321");
        f.findViewById(R.id.forget_password_modify_button).performClick();
        TestBackend.idleUntil(f::isFinishing, 5000);
        assertEquals(API.md5("654321"), u.password);
        // The old hash is written straight back to the store, so other tests that log this user in
        // with 123456 still succeed.
        u.password = API.md5("123456");
    }

    @Test
    public void weiboLoginLogsInThisDevicesWeiboAccount() {
        // Logging out first means the token read afterwards can only come from the Weibo login.
        LoginManager.getInstance().logout();
        LoginActivity a = login();
        a.findViewById(R.id.eays_login_weibo_imageview).performClick();
        // LoginActivity finishes as soon as it hands over to WeiBoLoginActivity, which it starts
        // for a result.
        assertTrue(a.isFinishing());
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity weibo = Robolectric.buildActivity(WeiBoLoginActivity.class, intent).setup().get();
        TestBackend.idleUntil(weibo::isFinishing, 5000);
        // The expected account comes from the sns.stub.account property, 1 by default, and the
        // store's Weibo name is built from it.
        String account = System.getProperty("sns.stub.account", "1");
        Store.User u = store().userByToken(LoginManager.getInstance().getToken());
        assertEquals(account, u.wb_id);
        assertEquals("微博用户" + account, u.wb_name);
    }

    @Test
    public void theFormsCheckTheirFieldsBeforeSending() throws Exception {
        LoginActivity a = login();
        a.findViewById(R.id.easy_login_send_validate_code_button).performClick();
        // The toasts are read without waiting, so they must come from checks the screen makes
        // before sending anything.
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.password_login_login_button).performClick();
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        type(a, R.id.password_login_mobile_edittext, "13800000004");
        type(a, R.id.password_login_validate_code_edittext, "123");
        a.findViewById(R.id.password_login_login_button).performClick();
        // A three-character password fails the format check even with a valid mobile number.
        assertEquals("密码格式错误.", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.forget_password_imageview).performClick();
        Activity f = next(a);
        type(f, R.id.forget_password_mobile_edittext, "13800000006");
        f.findViewById(R.id.forget_password_modify_button).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Failing validation finishes neither screen.
        assertFalse(a.isFinishing() || f.isFinishing());
    }

    @Test
    public void theServerRefusesAWrongPasswordAndAWrongCodeAndTheScreenSaysSo() throws Exception {
        LoginActivity a = login();
        type(a, R.id.password_login_mobile_edittext, "13800000004");
        type(a, R.id.password_login_validate_code_edittext, "wrong-pw");
        a.findViewById(R.id.password_login_login_button).performClick();
        // This refusal comes back from the server, so unlike the checks above, the toast is
        // awaited.
        TestBackend.idleUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(a.isFinishing());

        a.findViewById(R.id.new_user_register_imageview).performClick();
        Activity regist = next(a);
        smsCode(regist, R.id.regist_activity_mobile_edittext, R.id.regist_activity_valida_code_button,
                R.id.regist_activity_validate_code_edittext, "13900000602");
        // The right code typed by smsCode is replaced here, so the server must refuse the
        // registration.
        type(regist, R.id.regist_activity_validate_code_edittext, "000000x");
        type(regist, R.id.regist_activity_set_new_password_edittext, "secret66");
        regist.findViewById(R.id.regist_activity_next_step_button).performClick();
        TestBackend.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // A refused registration creates no user and leaves the client logged out.
        assertNull(store().userByMobile("13900000602"));
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }
}
