/*
 * Lists cities fetched through a CityDataSource and, when one is tapped, records the choice and
 * hands it back to whoever hosts this fragment. onCreateView picks the listener, wires the click
 * handler and starts the load. The ArticleDetailLoader then calls onDataLoaded, which builds the
 * adapter that the click handler reads from. A tap writes the city to CityManager and to the
 * "com.galrovia.main.select_city" preferences, hides this fragment in its own transaction and then
 * calls CitySelectListener. The VdsAgent overrides forward lifecycle and visibility events to that
 * agent after the normal super calls.
 */
package com.galrovia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrovia.main.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import com.galrovia.main.utils.PreferenceWrapper;
import unnamed.ApiResponse;
import unnamed.AppContext;
import unnamed.ArticleDetailLoader;
import unnamed.ArticleRequest;
import unnamed.CityDataSource;
import unnamed.CityListAdapter;
import unnamed.CityListResult;
import unnamed.CityManager;
import unnamed.DataCallback;
import android.support.v4.app.FragmentTransaction;

@Instrumented
public class CityListFragment extends Fragment implements DataCallback {

    /**
     * Receives the chosen city name; the parent fragment or the activity implements it.
     */
    public static interface CitySelectListener {
        public void onCitySelected(String cityName);
    }

    private View rootView;
    private ListView cityListView;
    private CityListAdapter cityAdapter;
    private ArticleDetailLoader presenter;
    private ArticleRequest dataSource;

    /**
     * Null when neither host implements the interface; a tap then still saves the city and hides
     * the list.
     */
    private CitySelectListener selectListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent fragment takes precedence: if both it and the activity implement the
        // interface, only the parent is told.
        if (getParentFragment() instanceof CitySelectListener) {
            selectListener = (CitySelectListener) getParentFragment();
        } else if (getActivity() instanceof CitySelectListener) {
            selectListener = (CitySelectListener) getActivity();
        }
        rootView = inflater.inflate(R.layout.citylist_fragment_layout, container, false);
        cityListView = (ListView)rootView.findViewById(R.id.city_listview);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // cityAdapter is set only in onDataLoaded, so rows exist only after data arrived;
                // the city name is the item's toString().
                String cityName = cityAdapter.getItem(position).toString();
                CityManager.getInstance().setCity(cityName);

                // Persisted under "selected_city_name" with apply(), which commits the edit
                // without waiting for the write to disk.
                PreferenceWrapper.of(AppContext.getInstance().getActivity(), "com.galrovia.main.select_city")
                        .edit()
                        .putString("selected_city_name", cityName)
                        .apply();
                // Stores the id that CityManager looks up for the chosen name.
                CityManager.getInstance().setCity(CityManager.getInstance().getCityId(cityName));
                // Hides rather than removes, so the view and its adapter are kept for the next
                // time it is shown.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.hide(CityListFragment.this);
                transaction.commit();
                
                if(selectListener != null){
                    selectListener.onCitySelected(cityName);
                }
            }
        });

        dataSource = new CityDataSource();
        presenter = new ArticleDetailLoader(this, dataSource);
        presenter.load();

        return rootView;
    }

    @Override
    public void onDataLoaded(ApiResponse data) {
        // Casts to CityListResult, so the response must be of that type.
        cityAdapter = new CityListAdapter(AppContext.getInstance().getActivity(), ((CityListResult)data).getCities());
        cityListView.setAdapter(cityAdapter);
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
