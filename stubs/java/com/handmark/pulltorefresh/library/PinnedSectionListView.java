/*
 * Stand-in for the Android-PullToRefresh fork's PinnedSectionListView: a real ListView whose
 * adapter says which item view types are section headers. (The headers scroll with the list;
 * they are not pinned at its top.)
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedSectionListView extends ListView {

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }
}
