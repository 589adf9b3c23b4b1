/*
 * Hosts two tabs in a ViewPager: a SubSubjectFragment and a RecSubjectFragment. They are made on
 * each view creation and managed by this fragment's child fragment manager. A PagerSlidingTabStrip
 * bound to the pager labels the tabs from TAB_TITLES. The pager adapter records the fragment tag
 * of each page when it is instantiated and removes the tag when the page is destroyed.
 */
package com.galrovia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrovia.main.R;
import com.galrovia.widget.PagerSlidingTabStrip;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public class SubjectFragment extends Fragment
{
	/**
	 * The order here sets the tab order: index 0 is the subject list and index 1 the
	 * recommendations. TAB_TITLES must follow the same order.
	 */
	private ArrayList<Fragment> fragments;
	private SubSubjectFragment subFragment;
	private ViewPager viewPager;
	private SubjectPagerAdapter pagerAdapter;
	private PagerSlidingTabStrip tabStrip;
	private RecSubjectFragment recFragment;
	public SubjectFragment()
	{
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		Log.d("SubjectFragment", "onCreateView");
		View rootView = inflater.inflate(R.layout.fragment_subject, container,
				false);
		viewPager=(ViewPager) rootView.findViewById(R.id.viewpager);
		fragments=new ArrayList<Fragment>();
		// FragmentPagerAdapter calls getItem only when the child fragment manager holds no
		// fragment under that page's tag. After the view is recreated, these new instances may
		// therefore go unused.
		subFragment = new SubSubjectFragment();
		recFragment=new RecSubjectFragment();
		fragments.add(subFragment);
		fragments.add(recFragment);
		pagerAdapter = new SubjectPagerAdapter(this.getChildFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		// A limit of 1 keeps one page on each side alive, so with two pages both stay attached.
		viewPager.setOffscreenPageLimit(1);
		tabStrip=(PagerSlidingTabStrip) rootView.findViewById(R.id.indicator);
		tabStrip.setViewPager(viewPager);
		tabStrip.setShowTabSpace(false);
		tabStrip.setTextColorStateList(R.color.tab_title_text_selector);
		return rootView;
	}

	@Override
	public void onResume()
	{
		VdsAgent.onFragmentResume(this);
		super.onResume();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		VdsAgent.onFragmentHiddenChanged(this, hidden);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		VdsAgent.onFragmentPause(this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
	}

	/**
	 * The pages are passed in and indexed by position. The titles come from the outer TAB_TITLES
	 * array.
	 */
	public class SubjectPagerAdapter extends FragmentPagerAdapter {
	    private ArrayList<Fragment> fragments;
	    public SubjectPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
	        super(fm);
	        this.fragments = fragments;
	    }

	    /**
	     * Holds the tags of pages in the form "android:switcher:<container id>:<item id>".
	     */
	    private List<String> titles = new ArrayList<String>();
		
		
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// position must be 0 or 1. Any other index throws ArrayIndexOutOfBoundsException.
			return TAB_TITLES[position];
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// getItemId returns the position unless overridden. For example, page 1 in a pager
			// with id V gives "android:switcher:V:1".
			titles.add(buildSwitcherTag(container.getId(), getItemId(position)));
			return super.instantiateItem(container, position);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Removes one matching tag, built the same way as on instantiate.
			titles.remove(buildSwitcherTag(container.getId(), getItemId(position)));
		}
		
		private String buildSwitcherTag(int viewId, long id) {
			return "android:switcher:" + viewId + ":" + id;
		}
	}
	
	/**
	 * One title per page, in the order of the fragments list.
	 */
	private static final String[] TAB_TITLES={
		"  专题  ",	
		"主题推荐"};
}
