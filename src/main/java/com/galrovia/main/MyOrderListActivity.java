/*
 * Hosts four order-list tabs in a ViewPager. onCreate creates four OrderListFragment instances
 * with codes 1 to 4, gives them in that order to the inner FragmentPagerAdapter, and links a tab
 * strip that takes each title from TAB_TITLES by page position. The "from" extra controls leaving
 * the screen: when it equals "paydone", both the back key and the back button also start
 * HomeActivity.
 */
package com.galrovia.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galrovia.fragment.OrderListFragment;
import com.galrovia.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MyOrderListActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private ViewPager viewPager;

    /**
     * List order decides page order: the fragment at index i appears under TAB_TITLES[i].
     */
    private ArrayList<Fragment> fragments;
    private OrderPagerAdapter pagerAdapter;

    private PagerSlidingTabStrip tabStrip;

    OrderListFragment allOrdersFragment;
    OrderListFragment unusedFragment;
    OrderListFragment toShipFragment;
    OrderListFragment unpaidFragment;

    /**
     * Indexed by page position in getPageTitle, so it needs at least as many entries as there are
     * fragments (four).
     */
    private static final String[] TAB_TITLES = {"  全部  ", "未使用", "待发货", "未付款"};

    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        from = intent.getStringExtra("from");

        setContentView(R.layout.activity_myorder);

        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        fragments = new ArrayList<Fragment>();
        allOrdersFragment = OrderListFragment.newInstance(1);
        unusedFragment = OrderListFragment.newInstance(2);
        toShipFragment = OrderListFragment.newInstance(3);
        unpaidFragment = OrderListFragment.newInstance(4);

        fragments.add(allOrdersFragment);
        fragments.add(unusedFragment);
        fragments.add(toShipFragment);
        fragments.add(unpaidFragment);

        pagerAdapter = new OrderPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // With four pages, a limit of 3 on each side keeps every page alive from any position, so
        // no page is destroyed while swiping.
        viewPager.setOffscreenPageLimit(3);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.indicator);
        tabStrip.setViewPager(viewPager);
        tabStrip.setShowTabSpace(false);
        tabStrip.setTextColorStateList(R.color.tab_title_text_selector);

    }

    /**
     * The default back handling runs first. A "paydone" origin then also opens HomeActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        if ("paydone".equals(from)) {
            startActivity(new Intent(this, HomeActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        Log.d("MyOrderListActivity", "onclick:" + v);

        // Takes the same route as onBackPressed for the on-screen back button.
        if (v == backButton) {
            finish();
            if ("paydone".equals(from)) {
                startActivity(new Intent(this, HomeActivity.class));
            }
        }
    }

    public class OrderPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragments;
        /**
         * Records the tag of each page as it is instantiated and drops it when the page is
         * destroyed.
         */
        private List<String> fragmentTags = new ArrayList<String>();

        public OrderPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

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
            return TAB_TITLES[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each call adds a tag, so a page that is instantiated again adds a second equal
            // entry. destroyItem's remove drops only one occurrence.
            fragmentTags.add(makeFragmentTag(container.getId(), getItemId(position)));
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            fragmentTags.remove(makeFragmentTag(container.getId(), getItemId(position)));
        }

        /**
         * Matches the support FragmentPagerAdapter's own tag format. The default getItemId returns
         * the position, so page 2 in a container with id 7 gives "android:switcher:7:2".
         */
        private String makeFragmentTag(int containerViewId, long id) {
            return "android:switcher:" + containerViewId + ":" + id;
        }

    }
}
