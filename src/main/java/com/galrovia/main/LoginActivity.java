/*
 * Shows a two-page login screen. A ViewPager holds an easy-login fragment at index 0 and a
 * password-login fragment at index 1, and two text headers jump between them. An underline view is
 * sized in onCreate to half the screen width minus 20dp. The pager's scroll callback then slides
 * it by changing its left margin, and onPageSelected recolours the headers. setupViewPager runs
 * after moveLineParams is read and sized, because the scroll listener reads the width from those
 * params and writes their leftMargin.
 */
package com.galrovia.main;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrovia.fragment.EasyLoginFragment;
import com.galrovia.fragment.PasswordLoginFragment;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

import unnamed.AppContext;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class LoginActivity extends BaseActivity {

	private Fragment easyLoginFragment;
	private Fragment passwordLoginFragment;

	private ViewPager viewPager;

	private ImageView backImageView;
	private View moveLine;

	private TextView easyLoginTextView;
	private TextView passwordLoginTextView;

	private LinearLayout.LayoutParams moveLineParams;

	/**
	 * FragmentPagerAdapter keeps the fragments it has created in the FragmentManager. getItem is
	 * consulted only when a page's fragment is not already attached there.
	 */
	public class LoginPagerAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> fragments;

		public LoginPagerAdapter(FragmentManager fm, ArrayList<Fragment> arrayList) {
			super(fm);
			// Keeps the caller's list itself rather than a copy, so getItem and getCount always
			// read that list.
			this.fragments = arrayList;
		}

		@Override
		public Fragment getItem(int index) {
			return this.fragments.get(index);
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_mobile_activity_layout);

		viewPager = (ViewPager) findViewById(R.id.login_activity_viewpager);
		moveLine = findViewById(R.id.login_activity_move_line);
		easyLoginTextView = (TextView) findViewById(R.id.login_activity_easy_login_textview);
		passwordLoginTextView = (TextView) findViewById(R.id.login_activity_password_login_textview);
		backImageView = (ImageView) findViewById(R.id.login_activity_back_imageview);

		// The cast requires the underline's parent to be a LinearLayout. If getScreenWidth returns
		// 1080 and dpToPx(20) returns 60, the width becomes 540 - 60 = 480px.
		moveLineParams = (LinearLayout.LayoutParams) moveLine.getLayoutParams();
		moveLineParams.width = AppContext.getInstance().getScreenWidth() / 2
				- AppContext.dpToPx(AppContext.getInstance().getContext(),
						20.0F);
		moveLine.setLayoutParams(moveLineParams);

		// Must follow the width setup above, since the scroll listener uses moveLineParams.width.
		setupViewPager();

		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
			}
		});

		easyLoginTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// Changing the page fires the pager's own callbacks, which move the underline and
				// recolour the headers.
				viewPager.setCurrentItem(0);
			}
		});

		passwordLoginTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				viewPager.setCurrentItem(1);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setupViewPager() {
		easyLoginFragment = new EasyLoginFragment();
		passwordLoginFragment = new PasswordLoginFragment();

		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(easyLoginFragment);
		fragments.add(passwordLoginFragment);

		LoginPagerAdapter adapter = new LoginPagerAdapter(
				getSupportFragmentManager(), fragments);

		viewPager.setAdapter(adapter);
		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position, float offset,
							int offsetPixels) {
						// position is the left-hand page and offset runs from 0 to 1 toward the
						// next page. With width 480, a 60px base and offset 0.5 on page 0, the
						// margin is 60 + 240 = 300.
						if (position == 0) {
							moveLineParams.leftMargin = AppContext
									.dpToPx(
											AppContext.getInstance()
													.getContext(),
											20.0F)
									+ (int) (offset * moveLineParams.width);
						} else if (position == 1) {
							moveLineParams.leftMargin = AppContext
									.dpToPx(
											AppContext.getInstance()
													.getContext(),
											20.0F)
									+ moveLineParams.width
									- (int) (offset * moveLineParams.width);
						}

						// Reassigning the params asks for a new layout pass on every scroll frame.
						moveLine.setLayoutParams(moveLineParams);
					}

					@Override
					public void onPageSelected(int position) {

						// Only the selected page's header gets the accent colour. ViewPager does
						// not call this for the first page shown, so the colours before any change
						// come from the layout.
						if (position == 0) {
							easyLoginTextView.setTextColor(Color.parseColor("#16cfd0"));
							passwordLoginTextView.setTextColor(Color.parseColor("#666666"));
						} else if (position == 1) {
							easyLoginTextView.setTextColor(Color.parseColor("#666666"));
							passwordLoginTextView.setTextColor(Color.parseColor("#16cfd0"));
						}
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
	}

}
