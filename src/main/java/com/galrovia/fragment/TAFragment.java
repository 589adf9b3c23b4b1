/*
 * A fragment that shows nothing of its own. onCreateView returns the base Fragment's result, which
 * is null, so no view is created. Both pull-to-refresh callbacks are empty. The other overrides
 * pass hidden, pause, resume and visibility changes to VdsAgent after the base class handles them.
 */
package com.galrovia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

@Instrumented
public class TAFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2
{
	public TAFragment()
	{
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Fragment's own onCreateView returns null, so this fragment adds no view to its
		// container.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * A pull reaches this method but loads nothing.
	 */
	@Override
	public void onRefresh(PullToRefreshBase refreshView)
	{
		
	}

	@Override
	public void onPullbeforeRefresh(PullToRefreshBase refreshView, boolean isHeader)
	{
		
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
	public void onResume()
	{
		super.onResume();
		VdsAgent.onFragmentResume(this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
	}
}
