/*
 * Draws the image drawable clipped to a circle or a rounded rectangle. onDraw scales the drawable
 * into an offscreen bitmap the size of the view, then paints a black mask of the shape over it
 * with DST_IN so that only pixels under the mask survive, and draws that bitmap. The result is
 * held weakly and the mask strongly. The overridden invalidate drops both, so setType and any
 * other invalidate call rebuild them on the next draw.
 */
package com.galrovia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

import com.galrovia.main.R;

import java.lang.ref.WeakReference;

/**
 * 自定义可以显示圆形或者圆角矩形的ImageView。
 */
public class RoundImageViewByXfermode extends ImageView {
	/**
	 * Held weakly so the garbage collector may reclaim the composed bitmap, in which case onDraw
	 * builds it again.
	 */
	private WeakReference<Bitmap> cachedBitmap;
	private Paint paint;

	private Bitmap cachedMask;

	/**
	 * DST_IN keeps the destination (the scaled image) only where the source (the mask) is opaque,
	 * weighted by the mask's alpha.
	 */
	private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
	/** 圆角的大小 */
	private int cornerRadius;
	/** 图形的类型：0 圆形，1 圆角矩形 */
	private int shapeType;

	public RoundImageViewByXfermode(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.RoundImageViewByXfermode);
		cornerRadius = array
				.getDimensionPixelSize(
						0,
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
										.getDisplayMetrics()));
		Log.e("TAG",""+cornerRadius);
		shapeType = array.getInt(1, 0);
		array.recycle();
	}

	public RoundImageViewByXfermode(Context context) {
		this(context, null);
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	/** 0 circle, 1 rounded rectangle. */
	public void setType(int type) {
		shapeType = type;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Circle mode forces a square from the smaller measured side, e.g. 300x200 becomes
		// 200x200, so the mask circle fits.
		if (shapeType == 0) {
			int side = Math.min(getMeasuredWidth(), getMeasuredHeight());
			setMeasuredDimension(side, side);
		}
	}

	@Override
	public void invalidate() {
		cachedBitmap = null;
		if (cachedMask != null) {
			cachedMask.recycle();
			cachedMask = null;
		}
		super.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap cache = null;
		if (cachedBitmap != null) {
			cache = cachedBitmap.get();
		}
		// Rebuilds when there is no cache yet, the weak reference was cleared, or the bitmap was
		// recycled.
		if (cache == null || cache.isRecycled()) {
			Drawable drawable = getDrawable();
			if (drawable != null) {
				int dwidth = drawable.getIntrinsicWidth();
				int dheight = drawable.getIntrinsicHeight();
				cache = Bitmap.createBitmap(getWidth(), getHeight(),
						Bitmap.Config.ARGB_8888);
				Canvas tmpCanvas = new Canvas(cache);

				float scale = 1.0f;
				// Rounded rectangle scales to cover both sides: view 200x200 and drawable 100x50
				// give max(2, 4) = 4, so bounds 400x200 and the excess is cut off at the right.
				// Circle mode divides the width by the shorter drawable side, which is 200 / 50 =
				// 4 here too.
				if (shapeType == 1) {
					scale = Math.max(getWidth() * 1.0f / dwidth, getHeight()
							* 1.0f / dheight);
				} else {
					scale = getWidth() * 1.0f / Math.min(dwidth, dheight);
				}
				// scale the origin bitmap to fit the size of view
				drawable.setBounds(0, 0, (int) (scale * dwidth),
						(int) (scale * dheight));
				drawable.draw(tmpCanvas);

				if (cachedMask == null || cachedMask.isRecycled()) {
					cachedMask = getBitmap();
				}

				// 先重置画笔
				paint.reset();
				paint.setFilterBitmap(false);
				// 设置DST_IN模式，只保留图片与遮罩相交的部分
				paint.setXfermode(xfermode);
				// The mask is drawn onto the image canvas, so the image is the destination and the
				// mask the source.
				tmpCanvas.drawBitmap(cachedMask, 0, 0, paint);
				paint.setXfermode(null);
				canvas.drawBitmap(cache, 0, 0, null);

				cachedBitmap = new WeakReference<Bitmap>(cache);
			}
		}

		if (cache != null) {
			paint.setXfermode(null);
			canvas.drawBitmap(cache, 0, 0, paint);
		}
	}

	/**
	 * 生成遮罩
	 */
	public Bitmap getBitmap() {
		Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mask);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		// 画遮罩
		if (shapeType == 1) {
			canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()),
					cornerRadius, cornerRadius, paint);
		}else{
			// Centre and radius come from the width alone, relying on onMeasure having made the
			// view square in circle mode.
			canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth() / 2,
			paint);
		}
		
		return mask;
	}
}
