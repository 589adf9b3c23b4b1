/*
 * Shows a pull-to-refresh list of subjects for the current city, fetched with one signed request.
 * onCreateView wires the list and calls loadSubjects. loadSubjects builds the signed city
 * parameters through buildRequestParams, queues a JsonRequest and, on success, replaces the
 * adapter. Pulling up from the end of the list calls onRefresh, which reloads while loadingPage is
 * nonzero. Both result paths end the list's refresh state, the success path after a one-second
 * delay, and the remaining lifecycle overrides forward events to VdsAgent.
 */
package com.galrovia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galrovia.main.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import unnamed.ApiParams;
import unnamed.AppContext;
import unnamed.CityManager;
import unnamed.JsonRequest;
import com.google.gson.Gson;
import com.android.volley.VolleyError;
import unnamed.RequestQueue;
import com.android.volley.Response;
import unnamed.SubjectAdapter;
import unnamed.SubjectListResponse;

@Instrumented
public class RecSubjectFragment extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView listView;

    private SubjectAdapter subjectAdapter;

    /**
     * Paging gate read by onRefresh: nonzero means a pull triggers another load, and zero means
     * everything is loaded and pulling is switched off. It is reset to 1 each time the view is
     * created.
     */
    private int loadingPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("RecSubjectFragment", "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_sub_subject, container, false);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.pull_list_view);
        listView.setOnRefreshListener(this);
        // Only a pull up from the bottom of the list triggers onRefresh; pull-down is not offered.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // The loading view fills the list while it has no items, so it stays visible until the
        // first successful response sets an adapter.
        listView.setEmptyView(rootView.findViewById(R.id.list_loading));

        loadingPage = 1;
        loadSubjects();
        return rootView;
    }

    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);
        super.onResume();
        Log.d("RecSubjectFragment", "onResume mSubjectRecAdapter:" + subjectAdapter + "loadingPage:" + loadingPage);
    }
    
    /**
     * Puts the current city id into a CityParams, serializes it to JSON with Gson and returns the
     * string signed by AppContext. loadSubjects sends this string as the request parameter.
     */
    private String buildRequestParams() {
        String url = null;
        ApiParams.CityParams params = new ApiParams.CityParams();
        params.cityId = CityManager.getInstance().getCityId();
        url = AppContext.getInstance().sign(new Gson().toJson(params));
        return url;
    }
    
    /**
     * Queues one request for the whole subject list. Both listeners below end the list's refresh
     * state, so a pull started through onRefresh is finished whatever the outcome.
     */
    private void loadSubjects() {
    	final Response.Listener<SubjectListResponse> successListener = new Response.Listener<SubjectListResponse>() {
			@Override
			public void onResponse(SubjectListResponse response) {
				// The adapter is rebuilt from every response and set on the current list view.
				subjectAdapter = new SubjectAdapter(getActivity(), response.subjects);
				listView.setAdapter(subjectAdapter);
				subjectAdapter.notifyDataSetChanged();
		        // Completion waits 1000 ms, so the pull indicator stays up for a second after the
		        // new adapter is set.
		        listView.postDelayed(new Runnable() {
		            public void run() {
		                listView.onRefreshComplete();
		            }
		        }, 1000);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// Completion is immediate on failure. The toast is skipped when the fragment is
				// detached, because getActivity() is then null.
				listView.onRefreshComplete();
				if (getActivity() != null) {
					Toast toast = Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT);
					VdsAgent.showToast(toast);
				}
			}
		};
		String param = buildRequestParams();
		JsonRequest request = new JsonRequest("http://api.example/tag/subject", param, SubjectListResponse.class, successListener, errorListener);
		RequestQueue.getInstance().add(request);
	}

    /**
     * Clicks are only reported to VdsAgent; no other action follows.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Called for a pull from the end of the list. With loadingPage at its initial 1 it simply
     * reloads. At 0 it waits one second, shows the all-loaded toast, ends the refresh and sets the
     * mode to DISABLED so no further pulls fire.
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        Log.d("RecSubjectFragment", "loadPage:" + loadingPage);
        if (loadingPage != 0) {
            loadSubjects();
        } else {
            listView.postDelayed(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(getActivity(), "已经全部加载完了", Toast.LENGTH_SHORT);
                    if (!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        VdsAgent.showToast((Toast) toast);
                    }
                    listView.onRefreshComplete();
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
            }, 1000);
        }
    }

    /**
     * Required by the listener interface; nothing happens before a refresh starts.
     */
    @Override
    public void onPullbeforeRefresh(PullToRefreshBase refreshView, boolean whatNow) {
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
