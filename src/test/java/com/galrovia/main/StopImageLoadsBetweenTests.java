package com.galrovia.main;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The image loader is one object for the whole test run. A picture that a test asked for can come
 * back after that test has ended; its display task then runs while Robolectric sets up the next
 * test, before there is an application, and the old screen's layout fails. Stopping the loader at
 * each set-up makes such late tasks drop their picture (the next test starts its loader again).
 */
public class StopImageLoadsBetweenTests implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().stop();
        }
    }
}
