/*
 * Shows a fans or following list for a user in a single fragment, with a title chosen from the
 * list type and a DataStore flag. The type extra is 0 for fans and 1 for follows. The fragment
 * receives both user_id and type, and is added only if no fragment with its tag exists yet.
 */
package com.galrovia.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrovia.fragment.TAFansOrFocusFragment;

import unnamed.DataStore;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentManager;

public class TAFansOrFocusActivity extends BaseActivity {
	private ImageView backButton;
	private TextView titleView;
	private Fragment listFragment;
	
	private int userId;
	private int listType; //0 fans 1 focus
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		userId = intent.getIntExtra("user_id", 0);
		listType = intent.getIntExtra("type", 0);
		
		setContentView(R.layout.ta_fans_activity_layout);

		backButton = (ImageView) findViewById(R.id.ta_fans_back_imageview);
		titleView = (TextView) findViewById(R.id.ta_fans_title_textview);

		// A type other than 0 or 1 leaves the title as the layout defines it.
		if (listType == 0) {
			// An empty stored value selects the other-user title and any other value selects the
			// own-account title. The cast and the equals call need the key to hold a non-null
			// String.
			String hasMineFans = (String) DataStore.getInstance().get("mine_fans_title");

			if (hasMineFans.equals(""))
				titleView.setText("TA的粉丝");
			else
				titleView.setText("我的粉丝");

		} else if (listType == 1) {
			// Same rule as for fans, using the focus key.
			String hasMineFoucs = (String) DataStore.getInstance().get("mine_focus_title");

			if (hasMineFoucs.equals(""))
				titleView.setText("TA的关注");
			else
				titleView.setText("我的关注");
		}

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		showListFragment();
	}

	private void showListFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// Reusing a tagged fragment avoids a duplicate after recreation; a reused fragment keeps
		// its original arguments.
		listFragment = fm.findFragmentByTag("ta_fans_fragment");
		if (listFragment == null) {
			Bundle bundle = new Bundle();
			bundle.putInt("user_id", userId);
			bundle.putInt("type", listType);
			listFragment = new TAFansOrFocusFragment();
			listFragment.setArguments(bundle);
			ft.add(R.id.ta_fans_fragmelayout, listFragment, "ta_fans_fragment");
		} else {
			ft.show(listFragment);
		}

		ft.commit();
	}
}
