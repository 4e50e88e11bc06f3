/*
 * setGifImage decodes the resource once, keeping either a Movie or, if that fails, a still bitmap,
 * then requests a new layout and a redraw. onMeasure sizes the view to whichever one exists.
 * onDraw picks the frame from the uptime elapsed since the first draw and invalidates itself to
 * keep animating.
 */
package com.zendetro.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays a GIF resource with Android's own GIF decoder, looping unless it is to be played once.
 * Where that decoder is missing (Robolectric has none), the GIF's first frame is shown still.
 */
public class GifView2 extends View {
	private Movie movie;
	private Bitmap still;
	private boolean playOnce;
	private long start;

	public GifView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImage(int resId, boolean playOnce) {
		this.movie = Movie.decodeStream(getResources().openRawResource(resId));
		this.still = movie == null ? BitmapFactory.decodeResource(getResources(), resId) : null;
		this.playOnce = playOnce;
		// 0 means not started yet, so the clock starts at the first draw after a new image, not at
		// this call.
		this.start = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (still != null) {
			setMeasuredDimension(still.getWidth(), still.getHeight());
		} else if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(movie.width(), movie.height());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			if (still != null) {
				canvas.drawBitmap(still, 0, 0, null);
			}
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (start == 0) {
			start = now;
		}
		// A zero duration is raised to 1, so the modulo below never divides by zero.
		int duration = Math.max(movie.duration(), 1);
		long elapsed = now - start;
		movie.setTime((int) (playOnce ? Math.min(elapsed, duration) : elapsed % duration));
		movie.draw(canvas, 0, 0);
		// A play-once GIF that has reached its end stays on its last frame, and redrawing stops.
		if (!playOnce || elapsed < duration) {
			invalidate();
		}
	}
}
