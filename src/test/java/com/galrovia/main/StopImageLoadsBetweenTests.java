package com.galrovia.main;

import com.android.volley.RequestQueue;
import com.galrovia.main.framework.DataProvider;
import com.galrovia.main.utils.App;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * The image loader is one object for the whole test run. A picture that a test asked for can come
 * back after that test has ended; its display task then runs while Robolectric sets up the next
 * test, before there is an application, and the old screen's layout fails. Stopping the loader at
 * each set-up makes such late tasks drop their picture (the next test starts its loader again).
 * App's listener lists also live as long as the run: the screens an earlier test left open would
 * still hear of later logins, likes and favourites and act on them, so each test starts them empty,
 * as a new process does. In the same way an answer of the server that comes after its test has
 * ended must not reach the old screens: the requests still in the app's one queue are cancelled.
 */
public class StopImageLoadsBetweenTests implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().stop();
        }
        try {
            for (Field f : App.class.getDeclaredFields()) {
                if (List.class.equals(f.getType()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    ((List<?>) f.get(null)).clear();
                }
            }
            Field provider = DataProvider.class.getDeclaredField("sProvider");
            Field queue = DataProvider.class.getDeclaredField("mQueue");
            provider.setAccessible(true);
            queue.setAccessible(true);
            if (provider.get(null) != null) {
                ((RequestQueue) queue.get(provider.get(null))).cancelAll(request -> true);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
