/*
 * Loads food category data through a CategoryDataSource and shows the sort options in a list.
 * onCreateView finds the two flow layouts and the list, starts the load and creates the two view
 * lists. onDataLoaded keeps the response's categories and business units in fields and sets a
 * SortAdapter over the options of a new FoodOrderAdapter.
 */
package com.galrovia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galrovia.main.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

import org.apmem.tools.layouts.FlowLayout;

import unnamed.ApiResponse;
import unnamed.ArticleDetailLoader;
import unnamed.ArticleRequest;
import unnamed.BusinessUnit;
import unnamed.Category;
import unnamed.CategoryData;
import unnamed.CategoryDataSource;
import unnamed.DataCallback;
import unnamed.FoodOrderAdapter;
import unnamed.SortAdapter;

/**
 * 美食分类页面
 */
@Instrumented
public class FoodCategoryFragment extends Fragment implements DataCallback {

    private View rootView;
    private ArticleDetailLoader presenter;
    private ArticleRequest dataSource;
    private FlowLayout categoryFlow;
    private FlowLayout areaFlow;
    private ListView orderList;
    private FoodOrderAdapter orderAdapter;
    /**
     * Set from the latest response, and null before any response arrives.
     */
    private ArrayList<Category>categories;
    private ArrayList<BusinessUnit>areas;
    private ArrayList<TextView> categoryViews;
    private ArrayList<TextView> areaViews;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.food_category_fragment_layout, container, false);

        categoryFlow = (FlowLayout)rootView.findViewById(R.id.food_category_flowlayout);
        areaFlow = (FlowLayout)rootView.findViewById(R.id.food_area_flowlayout);
        orderList = (ListView)rootView.findViewById(R.id.food_order_listview);

        dataSource = new CategoryDataSource();
        presenter = new ArticleDetailLoader(this, dataSource);
        presenter.load();

        // Created fresh on each onCreateView, so views from an earlier creation are not carried
        // over.
        categoryViews = new ArrayList<TextView>();
        areaViews = new ArrayList<TextView>();
        return rootView;
    }

    @Override
    public void onDataLoaded(ApiResponse data) {
        // A null response leaves the earlier fields and the list adapter unchanged.
        if (data == null)
            return;
        CategoryData result = (CategoryData)data;
        // These fields point at the response's own lists, not copies.
        categories = result.categories;
        areas = result.businessUnits;

        // A new adapter is created on every response, and the order list shows its options.
        orderAdapter = new FoodOrderAdapter();
        orderList.setAdapter(new SortAdapter(rootView.getContext(), orderAdapter.getOptions()));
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
