/*
 * Hosts the home screen: a three-tab pager with a title strip, a location label that opens a city
 * picker, and buttons for search and nearby. onCreate restores the saved city into CityManager
 * before onCreateView reads it for the label. Picking a different city in the dialog saves it to
 * preferences, updates CityManager and the label, then tells the three child pages to reload. The
 * pager keeps all three pages alive, so those calls reach fragments that exist. TabPagerAdapter
 * serves the fixed fragment list and its titles by position.
 */
package com.galrovia.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovia.main.NearByActivity;
import com.galrovia.main.R;
import com.galrovia.main.SearchActivity;
import com.galrovia.widget.PagerSlidingTabStrip;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import com.galrovia.main.utils.PreferenceWrapper;
import com.umeng.analytics.MobclickAgent;
import unnamed.ApiResponse;
import unnamed.AppContext;
import unnamed.ArticleRequest;
import unnamed.CityDataSource;
import unnamed.CityListAdapter;
import unnamed.CityListResult;
import unnamed.CityManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

@Instrumented
public class HomePageFragment extends Fragment {
    private View rootView;
    private ViewPager viewPager;
    private LinearLayout searchLayout;
    private PagerSlidingTabStrip tabStrip;
    private TextView locationText;
    private ArrayList<Fragment> fragments;
    private TabPagerAdapter pagerAdapter;
    private IndexsFragment indexsFragment;
    private GoodFragment goodFragment;
    private FoodFragment foodFragment;
    private TextView nearbyButton;

    /**
     * Reads the saved city name, with a default name if none is stored, and applies it to
     * CityManager twice: first the name, then the id that getCityId returns for it. The city
     * dialog below repeats this same order when a new city is picked.
     */
    private void restoreSelectedCity() {
        final String cityName = PreferenceWrapper.of(getActivity(), "com.galrovia.main.select_city").getString("selected_city_name", "北京");
        CityManager.getInstance().setCity(cityName);
        CityManager.getInstance().setCity(CityManager.getInstance().getCityId(cityName));
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        restoreSelectedCity();
    }

    /**
     * Must run after onCreateView, because viewPager is set there; tab is a page index from 0 to
     * 2.
     */
    public void selectTab(int tab)
    {
        viewPager.setCurrentItem(tab);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_pager_fragment_layout, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.home_viewpager);
        fragments = new ArrayList<Fragment>();
        indexsFragment = new IndexsFragment();
        goodFragment = new GoodFragment();
        foodFragment = new FoodFragment();
        fragments.add(indexsFragment);
        fragments.add(goodFragment);
        fragments.add(foodFragment);
        // The order of this list fixes the tab positions and must match tabTitles: 0 is
        // indexsFragment, 1 is goodFragment and 2 is foodFragment.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // With three pages and a limit of 2, every page is within range of whichever page is
        // selected, so none is destroyed while swiping.
        viewPager.setOffscreenPageLimit(2);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.indicator);
        tabStrip.setViewPager(viewPager);
        tabStrip.setShowTabSpace(false);
        tabStrip.setTextColorStateList(R.color.tab_title_text_selector);

        locationText = (TextView) rootView.findViewById(R.id.location_text);
        // Shows the city restored in onCreate.
        locationText.setText(CityManager.getInstance().getCity());
        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                final Dialog dialog = new Dialog(getActivity(), R.style.city_list_dialog);
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View view = inflater.inflate(R.layout.citylist_fragment_layout, null);
                final ListView cityListView = (ListView) view.findViewById(R.id.city_listview);
                // The city list is fetched each time the label is tapped. The adapter and item
                // click handler are set only when the response arrives.
                CityDataSource loader = new CityDataSource();
                loader.load(new ArticleRequest.DataSourceCallback() {
                    @Override
                    public void onDataLoaded(ApiResponse response) {
                        CityListResult cityListResult = (CityListResult) response;
                        final CityListAdapter adapter = new CityListAdapter(AppContext.getInstance().getContext(), cityListResult.getCities());
                        cityListView.setAdapter(adapter);
                        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            @Instrumented
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                VdsAgent.onItemClick(this, parent, view, position, id);
                                Object originCity = adapter.getItem(position);
                                String newCity = originCity.toString();
                                // Tapping the city already shown only closes the dialog. A new
                                // city is saved under the same preference file and key that
                                // restoreSelectedCity reads, so it is restored on the next start.
                                if (!newCity.equals(CityManager.getInstance().getCity())) {
                                    CityManager.getInstance().setCity(newCity);
                                    PreferenceWrapper.of(AppContext.getInstance().getContext(), "com.galrovia.main.select_city").edit().putString("selected_city_name", newCity).apply();
                                    CityManager.getInstance().setCity(CityManager.getInstance().getCityId(newCity));
                                    locationText.setText(CityManager.getInstance().getCity());
                                    // All three pages refresh for the new city.
                                    // GoodFragment.reload also bumps its generation, so an older
                                    // goods response adds no rows.
                                    indexsFragment.reload();
                                    goodFragment.reload();
                                    foodFragment.refresh();
                                }
                                dialog.dismiss();
                            }

                        });

                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
                dialog.setContentView(view);
                dialog.setCanceledOnTouchOutside(true);
                // The dialog sits at the top of the screen, spans the full screen width, is 184 dp
                // tall and is offset 50 dp on y.
                Window dialogWindow = dialog.getWindow();
                dialogWindow.setGravity(Gravity.TOP);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = AppContext.getInstance().getScreenWidth();
                lp.height = AppContext.dpToPx(AppContext.getInstance().getContext(), 184.0F);
                Rect frame = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

                int contentTop = frame.top;
                lp.y = AppContext.dpToPx(AppContext.getInstance().getContext(), 50.0F);
                dialogWindow.setAttributes(lp);
                dialogWindow.setBackgroundDrawableResource(R.color.common_background);
                if (!(dialog instanceof Dialog)) {
                    dialog.show();
                } else {
                    VdsAgent.showDialog((Dialog) dialog);
                }
            }
        });

        searchLayout = (LinearLayout) rootView.findViewById(R.id.search_ll);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                MobclickAgent.onEvent(getActivity(), "Homepage_ClickSearchButton");
                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });

        nearbyButton = (TextView) rootView.findViewById(R.id.nearby);
        nearbyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                MobclickAgent.onEvent(getActivity(), "Homepage_ClickFoodCard");
                Intent intent = new Intent();
                intent.setClass(getActivity(), NearByActivity.class);
                startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        // Unlike the other callbacks, this one reports to the agent before calling super.
        VdsAgent.onFragmentPause(this);
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);

    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        VdsAgent.setFragmentUserVisibleHint(this, visible);
    }


    /**
     * getPageTitle indexes this array by page position, so it needs at least one entry per
     * fragment in the pager.
     */
    private static final String[] tabTitles = new String[]{"精选", "热卖", "美食"};

    /**
     * Serves the fixed fragment list by position and keeps, in titles, the tag names of the pages
     * currently instantiated.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;

        private List<String> titles = new ArrayList<String>();

        public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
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
            return tabTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // getItemId returns the position unless overridden. So page 1 in a container with id N
            // is recorded as "android:switcher:N:1".
            titles.add(makeFragmentName(container.getId(), getItemId(position)));
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // remove takes out the first matching tag, undoing one add made in instantiateItem.
            titles.remove(makeFragmentName(container.getId(), getItemId(position)));

        }

        /**
         * Builds the tag from the container id and the page's item id in the "android:switcher:"
         * form.
         */
        private String makeFragmentName(int viewId, long index) {
            return "android:switcher:" + viewId + ":" + index;
        }

    }
}
