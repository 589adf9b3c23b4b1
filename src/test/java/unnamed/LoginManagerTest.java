/*
 * Checks that the backend accepts a body signed by AppContext and refuses one changed after
 * signing, and that a login kept in LoginManager is checked at each BaseActivity start. A known
 * token fills in the user; one the server refuses marks the token expired.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galrovia.main.BaseActivity;
import com.galrovia.main.TestBackend;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Wire;

/** The rules B's network and login rest on: the signed body as the server reads it; the kept login. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    private static LoginResponse post(String body) {
        // A one-element array lets the listener lambda hand back the reply; the error listener is
        // null, so only a parsed reply ends the wait.
        final LoginResponse[] reply = new LoginResponse[1];
        RequestQueue.getInstance().add(new JsonRequest<LoginResponse>("http://user.example/v2/user/mobile_login",
                body, LoginResponse.class, r -> reply[0] = r, null));
        TestBackend.idleUntil(() -> reply[0] != null, 5000);
        return reply[0];
    }

    @Test
    public void theServerReadsASignedBodyAndRefusesATamperedOne() {
        ApiParams.LoginParams params = new ApiParams.LoginParams();
        params.mobile = "13800000004";
        params.password = AppContext.hashPassword("123456");
        String body = AppContext.getInstance().sign(new Gson().toJson(params));
        assertEquals(4, post(body).data.user.userId);
        // Changing the mobile after signing breaks the signature, so the reply carries
        // Wire.BAD_VERIFY instead of a user.
        assertEquals(Wire.BAD_VERIFY, post(body.replace("13800000004", "13800000001")).code);
    }

    @Test
    public void aKeptLoginLearnsItsUserAtEachStartUntilTheServerRefusesTheToken() {
        LoginManager login = LoginManager.getInstance();
        login.saveLogin("test-token-4", false);
        // Starting a BaseActivity is what sends the kept token to the server.
        Robolectric.buildActivity(BaseActivity.class).setup();
        TestBackend.idleUntil(() -> login.getUserId() == 4, 5000);
        assertEquals("大卫", login.getUserInfo().nickname);
        assertFalse(login.isTokenExpired());

        login.saveLogin("a-token-the-server-never-gave", false);
        Robolectric.buildActivity(BaseActivity.class).setup();
        TestBackend.idleUntil(login::isTokenExpired, 5000);
        // A refused token is marked expired, yet the login stays kept and isLoggedIn stays true.
        assertTrue(login.isLoggedIn());
    }
}
