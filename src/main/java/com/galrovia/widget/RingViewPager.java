package com.galrovia.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The banner pager of the goods page. */
public class RingViewPager extends ViewPager {

    public RingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
