/*
 * Checks that the application Robolectric builds from the manifest is App and that its start-up
 * left its marks: the context App hands out, SizeFactory's screen width, an initialised
 * ImageLoader and a start request for XGPushService.
 */
package com.galrovia.main.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.android.tpush.service.XGPushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's application is App, and its start-up sets the app's state. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startUpSetsTheAppState() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        assertSame(app, App.getContext());
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, SizeFactory.getScreenWidth());
        assertTrue(ImageLoader.getInstance().isInited());
        // getNextStartedService gives the earliest service start not yet taken, so the push
        // service must be the first one the app started.
        assertEquals(XGPushService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
