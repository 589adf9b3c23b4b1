/*
 * Hosts a two-page search screen: a ViewPager of child fragments, two tab labels and a sliding
 * indicator image under the selected label. onCreateView inflates the layout, then initView,
 * initData, initIndicator and setListener run in that order, so views exist before the adapter,
 * indicator position and listeners are set. Swipes and label taps both reach onPageSelected, which
 * recolours the labels and animates the indicator. Tapping the search row opens SearchActivity
 * instead.
 */
package com.galrovia.main.frag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.ui.SearchActivity;
import com.galrovia.main.utils.SizeFactory;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

public class SearchFragment extends BaseFragment implements View.OnClickListener {

	private ImageView mIndicator;
	private final int mTabNum = 2;
	private View mParentView;
	private ViewPager mViewPager;
	private ArrayList<Fragment> fragmentList;
	private SearchSepcailFragment oneFragment;
	private SearchAreaFragment twoFragment;
	private TextView mFindCharLabel;
	private TextView mFindColonialZone;
	private RelativeLayout mFindSearch;
	private final int INDICATORLENGTH = SizeFactory.dp2px(60.0F);
    private final int paddingleft = SizeFactory.dp2px(40.0F);
    /**
     * One quarter of the width between left and right padding; it stays 0 until initIndicator
     * runs, so onPageSelected depends on that order.
     */
    private int center = 0 ;
    private int offsetL = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter reads only this list's size, so its two entries fix the page count at 2.
		fragmentList = new ArrayList<Fragment>();
        oneFragment = new SearchSepcailFragment();
		twoFragment = new SearchAreaFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mParentView = inflater.inflate(R.layout.search_frag, container, false);
		initView();
		return mParentView;
	}

	private void initView() {
		mViewPager = (ViewPager) mParentView.findViewById(R.id.viewpager);

		mIndicator = (ImageView) mParentView.findViewById(R.id.iv_indicator);
		mFindSearch = (RelativeLayout) mParentView.findViewById(R.id.rl_find_search);


		mFindCharLabel = (TextView) mParentView
				.findViewById(R.id.tv_find_char_label);
		mFindColonialZone = (TextView) mParentView
				.findViewById(R.id.tv_find_colonial_zone);
		initData();
	}

	private void initData() {
		// Cleared first because the view, and so this method, can be rebuilt for the same fragment
		// instance; without it the list would grow past two pages.
		fragmentList.clear();

		fragmentList.add(oneFragment);
		fragmentList.add(twoFragment);
		// With a limit of 2, both pages stay alive and are not rebuilt when switching.
		mViewPager.setOffscreenPageLimit(2);
		// The child fragment manager ties the pages' lifecycle to this fragment rather than to the
		// activity.
		mViewPager.setAdapter(new MyFrageStatePagerAdapter(
				getChildFragmentManager()));
		initIndicator();
		setListener();
	}

	class MyFrageStatePagerAdapter extends FragmentStatePagerAdapter {
		public MyFrageStatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int location) {
			// Builds a new page each time so an instance still held by the child manager is never added twice.
			return location == 0 ? new SearchSepcailFragment() : new SearchAreaFragment();
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}
	}

	private void setListener() {
		// Consume all touches so they don't reach views underneath
		mParentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Indicator is centred under the first or third quarter of the padded width
				int labelOffset;
				switch (arg0) {
				case 0:
		        	labelOffset = paddingleft+center-INDICATORLENGTH/2 ;
		        	mFindColonialZone.setTextColor(getResources().getColor(R.color.colonial_zone));
					mFindCharLabel.setTextColor(getResources().getColor(R.color.white));
					break;
				case 1:
		        	labelOffset = paddingleft+center*3-INDICATORLENGTH/2;
		        	mFindColonialZone.setTextColor(getResources().getColor(R.color.white));
					mFindCharLabel.setTextColor(getResources().getColor(R.color.colonial_zone));
					break;
				default:
					labelOffset = 0 ;
					break;
				}
				indicatorAnim(labelOffset);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});

		mFindCharLabel.setOnClickListener(this);
		mFindColonialZone.setOnClickListener(this);
		mFindSearch.setOnClickListener(this);
	}

	
	private void indicatorAnim(int labelOffset) {
		// Animates from the indicator's current position to labelOffset over 300 ms; each call
		// makes a new animator, so a quick second selection starts from wherever the first left
		// off.
		ObjectAnimator anim = ObjectAnimator.ofFloat(mIndicator,
				"translationX", mIndicator.getX(), labelOffset);
		anim.setDuration(300);
		anim.start();

	}


	private void initIndicator() {
		// Example: on a 1080 px screen with paddingleft 120 px and INDICATORLENGTH 180 px, center
		// is (1080-240)/4=210. The indicator starts at 120+210-90=240, and page 1 moves it to
		// 120+630-90=660.
		center = (SizeFactory.getScreenWidth() - paddingleft * 2)/4;
        mIndicator.setX(offsetL = paddingleft + center -INDICATORLENGTH/2);
	}


	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.rl_find_search:
				Intent intent = new Intent() ;
				intent.setClass(getActivity(), SearchActivity.class);
				startActivity(intent);
				break;
			// The page change from changeView also fires onPageSelected, which moves the
			// indicator. If the tapped page is already current, ViewPager sends no selection, so
			// only the colours are reapplied.
			case R.id.tv_find_char_label:
				changeView(0);
				break;
			case R.id.tv_find_colonial_zone:
				changeView(1);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void changeView(int desTab) {
		// Colours are set before switching so the labels update even when no selection event
		// follows.
		changeTextViewColor(desTab == 0);
		mViewPager.setCurrentItem(desTab, true);
	}

	private void changeTextViewColor(boolean flag) {
		// true means page 0, matching case 0 of onPageSelected: the colonial-zone label gets the
		// highlight colour and the char label turns white.
		if (flag) {
			mFindColonialZone.setTextColor(getResources().getColor(R.color.colonial_zone));
			mFindCharLabel.setTextColor(getResources().getColor(R.color.white));
		} else {
			mFindColonialZone.setTextColor(getResources().getColor(R.color.white));
			mFindCharLabel.setTextColor(getResources().getColor(R.color.colonial_zone));
		}
	}
}
