/* Stand-in for the Android-PullToRefresh fork's PinnedPullToRefreshListView: pull-to-refresh over a PinnedSectionListView. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

public class PinnedPullToRefreshListView extends PullToRefreshAdapterViewBase<PinnedSectionListView> {

    public PinnedPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected PinnedSectionListView createRefreshableView(Context context) {
        return new PinnedSectionListView(context);
    }
}
