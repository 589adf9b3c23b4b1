/*
 * Contract for feeding MotionEvents in, reporting gestures to a listener, and asking whether a
 * scale is in progress.
 */
package com.galrovia.main.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	public boolean onTouchEvent(MotionEvent ev);

	public void setOnGestureListener(OnGestureListener listener);

	public boolean isScaling();

}
