package com.galrovia.widget.swipe;

/** Hears the list asking for a refresh or for more rows. */
public interface XListViewListener {
    void onRefresh();

    void onLoadMore();
}
