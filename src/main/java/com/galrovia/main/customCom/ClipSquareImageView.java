package com.galrovia.main.customCom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

/**
 * Crop view for article pictures: a ClipImageView whose frame is outlined as a square.
 */
public class ClipSquareImageView extends ClipImageView {

	public ClipSquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawFrame(Canvas canvas, Rect frame) {
		canvas.drawRect(frame, mFramePaint);
	}
}
