/*
 * Shows an explore screen whose back control closes the activity and whose list area holds a
 * single tagged ExploreListFragment, which is added on first setup or found again by its tag and
 * shown.
 */
package com.galrovia.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;

import com.galrovia.fragment.ExploreListFragment;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class ExploreActivity extends BaseActivity {

	private RelativeLayout backLayout;
	private Fragment listFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.explore_activity_layout);

		backLayout = (RelativeLayout) findViewById(R.id.explore_back_imageview);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
			}
		});

		setupListFragment();

	}
	
	/**
	 * Looks up the fragment by the same tag it is added under, so a fragment the fragment manager
	 * already holds, for example after the activity is recreated, is shown instead of a second
	 * copy being added to the same container.
	 */
	private void setupListFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		// reuse the fragment if it already exists, otherwise add a new one
		listFragment = fm.findFragmentByTag("explore_list_fragment");
		if (listFragment == null) {
			listFragment = new ExploreListFragment();
			transaction.add(R.id.explore_list_framelayout, listFragment, "explore_list_fragment");
		} else {
			transaction.show(listFragment);
		}
		transaction.commit();
	}
}
