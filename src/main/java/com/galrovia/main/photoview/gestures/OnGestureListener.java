package com.galrovia.main.photoview.gestures;

/**
 * Callbacks set through GestureDetector.setOnGestureListener. onScale and onDrag both carry
 * changes to apply to the current state.
 */
public interface OnGestureListener {
	/**
	 * The most-likely semantics of an onScale event is a ScaleBy event. The
	 * <b>focalY</b> is the current focal point.
	 */
	void onScale(float scaleFactor, float focalX, float focalY);

	/**
	 * The most-likely semantics of an onDrag event is a ScrollBy event. The
	 * <b>dx/dy</b> are the delta scrollX/scrollY values. The dx/dy are <i>not</i> deltas since the user first put their finger down.
	 */
	void onDrag(float dx, float dy);

	/**
	 * The most-likely semantics of an onFling event is a FlingBy event.
	 */
	void onFling(float startX, float startY, float velocityX, float velocityY);
}
