/*
 * Relative layout that claims mostly vertical drags from its children, deciding by drag direction
 * and two public flags set from outside.
 */
package com.galrovia.main.customCom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class CusMoveView extends RelativeLayout {
	
	private float xDistance, yDistance, xLast, yLast;
	public int mDirect;
	public boolean isLabelVisible = true;
	public boolean isIntercept = true;
	
	public void setIsIntercept(boolean isit) {
		this.isIntercept = isit;
	}

	public void setDirect(int flag) {
		this.mDirect = flag;
	}

	public CusMoveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CusMoveView(Context context) {
		super(context);
	}
	
	public CusMoveView(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
	}
	
	public int getDirect() {
		return mDirect;
	}
	
	public void setIsLabelVisible(boolean flag) {
		this.isLabelVisible = flag;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			xLast = ev.getX();
			yLast = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:

			final float curX = ev.getX();
			final float curY = ev.getY();

			// Distances add up absolute steps since ACTION_DOWN; for example steps of (3,10),
			// (2,10) and (1,8) give x=6 and y=28, which passes the vertical test below.
			xDistance += Math.abs(curX - xLast);
			yDistance += Math.abs(curY - yLast);
			// Direction reflects only the latest step: 1 when moving down the screen, -1 when
			// moving up or not moving in y.
			if (curY > yLast) {
				setDirect(1);
			} else {
				setDirect(-1);
			}
			xLast = curX;
			yLast = curY;

			if (xDistance < yDistance && yDistance >= 25) {
				
				if (getDirect() == 1) {
					if (isLabelVisible||isIntercept) {
						return true;
					}
				} else if (getDirect() == -1) {
					if (isLabelVisible) {
						return true;
					} else {
						// Clearing isIntercept here is not undone on ACTION_DOWN, so later
						// downward drags are claimed only while the label is visible, until
						// setIsIntercept(true) is called.
						isIntercept = false;
					}
				}
			}

			break;
		}

		return super.onInterceptTouchEvent(ev);
	}
	
	
}
