package com.galrovia.main.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.galrovia.main.R;
import com.galrovia.main.pojo.Poi;
import com.galrovia.main.utils.App;
import com.google.gson.Gson;

/**
 * The big map of one place: the Poi given as JSON in extra "map_poi_info", its name and address
 * above a map centred on its marker.
 */
public class MainMapActivity extends FragmentActivity {

	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_map);
		Poi poi = new Gson().fromJson(getIntent().getStringExtra("map_poi_info"), Poi.class);
		((TextView) findViewById(R.id.tv_middle_title)).setText(poi.pName);
		((TextView) findViewById(R.id.tv_map_address)).setText(poi.pAddress);
		findViewById(R.id.title_bar_left_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		AMap aMap = mapView.getMap();
		// A place without coordinates is shown at the current position, as on the detail page.
		LatLng at = new LatLng(Double.parseDouble(empty(poi.pLat) ? App.getCurLat() : poi.pLat),
				Double.parseDouble(empty(poi.pLng) ? App.getCurLng() : poi.pLng));
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(at, 16));
		aMap.addMarker(new MarkerOptions().position(at).title(poi.pName));
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
