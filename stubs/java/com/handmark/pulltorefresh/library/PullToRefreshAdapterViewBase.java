/*
 * Stand-in for the Android-PullToRefresh fork's base of the list-like widgets: a PullToRefreshBase
 * over a real AbsListView, handing adapter, empty view and listeners on to it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isAtEdge(boolean fromStart) {
        T list = getRefreshableView();
        int n = list.getChildCount();
        if (n == 0) {
            return true;
        }
        if (fromStart) {
            return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
        }
        return list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(n - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /**
     * This only hands the view to the list, so it shows only if it is already in a layout; the
     * library moves it into its own wrapper.
     */
    public void setEmptyView(View emptyView) {
        getRefreshableView().setEmptyView(emptyView);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /** Kept and handed each scroll of the list, as the library does (no call when it is set). */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        if (!registered) {
            getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int state) {
                    scrollListener.onScrollStateChanged(view, state);
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                    if (registered) {
                        scrollListener.onScroll(view, first, visible, total);
                    }
                }
            });
            registered = true;
        }
        scrollListener = listener;
    }

    private AbsListView.OnScrollListener scrollListener;
    private boolean registered;
}
