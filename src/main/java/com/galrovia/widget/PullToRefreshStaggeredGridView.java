/*
 * Plugs a StaggeredGridView into the pull-to-refresh base class, which calls createRefreshableView
 * to make the inner view and handles all pulling itself.
 */
package com.galrovia.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/** Pull-to-refresh over a StaggeredGridView (the discovery grid). */
public class PullToRefreshStaggeredGridView extends PullToRefreshAdapterViewBase<StaggeredGridView> {

    public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected StaggeredGridView createRefreshableView(Context context) {
        // Built from the context alone, so XML attributes set on this view don't reach the grid.
        return new StaggeredGridView(context);
    }
}
