/*
 * Stand-in for the Android-PullToRefresh fork's PullToRefreshListView: pull-to-refresh over a real
 * ListView. As in the library, the list's first row is the pull header (a header view that can't
 * be selected), so item clicks count it: the first item comes as position 1.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView list = new ListView(context);
        list.addHeaderView(new View(context), null, false);
        return list;
    }
}
