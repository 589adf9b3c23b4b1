/*
 * Starts the app's launcher activity, or the class named by app.activity, through the real
 * Application, with native graphics. Each app.extra.* property becomes an extra on the intent.
 * After each start it waits app.settle.ms, prints every shown and visible TextView with its id
 * name, prints the latest toast, and saves the decor view as a PNG. It then replays the taps in
 * app.tap on the first screen and follows up to app.follow started intents, starting each one the
 * same way.
 */
package com.galrovia.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start command (not a test of the suite): starts the manifest's launcher activity, or the
 * activity named by -Dapp.activity, through the real Application, against the backend stand-in. It
 * lets the screen settle (-Dapp.settle.ms), follows the activities it starts as the system would,
 * prints the texts on screen and writes a PNG screenshot of each screen to target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @BeforeClass
    public static void startBackend() {
        // The backend is started once for the class and its base URL printed before anything
        // launches.
        System.out.println("== backend stand-in at " + TestBackend.start().getBaseUrl());
    }

    @Test
    public void launch() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("app.activity", "");
        // -Dapp.tap=<id>[,<id>...]: the user's taps on the first screen, by view id; the launcher's
        // default is the first run's city choice
        String taps = System.getProperty("app.tap", name.isEmpty() ? "city_beijing" : "");
        Intent intent;
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            // When the query returns nothing, the run prints the application class and ends
            // without starting any activity.
            if (found.isEmpty()) {
                System.out.println("== application " + app.getClass().getName()
                        + " started; the manifest declares no launcher activity yet");
                return;
            }
            // When several launcher activities are declared, the first match is used.
            name = found.get(0).activityInfo.name;
            intent = main.setClassName(app, name);
        } else {
            intent = new Intent().setClassName(app, name);
        }
        // -Dapp.extra.<key>=<value>: an extra for the started activity, an int when it is a number
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("app.extra.")) {
                String value = System.getProperty(key);
                String extra = key.substring("app.extra.".length());
                // Up to nine digits with an optional minus sign always fit in an int, so parseInt
                // cannot overflow. For example, app.extra.good_id=1 becomes int 1, while a
                // ten-digit value stays a string.
                if (value.matches("-?\\d{1,9}")) {
                    intent.putExtra(extra, Integer.parseInt(value));
                } else {
                    intent.putExtra(extra, value);
                }
            }
        }
        // The defaults are a settle of 1500 ms and 3 followed intents.
        long settle = Long.getLong("app.settle.ms", 1500L);
        int follow = Integer.getInteger("app.follow", 3);
        Activity activity = start(name, intent, settle, app);
        for (String tap : taps.split(",")) {
            // A settle comes only after a tap whose view was found and whose click was handled;
            // empty names, for example from a trailing comma, are skipped.
            if (!tap.isEmpty() && tap(activity, tap)) {
                TestBackend.settle(settle);
            }
        }
        for (int i = 0; i < follow; i++) {
            // Each call takes the latest intent the current activity started, and each pass starts
            // one screen. The loop stops at the first screen that started nothing or started an
            // intent with no component.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            activity = start(next.getComponent().getClassName(), next, settle, app);
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(String name, Intent intent, long settle, android.content.Context app)
            throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity activity;
        // As on a device, the screen is laid out before the server's first answer arrives.
        synchronized (TestBackend.start().store()) {
            activity = Robolectric.buildActivity(cls, intent).setup().get();
        }
        // The lock is already released here, so answers held back during setup can be delivered
        // while the screen settles.
        TestBackend.settle(settle);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (application " + app.getClass().getName() + ", window "
                + root.getWidth() + "x" + root.getHeight() + ")");
        printTexts(root);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // A window of zero width or height gets no screenshot, since createBitmap rejects zero
        // sizes.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screenshots");
            dir.mkdirs();
            // The file is named after the class, so a screen started twice in one run overwrites
            // its earlier PNG.
            File png = new File(dir, cls.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot " + png.getAbsolutePath());
        }
        return activity;
    }

    /** Clicks the view with this id, swiping the shown pagers page by page until it shows. */
    private static boolean tap(Activity activity, String idName) {
        // The id name is looked up as an id resource in the activity's package.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View root = activity.getWindow().getDecorView();
        View view = find(root, v -> v.getId() == id);
        // Only the first shown ViewPager is swiped, one page at a time without animation, until
        // the view shows or the last page is reached. For example, from page 0 with the view on
        // page 2 of 3, two swipes are made.
        ViewPager pager = (ViewPager) find(root, v -> v instanceof ViewPager);
        while (view == null && pager != null && pager.getAdapter() != null
                && pager.getCurrentItem() + 1 < pager.getAdapter().getCount()) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
            TestBackend.settle(100);
            view = find(root, v -> v.getId() == id);
        }
        if (view == null) {
            return false;
        }
        System.out.println("== tap #" + idName);
        // The result is performClick's, which is false when the view has no click listener; the
        // caller then skips the settle.
        return view.performClick();
    }

    /** The first shown view in the tree that matches. */
    private static View find(View view, java.util.function.Predicate<View> match) {
        // A view that is not shown hides its whole subtree, so its children are never searched.
        if (!view.isShown()) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty text and text lying wholly off screen are skipped; getGlobalVisibleRect is
            // false when no part of the view is visible.
            if (text != null && text.length() > 0 && view.getGlobalVisibleRect(new Rect())) {
                String id = "";
                if (view.getId() != View.NO_ID) {
                    // An id with no resource entry makes getResourceEntryName throw, so the line
                    // is printed without an id.
                    try {
                        id = "#" + view.getResources().getResourceEntryName(view.getId());
                    } catch (RuntimeException ignored) {
                        id = "";
                    }
                }
                System.out.println(view.getClass().getSimpleName() + id + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
