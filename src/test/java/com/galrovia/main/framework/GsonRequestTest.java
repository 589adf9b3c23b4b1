/*
 * Sends requests through the app's own networking, a GsonRequest queued on DataProvider and
 * UploadUtil.post, to the backend from TestBackend, and checks that the replies parse and report
 * success. post() turns the callback-based request into a blocking call. The first test covers
 * forms built by API.getParamsV25 and API.getParams, and the second covers a multipart picture
 * upload.
 */
package com.galrovia.main.framework;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galrovia.main.TestBackend;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.retbean.TimeStampBean;
import com.galrovia.main.retbean.UploadPicBean;
import com.galrovia.main.retbean.UserBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.UploadUtil;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The wire rules the A screens rest on, as the backend stand-in checks them. */
@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    private <T> T post(String url, Map<String, String> form, Class<T> clazz) {
        // A one-slot array lets the lambdas store either the parsed reply or the error; whichever
        // arrives first ends the wait.
        Object[] got = new Object[1];
        DataProvider.getProvider(RuntimeEnvironment.getApplication()).addRequest(this,
                new GsonRequest<T>(url, form, clazz, r -> got[0] = r, e -> got[0] = e));
        TestBackend.idleUntil(() -> got[0] != null, 5000);
        // If the error callback fired, the cast throws ClassCastException and the test fails.
        return clazz.cast(got[0]);
    }

    @Test
    public void signedFormsGoToTheBackendAndAreAccepted() {
        Params.UserParam param = new Params.UserParam();
        param.access_token = "test-token-1";
        UserBean user = post("http://apiv25.backend.example/v2/user/info",
                API.getParamsV25(new Gson().toJson(param)), UserBean.class);
        assertTrue(user.isSuccess());
        assertNotNull(user.body.pUser.pName);

        // Even an empty map, once passed through getParams, must be accepted.
        TimeStampBean time = post("http://api.share-app.example/v2/misc/timestamp",
                API.getParams(new HashMap<String, String>()), TimeStampBean.class);
        assertTrue(time.isSuccess());
    }

    @Test
    public void uploadPostsTheFileAsMultipart() throws Exception {
        File pic = File.createTempFile("pic", ".png");
        // A four-byte file is enough; it goes under the form field picture, with the token as a
        // plain field.
        Files.write(pic.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        String json = UploadUtil.post("https://api.sample-host.example/v2/article/upload_article_pic",
                Collections.singletonMap("access_token", "test-token-1"),
                Collections.singletonMap("picture", pic), "picture");
        UploadPicBean bean = new Gson().fromJson(json, UploadPicBean.class);
        assertTrue(bean.isSuccess());
        assertNotNull(bean.body.picture_url);
    }
}
