/*
 * Checks three viewer screens that other pages open: the picture pager, the full map and the web
 * view. Each test builds its activity from a hand-made intent, lets setup run it to resumed, then
 * reads what the user would see. The backend starts once for the class, and any login a test sets
 * is undone after it so the next test does not inherit it.
 */
package com.galrovia.main.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.galrovia.main.R;
import com.galrovia.main.TestBackend;
import com.galrovia.main.pojo.Poi;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The screens the content pages open: pictures, the big map, a web page (and the settings' feedback page). */
@RunWith(RobolectricTestRunner.class)
public class ViewerScreensTest {
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @After
    public void settle() {
        ALogin.out();
    }

    @Test
    public void picturesOpenAtTheTappedOneAndPageOn() {
        // Index 1 is the second of three pictures, and the indicator counts from one, so it must
        // read 2/3.
        Intent in = new Intent().putStringArrayListExtra("piclist", new ArrayList<>(Arrays.asList("a.png", "b.png", "c.png")))
                .putExtra("image_index", 1);
        ImagePagerActivity act = Robolectric.buildActivity(ImagePagerActivity.class, in).setup().get();
        TextView index = act.findViewById(R.id.tv_indicator);
        assertEquals("2/3", index.getText().toString());
        ((ViewPager) act.findViewById(R.id.pager)).setCurrentItem(2);
        assertEquals("3/3", index.getText().toString());
    }

    @Test
    public void bigMapCentresOnThePlace() {
        Poi poi = new Poi();
        poi.pName = "老北京烤鸭店";
        poi.pAddress = "工体北路 8 号";
        poi.pLat = "39.92";
        poi.pLng = "116.45";
        MainMapActivity act = Robolectric.buildActivity(MainMapActivity.class,
                new Intent().putExtra("map_poi_info", new Gson().toJson(poi, Poi.class))).setup().get();
        assertEquals("老北京烤鸭店", ((TextView) act.findViewById(R.id.tv_middle_title)).getText().toString());
        // AMap's camera starts at zoom 10, so reading 16 shows the activity moved the camera
        // itself.
        assertEquals(16f, ((MapView) act.findViewById(R.id.map)).getMap().getCameraPosition().zoom, 0f);
    }

    @Test
    public void feedbackPageCarriesTheUsersToken() {
        // Signs in user 1 with the token that the feedback address must end with.
        ALogin.as(1, "test-token-1");
        WebViewActivity act = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("setting", true)).setup().get();
        assertEquals("http://m.sample-app.example/feedback/index/access_token/test-token-1",
                shadowOf((WebView) act.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
