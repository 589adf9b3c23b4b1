/*
 * Checks that a user saved through one UserConfig is read back by a new one on the same
 * application, and that clear leaves the defaults.
 */
package com.galrovia.main.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galrovia.main.pojo.CMUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The signed-in user kept in the preferences: what a new session reads back, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class UserConfigTest {

    @Test
    public void storedUserSurvivesAndClearForgetsIt() {
        CMUser user = new CMUser();
        user.pUID = 5;
        user.pUIDLogin = 7;
        user.pAccessToken = "tok";
        user.pName = "ann";
        new UserConfig(RuntimeEnvironment.getApplication()).setUesr(user);

        UserConfig next = new UserConfig(RuntimeEnvironment.getApplication());
        assertEquals("ann", next.getUesr().pName);
        // With pUIDLogin 7 and pUID 5, getUID answers 7.
        assertEquals(7, next.getUID());
        assertEquals("tok", next.getUserToken());

        CMUser noToken = new CMUser();
        noToken.pUID = 9;
        next.setUesr(noToken);
        // Only pUID is set on this user, and getUID now answers 9.
        assertEquals(9, new UserConfig(RuntimeEnvironment.getApplication()).getUID());
        // Saving a user without a token keeps the earlier token "tok".
        assertEquals("tok", new UserConfig(RuntimeEnvironment.getApplication()).getUserToken());

        next.clear();
        UserConfig after = new UserConfig(RuntimeEnvironment.getApplication());
        assertNull(after.getUesr());
        assertEquals(0, after.getUID());
        // After clear the token reads as the empty string, not null.
        assertEquals("", after.getUserToken());
    }
}
