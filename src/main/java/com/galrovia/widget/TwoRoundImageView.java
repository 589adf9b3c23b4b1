/*
 * Renders the ImageView's normal content into an offscreen bitmap and uses a DST_OUT paint to
 * erase the area outside a small quarter-circle at the top-left and top-right corners. It then
 * draws the result and recycles the bitmap. Only the top corners are rounded.
 */
package com.galrovia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.AppContext;

public class TwoRoundImageView extends ImageView {
	private Paint  clearPaint; // 绘制结果位图的画笔
	private Paint leftPaint; // 擦除的画笔

	
	/**
	 * The corner size is 6 dp, converted through AppContext when each view is created.
	 */
	private int cornerHeight = AppContext.dpToPx(AppContext.getInstance().getContext(), 6);// 上角小角高度
	private int cornerWidth = AppContext.dpToPx(AppContext.getInstance().getContext(), 6);// 上角小角宽度

	public TwoRoundImageView(Context context) {
		super(context);
		initPaints();
	}

	public TwoRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	private void initPaints() {
	

		leftPaint = new Paint();
		leftPaint.setColor(Color.WHITE);
		leftPaint.setAntiAlias(true); // 去锯齿
		/*
		 * PorterDuff.Mode.DST_OUT 仅仅保留底图与源图层非交叉的部分
		 */
		leftPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));// 取底图和源图非交集部分
	
		clearPaint = new Paint();
		clearPaint.setXfermode(null);
	}

	@Override
	public void onDraw(Canvas canvas) {
		Bitmap hehe = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas leaveRoundCanvas = new Canvas(hehe);
		// Drawing into the bitmap means DST_OUT clears only the image's own pixels, not content
		// already on the view's canvas.
		super.onDraw(leaveRoundCanvas);
		drawLeftCorner(leaveRoundCanvas);
		drawRightCorner(leaveRoundCanvas);
		canvas.drawBitmap(hehe, 0, 0, clearPaint);

		hehe.recycle();
	}

	/**
	 * 绘制左上角小角
	 */
	private void drawLeftCorner(Canvas canvas) {
		// 清除左上角
		Path p1 = new Path();
		p1.moveTo(0, cornerHeight); // 左上角小角 内侧（左下角点）
		p1.lineTo(0, 0); // 左上角
		p1.lineTo(cornerWidth, 0); // 小角右端
		// The oval spans twice the corner size from the origin. Starting at -90 (its top, x =
		// cornerWidth) and sweeping -90 ends at its left point (0, cornerHeight), so the path
		// encloses only the sliver outside the arc.
		p1.arcTo(new RectF(0, 0, cornerWidth * 2, cornerHeight * 2), -90, -90); // 过渡弧
		p1.close();
		canvas.drawPath(p1, leftPaint);
	}

	/**
	 * 绘制右上角小角
	 */
	private void drawRightCorner(Canvas canvas) {
		// 清除右上角
		Path p1 = new Path();
		p1.moveTo(getWidth(), cornerHeight); // 右上角小角 内侧（右下角点）
		p1.lineTo(getWidth(), 0); // 右上角
		p1.lineTo(getWidth() - cornerWidth, 0); // 小角左端
		// Mirrors the left corner: sweeping +90 from the oval's top runs clockwise to its right
		// point (width, cornerHeight).
		p1.arcTo(new RectF(getWidth() - cornerWidth * 2, 0, getWidth(),
				(cornerHeight * 2) + 0), -90, 90); // 过渡弧
		p1.close();
		canvas.drawPath(p1, leftPaint);
	}

}
