/*
 * Wraps the app's adapter in a MenuAdapter, so each row is a MenuRow holding the app's view plus a
 * menu from the SwipeMenuCreator, laid out just past the right edge. A mostly horizontal move
 * beyond the touch slop cancels the list's own handling and scrolls the touched row left by the
 * finger's travel, up to the menu width; on release the row snaps fully open or shut. A downward
 * pull of more than three slops at the top calls onRefresh once until stopRefresh, and the footer
 * calls onLoadMore. setMenuCreator must run before rows are made, since each row builds its menu
 * once.
 */
package com.galrovia.widget.swipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list whose rows show a menu of buttons when swiped to the left, that asks for a refresh when
 * pulled down at its top (if enabled) and for more rows through its footer (if enabled).
 */
public class PullToRefreshSwipeMenuListView extends ListView {
    /**
     * Touch slop in pixels, the least movement counted as a drag.
     */
    private final int slop;
    private SwipeMenuCreator menuCreator;
    private SwipeMenuItemClickListener menuItemClickListener;
    private XListViewListener listener;
    /**
     * refreshing blocks further onRefresh calls until stopRefresh; swiping marks a gesture that a
     * row has taken over.
     */
    private boolean refreshEnabled, refreshing, swiping;
    private TextView footer;
    private float downX, downY;
    private MenuRow touchRow;
    private MenuAdapter menuAdapter;

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(SwipeMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnabled = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        // Enabling twice keeps a single footer; disabling removes it and drops the reference, so
        // enabling again builds a new one.
        if (enable && footer == null) {
            footer = new TextView(getContext());
            footer.setGravity(Gravity.CENTER);
            footer.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
            footer.setText("查看更多");
            footer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text stays this way until stopLoadMore; a second tap meanwhile calls
                    // onLoadMore again.
                    footer.setText("加载中...");
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                }
            });
            addFooterView(footer);
        } else if (!enable && footer != null) {
            removeFooterView(footer);
            footer = null;
        }
    }

    public void stopRefresh() {
        // Only clears the flag, allowing the next pull to call onRefresh.
        refreshing = false;
    }

    public void stopLoadMore() {
        if (footer != null) {
            footer.setText("查看更多");
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters the old wrapper from its adapter first, so that adapter's changes stop
        // reaching this list.
        if (menuAdapter != null) {
            menuAdapter.release();
        }
        // A null adapter clears the list.
        menuAdapter = adapter == null ? null : new MenuAdapter(adapter);
        super.setAdapter(menuAdapter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // Off any row, pointToPosition gives -1, the index falls below 0, getChildAt
                // returns null, and touchRow stays null.
                View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                // Header and footer views are not MenuRows, so they can't be swiped.
                touchRow = child instanceof MenuRow ? (MenuRow) child : null;
                break;
            case MotionEvent.ACTION_MOVE:
                // dx is positive when the finger moves left, dy when it moves down.
                float dx = downX - ev.getX(), dy = ev.getY() - downY;
                // With a 24 px slop, 30 px left and 10 px down starts a swipe; 30 px left and 40
                // px down does not.
                if (!swiping && touchRow != null && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy)) {
                    swiping = true;
                    // A copy turned into ACTION_CANCEL ends the list's own press and scroll
                    // tracking, so the swipe doesn't also click or scroll the list.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // Clamped to between 0 and the menu width: a 300 px drag on a 200 px menu
                    // scrolls 200 px, and a move to the right stays at 0.
                    touchRow.scrollTo((int) Math.max(0, Math.min(dx, touchRow.menuView.getWidth())), 0);
                    // Returning without calling super keeps the list still during the swipe.
                    return true;
                }
                // Counts only at the very top: the first row is visible and its top is not above
                // the list's, or the list is empty; 3 × slop is 72 px for a 24 px slop.
                if (refreshEnabled && !refreshing && dy > 3 * slop && getFirstVisiblePosition() == 0
                        && (getChildCount() == 0 || getChildAt(0).getTop() >= 0) && listener != null) {
                    refreshing = true;
                    // Called during the move, not on release; the same gesture then goes on to the
                    // list.
                    listener.onRefresh();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Past half the menu width the row opens fully, else it closes: 120 px on a
                    // 200 px menu opens, 100 px closes.
                    boolean open = touchRow.getScrollX() > touchRow.menuView.getWidth() / 2;
                    touchRow.scrollTo(open ? touchRow.menuView.getWidth() : 0, 0);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** A row: the adapter's view filling the width, its menu just beyond the right edge. */
    private class MenuRow extends ViewGroup {
        final LinearLayout menuView;
        /**
         * Each row owns its SwipeMenu, filled by menuCreator once here, so changing menuCreator
         * later affects only rows made afterwards.
         */
        final SwipeMenu menu = new SwipeMenu();
        View content;
        int position;

        MenuRow(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            for (int i = 0; i < menu.items.size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.items.get(i);
                TextView button = new TextView(context);
                button.setGravity(Gravity.CENTER);
                button.setText(item.title);
                // TextView.setTextSize takes sp, so titleSize is in sp.
                button.setTextSize(item.titleSize);
                button.setTextColor(item.titleColor);
                button.setBackground(item.background);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the row before reporting the click.
                        scrollTo(0, 0);
                        if (menuItemClickListener != null) {
                            // position is read at click time, so it follows the row's latest
                            // binding after recycling.
                            menuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                    }
                });
                // item.width goes straight into the layout params, so it is in pixels.
                menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            }
            addView(menuView);
        }

        void setContent(View view) {
            // Swaps the child only when the adapter returns a different view, keeping a reused
            // content view in place.
            if (content != view) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                addView(content);
            }
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            int width = MeasureSpec.getSize(widthSpec);
            // Content gets the exact row width and any height it wants; the menu is then sized to
            // that height, with its own width free.
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The menu sits from r - l to r - l plus its width, outside the row's bounds, and
            // comes into view as the row scrolls left.
            content.layout(0, 0, r - l, b - t);
            menuView.layout(r - l, 0, r - l + menuView.getMeasuredWidth(), b - t);
        }
    }

    /** Puts each of the app adapter's views in a MenuRow. */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter adapter;
        private DataSetObserver observer;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    // Forwards the app adapter's changes so the list refreshes its rows.
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        void release() {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getViewTypeCount() {
            // View types pass through unchanged, so the list reuses a MenuRow only for the same
            // type, and its content is the kind of view the app adapter expects.
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows use the list's context; a reused MenuRow keeps the menu it built.
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
            row.position = position;
            // A reused row may have been left swiped open, so it is shut first.
            row.scrollTo(0, 0);
            // The previous content goes to the app adapter as its convertView, so the app's own
            // view reuse still works inside the wrapper.
            row.setContent(adapter.getView(position, row.content, row));
            return row;
        }
    }
}
