/*
 * Hosts two fragments for one user, a user info panel and a recommendations list, each given the
 * user_id extra as its argument. setupFragments looks each one up by tag first, so a fragment the
 * FragmentManager already holds, as after recreation, is shown rather than added twice. Both
 * changes go into one committed transaction.
 */
package com.galrovia.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.galrovia.fragment.MyRecommendFragment;
import com.galrovia.fragment.TAUserInfoFragment;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentManager;

public class TAActivity extends BaseActivity {

	private ImageView backButton;
	private Fragment userInfoFragment;
	private Fragment collectionFragment;

	private int userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// This is 0 when the extra is absent, and it is passed unchanged to both fragments.
		userId = intent.getIntExtra("user_id", 0);
		setContentView(R.layout.ta_activity_layout);

		backButton = (ImageView) findViewById(R.id.ta_back_imageview);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		setupFragments();
	}

	private void setupFragments() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// One Bundle serves as the arguments of both new fragments.
		Bundle bundle = new Bundle();
		bundle.putInt("user_id", userId);

		userInfoFragment = fm.findFragmentByTag("ta_user_info_fragment");
		if (userInfoFragment == null) {
			userInfoFragment = new TAUserInfoFragment();
			userInfoFragment.setArguments(bundle);
			ft.add(R.id.ta_user_info_framelayout, userInfoFragment, "ta_user_info_fragment");
		} else {
			ft.show(userInfoFragment);
		}

		collectionFragment = fm.findFragmentByTag("ta_collection_fragment");
		if (collectionFragment == null) {
			collectionFragment = new MyRecommendFragment();
			collectionFragment.setArguments(bundle);
			ft.add(R.id.ta_collection_framelayout, collectionFragment, "ta_collection_fragment");
		} else {
			ft.show(collectionFragment);
		}

		ft.commit();
	}
}
