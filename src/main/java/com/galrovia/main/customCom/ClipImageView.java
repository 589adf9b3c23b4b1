/*
 * The image is drawn through mMatrix, which clip also uses, so the crop matches the screen. fit
 * sets the matrix to cover the frame whenever the bitmap or the view size changes. One-finger
 * moves translate it and pinches scale it about the fingers' focus. clip renders the drawable
 * through the same matrix into a bitmap the size of the frame.
 */
package com.galrovia.main.customCom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Crop view for the avatar: the image fills a centred square frame (outlined as a circle), one
 * finger moves it, two fingers zoom it, and clip() returns the part of the image inside the frame.
 */
public class ClipImageView extends ImageView {
	private final Matrix mMatrix = new Matrix();
	protected final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ScaleGestureDetector mScaleDetector;
	private float mLastX, mLastY;

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Each factor is relative to the previous scale event, so the factors compound.
				// Scaling about the focus keeps the point between the fingers in place.
				mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	/** The centred square, a tenth of the smaller side in from the edges. */
	protected Rect frame() {
		// For example, at 1080×1920 px the side is 864, left is 108 and top is 528.
		int side = Math.min(getWidth(), getHeight()) * 4 / 5;
		int left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	protected void drawFrame(Canvas canvas, Rect frame) {
		canvas.drawCircle(frame.exactCenterX(), frame.exactCenterY(), frame.width() / 2f, mFramePaint);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** Scales the image to cover the frame and centres it on the frame. */
	private void fit() {
		Drawable d = getDrawable();
		// Skipped until there is a drawable with a positive width and the view has been laid out.
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
			return;
		}
		Rect f = frame();
		// The larger ratio makes the image cover the whole frame. A 2000×1000 image in an 864 px
		// frame gets 0.864 and becomes 1728×864; centring it on (540, 960) needs a translate of
		// (-324, 528).
		float scale = Math.max(f.width() / (float) d.getIntrinsicWidth(), f.height() / (float) d.getIntrinsicHeight());
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate(f.exactCenterX() - d.getIntrinsicWidth() * scale / 2, f.exactCenterY() - d.getIntrinsicHeight() * scale / 2);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mScaleDetector.onTouchEvent(ev);
		// Moves only while one finger is down and no pinch is running, so a zoom does not also
		// drag the image.
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
			mMatrix.postTranslate(ev.getX() - mLastX, ev.getY() - mLastY);
			setImageMatrix(mMatrix);
		}
		// Recorded on every event, including the down, so each move shifts the image by the
		// distance since the previous event.
		mLastX = ev.getX();
		mLastY = ev.getY();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawFrame(canvas, frame());
	}

	public Bitmap clip() {
		Rect f = frame();
		Bitmap out = Bitmap.createBitmap(f.width(), f.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		// Moves the frame's top-left to the bitmap origin, so the output holds the frame's pixels
		// as drawn on screen (864×864 in the example above).
		canvas.translate(-f.left, -f.top);
		canvas.concat(mMatrix);
		getDrawable().draw(canvas);
		return out;
	}
}
