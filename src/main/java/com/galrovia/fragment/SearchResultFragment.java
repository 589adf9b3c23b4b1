/*
 * Hosts the search results in two tabs, food and activity, for the keyword given as the "keyword"
 * argument. onCreateView first adds the keyword to the "searchHistory" list in the
 * "com.galrovia.main.search_history" preferences that SearchBeforeFragment reads. It then builds
 * the two child fragments with createFragments and shows them in a ViewPager driven by a
 * PagerSlidingTabStrip. The child fragments are kept in fields, so later calls to createFragments
 * or refreshTabs reuse them and pass only the new keyword through setKeyword.
 */
package com.galrovia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrovia.main.R;
import com.galrovia.widget.PagerSlidingTabStrip;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppContext;
import com.galrovia.main.utils.PreferenceWrapper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

@Instrumented
public class SearchResultFragment extends Fragment  {
    
    /**
     * Tab titles by position; the order must match createFragments, which puts the food fragment
     * at 0 and the activity fragment at 1.
     */
    private static final String[] TITLES = { "美食", "活动" };

    private ViewPager viewPager;

    private View rootView;

    private PagerSlidingTabStrip tabStrip;

    private TabPagerAdapter pagerAdapter;


    SearchResultFoodFragment foodFragment;
    
    SearchResultActivityFragment activityFragment;


    /**
     * Serves a fixed list of fragments in order and records a tag for each page it instantiates.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;

        private FragmentManager fragmentManager;

        private List<String> tags = new ArrayList<String>();

        public TabPagerAdapter(FragmentManager fm,
                ArrayList<Fragment> fragments2) {
            super(fm);
            this.fragments = fragments2;
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // With the default getItemId the id equals the position, so page 1 in a container with
            // id 42 is recorded as "android:switcher:42:1", the form FragmentPagerAdapter uses to
            // tag its fragments.
            tags.add(fragmentTag(container.getId(), getItemId(position)));
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            super.destroyItem(container, position, obj);
            // Removes one matching tag after the page is destroyed.
            tags.remove(fragmentTag(container.getId(), getItemId(position)));
        }

        private String fragmentTag(int viewId, long id) {
            return "android:switcher:" + viewId + ":" + id;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_result_fragment_layout,
                container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.search_result_viewpager);
        String keyword = getArguments().getString("keyword");
        List<String> keywords = PreferenceWrapper.of(
                AppContext.getInstance().getContext(),
                "com.galrovia.main.search_history").getStringList(
                "searchHistory");
        // Duplicates are skipped, so each keyword is stored once and new ones go at the end; the
        // list is written back only when it changed.
        if (!keywords.contains(keyword)) {
            keywords.add(keyword);
            PreferenceWrapper
                    .of(AppContext.getInstance().getContext(),
                            "com.galrovia.main.search_history").edit()
                    .putStringList("searchHistory", keywords)
                    .commit();
        }
        ArrayList<Fragment> fragments = createFragments(keyword);
        // The adapter uses the fragment manager of AppContext's context, so that context must be a
        // FragmentActivity for this cast to succeed.
        pagerAdapter = new TabPagerAdapter(
                ((FragmentActivity) AppContext.getInstance().getContext())
                        .getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.indicator);
        tabStrip.setViewPager(viewPager);
        tabStrip.setShowTabSpace(false);
        tabStrip.setTextColorStateList(R.color.tab_title_text_selector);
        return rootView;
    }

    /**
     * On the first call both fragments are created and share one Bundle carrying the keyword.
     * Later calls keep the same instances and call setKeyword, which runs their search 50 ms
     * later. Either way the returned list holds food then activity.
     */
    private ArrayList<Fragment> createFragments(String keyword) {
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        if (foodFragment == null) {
            foodFragment = new SearchResultFoodFragment();
            activityFragment = new SearchResultActivityFragment();
            Bundle bundle = new Bundle();
            bundle.putString("keyword", keyword);
            foodFragment.setArguments(bundle);
            activityFragment.setArguments(bundle);
        } else {
            foodFragment.setKeyword(keyword);
            activityFragment.setKeyword(keyword);
        }
        
        fragments.add(foodFragment);
        fragments.add(activityFragment);
        return fragments;
    }

    /**
     * The list returned by createFragments is not kept. The adapter's original list holds the same
     * two instances, and setting the adapter again makes the pager query its pages anew.
     */
    public void refreshTabs(String keyword) {
        createFragments(keyword);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
