package com.galrovia.main.customCom;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Map markers that lie within gridSize screen pixels of the first one. setpositionAndIcon() makes
 * the one marker the map shows: a lone marker stays as it is; several become one marker at their
 * centre whose icon shows how many they are.
 */
public class MyMarkerCluster {
	private final Activity mActivity;
	private final List<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();
	private final LatLngBounds mBounds;
	private MarkerOptions mOptions;

	public MyMarkerCluster(Activity activity, MarkerOptions first, Projection projection, int gridSize) {
		mActivity = activity;
		mMarkers.add(first);
		Point p = projection.toScreenLocation(first.getPosition());
		mBounds = new LatLngBounds(projection.fromScreenLocation(new Point(p.x - gridSize, p.y + gridSize)),
				projection.fromScreenLocation(new Point(p.x + gridSize, p.y - gridSize)));
	}

	public void addMarker(MarkerOptions options) {
		mMarkers.add(options);
	}

	public LatLngBounds getBounds() {
		return mBounds;
	}

	public void setpositionAndIcon() {
		if (mMarkers.size() == 1) {
			mOptions = mMarkers.get(0);
			return;
		}
		double lat = 0, lng = 0;
		for (MarkerOptions m : mMarkers) {
			lat += m.getPosition().latitude;
			lng += m.getPosition().longitude;
		}
		mOptions = new MarkerOptions().position(new LatLng(lat / mMarkers.size(), lng / mMarkers.size()))
				.icon(BitmapDescriptorFactory.fromBitmap(countIcon(mMarkers.size())));
	}

	public MarkerOptions getOptions() {
		return mOptions;
	}

	/** A round badge with the count in it. */
	private Bitmap countIcon(int count) {
		float density = mActivity.getResources().getDisplayMetrics().density;
		int size = (int) (36 * density);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(255, 152, 0));
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(14 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(String.valueOf(count), size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
		return bitmap;
	}
}
