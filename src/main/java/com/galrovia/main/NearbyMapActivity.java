/*
 * A map search screen. The SearchView passes both submitted text and every text change to
 * NearbyMapFragment.search. When a point is picked, the caller gets result code 3025 with its name
 * and address as extras. Cancelling only hides the keyboard and finishes, without setting a
 * result.
 */
package com.galrovia.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.galrovia.fragment.NearbyMapFragment;
import com.galrovia.widget.SearchView;

import unnamed.MapPoi;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentManager;

public class NearbyMapActivity extends BaseActivity {

	private Fragment mapFragment;
	private SearchView searchView;
	private TextView cancelSearchText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.map_activity_layout);
		searchView = (SearchView) findViewById(R.id.map_searchview);
		cancelSearchText = (TextView) findViewById(R.id.map_cancel_search_textview);
		
		searchView.setOnSearchListener(new SearchView.OnSearchListener() {
			@Override
			public void onSearch(String text) {
				((NearbyMapFragment) mapFragment).search(text);
			}
			@Override
			public void onTextChanged2(String text) {
				((NearbyMapFragment) mapFragment).search(text);
			}
		});
		
		cancelSearchText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchView.hideKeyboard();
				finish();
			}
		});
		
		initMapFragment();
	}
	
	private void initMapFragment() {	
		FragmentManager fManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fManager.beginTransaction();
		
		// Looking up the tag first reuses a fragment that the FragmentManager restored after
		// recreation, instead of adding a second copy.
		mapFragment = fManager.findFragmentByTag("nearby_map_fragment");
		if (mapFragment == null) {
			mapFragment = new NearbyMapFragment();
			fragmentTransaction.add(R.id.map_search_framelayout,  mapFragment, "nearby_map_fragment");
		} else {
			fragmentTransaction.show(mapFragment);
		}
		
		((NearbyMapFragment) mapFragment).setItemSelectListener(new NearbyMapFragment.OnItemSelectListener() {
			@Override
			public void onItemSelected(MapPoi data) {
				Intent intent = new Intent();
				intent.putExtra("location_name", data.name);
				intent.putExtra("location_address", data.address);
				// The caller reads "location_name" and "location_address" from the returned
				// intent.
				setResult(3025, intent);
				searchView.hideKeyboard();
				finish();
			}
		});
		
		// A single commit covers either the add or the show chosen above.
		fragmentTransaction.commit();
	}
	
}
