/*
 * Stand-in for daimajia's AndroidSwipeLayout SwipeLayout (its served library's resources can't be
 * linked together with SuperRecyclerView's: both declare the attributes drag_edge and show_mode,
 * differently). A layout whose last child (the surface) lies over the first (the bottom view, e.g.
 * a delete button): a horizontal swipe to the left, when swiping is enabled, slides the surface
 * aside by the bottom view's width; a swipe to the right slides it back.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
    private boolean swipeEnabled = true;
    private float downX;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    private float swipe(MotionEvent ev) {
        return ev.getX() - downX;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        return swipeEnabled && getChildCount() > 1 && ev.getAction() == MotionEvent.ACTION_MOVE
                && Math.abs(swipe(ev)) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP && swipeEnabled && getChildCount() > 1) {
            View surface = getChildAt(getChildCount() - 1);
            surface.setTranslationX(swipe(ev) < 0 ? -getChildAt(0).getWidth() : 0);
        }
        return ev.getAction() != MotionEvent.ACTION_DOWN;
    }
}
