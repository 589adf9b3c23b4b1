/*
 * Stand-in for AMap 2D map's MapView (a map renderer, not run here): a plain view over its AMap.
 * It draws the markers as red dots and the my-location fix as a blue dot on a plain ground (no
 * tiles); a tap within 24 dp of a marker clicks the topmost such marker, any other tap clicks the
 * map at that point.
 */
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp = getResources().getDisplayMetrics().density;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE6, 0xEE, 0xD8));
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.setMyLocationEnabled(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        paint.setColor(Color.rgb(0xD0, 0x30, 0x30));
        for (Marker m : map.markers) {
            if (m.getPosition() != null) {
                Point p = projection.toScreenLocation(m.getPosition());
                canvas.drawCircle(p.x, p.y, 8 * dp, paint);
            }
        }
        if (map.myLocation != null) {
            Point p = projection.toScreenLocation(
                    new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude()));
            paint.setColor(Color.rgb(0x20, 0x60, 0xE0));
            canvas.drawCircle(p.x, p.y, 6 * dp, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        Point tap = new Point((int) event.getX(), (int) event.getY());
        Projection projection = map.getProjection();
        Marker hit = null;
        for (Marker m : map.markers) {
            if (m.getPosition() != null) {
                Point p = projection.toScreenLocation(m.getPosition());
                if (Math.hypot(p.x - tap.x, p.y - tap.y) <= 24 * dp) {
                    hit = m;
                }
            }
        }
        if (hit != null && map.markerClickListener != null) {
            map.markerClickListener.onMarkerClick(hit);
        } else if (hit == null && map.mapClickListener != null) {
            map.mapClickListener.onMapClick(projection.fromScreenLocation(tap));
        }
        return true;
    }
}
