/*
 * ImageView whose height follows its width, because onMeasure passes the width spec for both
 * dimensions, so an exact width of 120 px also yields a height of 120 px.
 */
package com.galrovia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SqureImageView extends ImageView {

	public SqureImageView(Context context) {
		super(context);
	}

	public SqureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SqureImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);

	}

}
