/*
 * Opens one profile sub-page, chosen by an integer that another screen leaves in DataStore under
 * "mineOther": 1 recommendations, 2 messages, 3 collection, 4 personal info, 6 settings. Each
 * recognised value sets the title and resets the key to 0 so the choice is used once. Values 1, 2,
 * 3 and 6 then add or show the matching fragment in mine_other_fragment under a fixed tag, while 4
 * only sets the title. A missing or unrecognised value leaves the title and container as the
 * layout defines them.
 */
package com.galrovia.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrovia.fragment.MessageFragment;
import com.galrovia.fragment.MyFavFragment;
import com.galrovia.fragment.MyRecommendFragment;
import com.galrovia.fragment.SettingFragment;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import unnamed.DataStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import unnamed.LoginManager;

public class MineOtherActivity extends BaseActivity {
	private TextView titleView;
	private RelativeLayout backLayout;

	// 显示的fragment
	private Fragment currentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mine_other_activity_layout);

		backLayout = (RelativeLayout) findViewById(R.id.mine_other_back_imageview);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
			}
		});

		titleView = (TextView) findViewById(R.id.mine_other_title_textview);

		// The cast throws ClassCastException if something other than an Integer is stored. A
		// missing value becomes 0 and takes the default branch.
		Integer otherValue = (Integer) DataStore.getInstance().get("mineOther");
		int otherResult = otherValue != null ? otherValue : 0;
		switch (otherResult) {
		case 1:
			// Resetting the key means a later launch without a fresh value falls through to the
			// default branch.
			DataStore.getInstance().put("mineOther", 0);
			showTitle("我的推荐");
			showMyRecommendFragment();
			break;
		case 2:
			showTitle("消息");
			DataStore.getInstance().put("mineOther", 0);
			showMessageFragment();
			break;
		case 3:
			showTitle("收藏");
			DataStore.getInstance().put("mineOther", 0);
			showCollectionFragment();
			break;
		// Only the title changes; no fragment is added for this value.
		case 4:
			showTitle("个人信息");
			DataStore.getInstance().put("mineOther", 0);
			break;
		case 6:
			showTitle("设置");
			DataStore.getInstance().put("mineOther", 0);
			showSettingFragment();
			break;
		// 0, 5 and any other value land here.
		default:
			break;
		}
	}

	private void showTitle(String title) {
		titleView.setText(title);
	}

	private void showMyRecommendFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// Looking up the tag first reuses a fragment already attached under it instead of adding a
		// second copy over it.
		currentFragment = fragmentManager
				.findFragmentByTag("mine_other_my_recommend_fragment");
		if (currentFragment == null) {
			// The user id is read once when the fragment is created; a reused fragment keeps its
			// original arguments.
			Bundle bundle = new Bundle();
			bundle.putInt("user_id", LoginManager.getInstance()
					.getUserId());

			currentFragment = new MyRecommendFragment();
			currentFragment.setArguments(bundle);
			transaction.add(R.id.mine_other_fragment, currentFragment,
					"mine_other_my_recommend_fragment");
		} else {
			transaction.show(currentFragment);
		}

		// Unlike commit, this does not throw after the activity has saved its state, but the
		// change can then be lost if the activity is restored.
		transaction.commitAllowingStateLoss();
	}

	private void showMessageFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		currentFragment = fragmentManager
				.findFragmentByTag("mine_other_message_fragment");
		if (currentFragment == null) {
			// Unlike the recommendation and collection pages, this fragment gets no user_id
			// argument.
			currentFragment = new MessageFragment();
			transaction.add(R.id.mine_other_fragment, currentFragment,
					"mine_other_message_fragment");
		} else {
			transaction.show(currentFragment);
		}

		transaction.commitAllowingStateLoss();
	}

	private void showCollectionFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		currentFragment = fragmentManager
				.findFragmentByTag("mine_other_collection_fragment");
		if (currentFragment == null) {
			Bundle bundle = new Bundle();
			bundle.putInt("user_id", LoginManager.getInstance()
					.getUserId());

			currentFragment = new MyFavFragment();
			currentFragment.setArguments(bundle);
			transaction.add(R.id.mine_other_fragment, currentFragment,
					"mine_other_collection_fragment");
		} else {
			transaction.show(currentFragment);
		}

		transaction.commitAllowingStateLoss();
	}

	private void showSettingFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		currentFragment = fragmentManager
				.findFragmentByTag("mine_other_setting_fragment");
		if (currentFragment == null) {
			// Created without arguments, like the message page.
			currentFragment = new SettingFragment();
			transaction.add(R.id.mine_other_fragment, currentFragment,
					"mine_other_setting_fragment");
		} else {
			transaction.show(currentFragment);
		}

		transaction.commitAllowingStateLoss();
	}
}
