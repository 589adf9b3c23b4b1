/*
 * Stand-in for the modified Android-PullToRefresh fork's PullToRefreshBase (no registry serves
 * the fork). A vertical layout holding the real refreshable view (getRefreshableView()) between a
 * header and a footer line that show while refreshing. A refresh starts when the user drags down
 * from the top of the view (pull from start) or up from its end (pull from end), as the mode
 * allows, or when setRefreshing() is called (from start). The listeners (OnRefreshListener and
 * OnRefreshListener2) are told: first onPullbeforeRefresh(view, false), then onRefresh(view);
 * when onRefreshComplete() ends it, onPullbeforeRefresh again with true. isRefreshFromStart()
 * tells whether the refresh came from the start (true: reload) or from the end (false: next page).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private final T refreshableView;
    private final TextView header;
    private final TextView footer;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> refreshListener;
    private OnRefreshListener2 refreshListener2;
    private boolean refreshing;
    private boolean fromStart = true;
    private float downY;
    private boolean readyAtStart;
    private boolean readyAtEnd;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = loadingLine(context);
        footer = loadingLine(context);
        refreshableView = createRefreshableView(context);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView loadingLine(Context context) {
        TextView line = new TextView(context);
        line.setText("Loading…");
        line.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        line.setPadding(pad, pad, pad, pad);
        line.setVisibility(GONE);
        return line;
    }

    protected abstract T createRefreshableView(Context context);

    /** Whether the refreshable view shows its very start (fromStart) or its very end. */
    protected abstract boolean isAtEdge(boolean fromStart);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2 listener) {
        refreshListener2 = listener;
    }

    public void setRefreshing() {
        setRefreshing(true);
    }

    public void setRefreshing(boolean doScroll) {
        startRefresh(true);
    }

    public boolean isRefreshFromStart() {
        return fromStart;
    }

    public void onRefreshComplete() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
        pullEvent(true);
    }

    private void startRefresh(boolean start) {
        if (refreshing) {
            return;
        }
        refreshing = true;
        fromStart = start;
        (start ? header : footer).setVisibility(VISIBLE);
        pullEvent(false);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
        if (refreshListener2 != null) {
            refreshListener2.onRefresh(this);
        }
    }

    private void pullEvent(boolean over) {
        if (refreshListener != null) {
            refreshListener.onPullbeforeRefresh(this, over);
        }
        if (refreshListener2 != null) {
            refreshListener2.onPullbeforeRefresh(this, over);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            readyAtStart = isAtEdge(true);
            readyAtEnd = isAtEdge(false);
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            float pull = 48 * getResources().getDisplayMetrics().density;
            boolean startAllowed = mode == Mode.PULL_FROM_START || mode == Mode.BOTH;
            boolean endAllowed = mode == Mode.PULL_FROM_END || mode == Mode.BOTH;
            if (dy > pull && readyAtStart && startAllowed) {
                startRefresh(true);
            } else if (dy < -pull && readyAtEnd && endAllowed) {
                startRefresh(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);

        default void onPullbeforeRefresh(PullToRefreshBase<V> refreshView, boolean isOver) {
        }
    }

    public interface OnRefreshListener2 {
        void onRefresh(PullToRefreshBase refreshView);

        void onPullbeforeRefresh(PullToRefreshBase refreshView, boolean isOver);
    }
}
