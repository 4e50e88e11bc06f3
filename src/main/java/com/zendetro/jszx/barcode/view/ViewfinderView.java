/*
 * Paints a scan overlay: a centred square frame whose side is three quarters of the shorter view
 * side, a mask over everything outside it, and a laser bar that moves 4 px per draw. onDraw
 * schedules its own redraw of the frame area every 80 ms, so the animation runs with no outside
 * calls.
 */
package com.zendetro.jszx.barcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the viewfinder over the camera preview: a mask around a centred square frame and a laser
 * line that sweeps down the frame.
 */
public class ViewfinderView extends View {
	/**
	 * These colours are 0, which is transparent, unless they are set from outside this class.
	 */
	protected int maskColor, resultColor, frameColor, laserColor, resultPointColor;
	private final Paint paint = new Paint();
	private int laserY;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight(), side = Math.min(w, h) * 3 / 4;
		int l = (w - side) / 2, t = (h - side) / 2, r = l + side, b = t + side;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(maskColor);
		canvas.drawRect(0, 0, w, t, paint);
		canvas.drawRect(0, t, l, b, paint);
		canvas.drawRect(r, t, w, b, paint);
		canvas.drawRect(0, b, w, h, paint);
		paint.setColor(laserColor);
		// Wraps to the top once the next step would reach the bottom. With side 300, laserY runs
		// 0, 4, … 292, 296, then 0 again.
		laserY = laserY + 4 < side ? laserY + 4 : 0;
		canvas.drawRect(l + 2, t + laserY, r - 2, t + laserY + 2, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(frameColor);
		canvas.drawRect(l, t, r, b, paint);
		postInvalidateDelayed(80, l, t, r, b);
	}
}
