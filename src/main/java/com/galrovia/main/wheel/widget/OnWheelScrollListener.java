package com.galrovia.main.wheel.widget;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when a wheel's scrolling started
 * as a result of an event like touch or fling.
 * <p>The onScrollingFinished() method is called when a wheel's scrolling has just ended or canceled.
 */
public interface OnWheelScrollListener {
	
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
