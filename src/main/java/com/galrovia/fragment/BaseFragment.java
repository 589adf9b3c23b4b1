package com.galrovia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of version B's tab pages. loadData runs each time the page's view has been created;
 * onRetry is the page's hook for loading again.
 */
public abstract class BaseFragment extends Fragment {

    protected void loadData() {
    }

    protected void onRetry() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }
}
