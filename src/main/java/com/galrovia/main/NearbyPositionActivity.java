/*
 * A position search screen with the same layout and flow as the map search, hosting
 * NearbyPositionFragment. Both submitted and changed text go to the fragment's search. A chosen
 * LocationInfo is not put in the result intent: it is stored in DataStore under
 * "associatePosition", and the caller gets only result code 3025 and must read the choice from
 * DataStore.
 */
package com.galrovia.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.galrovia.fragment.NearbyPositionFragment;
import com.galrovia.widget.SearchView;

import unnamed.DataStore;
import unnamed.LocationInfo;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentManager;

public class NearbyPositionActivity extends BaseActivity {

	private Fragment positionFragment;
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
				((NearbyPositionFragment) positionFragment).search(text);
			}
			@Override
			public void onTextChanged2(String text) {
				((NearbyPositionFragment) positionFragment).search(text);
			}
		});
		
		cancelSearchText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchView.hideKeyboard();
				finish();
			}
		});
		
		initPositionFragment();
	}
	
	private void initPositionFragment() {	
		FragmentManager fManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fManager.beginTransaction();
		
		// Uses the same tag as the map screen. Each activity has its own FragmentManager, so the
		// two screens do not find each other's fragment. The cast below assumes the tagged
		// fragment is a NearbyPositionFragment.
		positionFragment = fManager.findFragmentByTag("nearby_map_fragment");
		if (positionFragment == null) {
			positionFragment = new NearbyPositionFragment();
			fragmentTransaction.add(R.id.map_search_framelayout,  positionFragment, "nearby_map_fragment");
		} else {
			fragmentTransaction.show(positionFragment);
		}
		
		((NearbyPositionFragment) positionFragment).setItemSelectListener(new NearbyPositionFragment.OnPositionSelectListener() {
			
			@Override
			public void onItemSelected(LocationInfo data) {
				// The choice must be stored before setResult and finish, so it is in DataStore
				// when the caller handles code 3025.
				DataStore.getInstance().put("associatePosition", data);
				setResult(3025);
				searchView.hideKeyboard();
				finish();
			}
		});
		
		fragmentTransaction.commit();
	}
	
}
