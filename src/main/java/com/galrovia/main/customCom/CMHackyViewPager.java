/*
 * ViewPager whose touch interception catches IllegalArgumentException and
 * ArrayIndexOutOfBoundsException from the base class, logs them and reports no interception, so
 * the gesture goes on to the child views instead of ending the app.
 */
package com.galrovia.main.customCom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class CMHackyViewPager extends ViewPager {
    private static final String TAG = "HackyViewPager";

    public CMHackyViewPager(Context context) {
        super(context);
    }

    public CMHackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isscroll = false;

        try {
            isscroll = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "hacky viewpager error1");
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e(TAG, "hacky viewpager error2");
        }

        // False here also covers both failure cases, leaving the event with the children.
        return isscroll;
    }

}
