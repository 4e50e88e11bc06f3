/*
 * Converts drawables to bitmaps and writes bitmaps as PNG or JPEG through one write helper, which
 * closes the stream even when compressing throws. transImage chains a decode of the bounds only, a
 * sampled decode and an exact scale before writing.
 */
package com.zendetro.mobile.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image helpers: drawables to bitmaps, bitmaps to files.
 */
public class ImgUtil {

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable with no intrinsic size reports -1; the floor of 1 keeps createBitmap from
		// rejecting the size.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/** Writes the bitmap to the path as a PNG. */
	public static boolean saveBitmap2file(Bitmap bmp, String path) throws IOException {
		return write(bmp, Bitmap.CompressFormat.PNG, 100, path);
	}

	private static boolean write(Bitmap bmp, Bitmap.CompressFormat format, int quality, String path)
			throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			// Returns compress's own success flag. Failing to open the file throws instead.
			return bmp.compress(format, quality, out);
		} finally {
			out.close();
		}
	}

	/**
	 * Writes the picture at src to dst as a JPEG at quality, scaled down to fit maxLen. It is
	 * first decoded coarsely (sampled down, not below mockLen), then scaled exactly.
	 */
	public static void transImage(String src, String dst, int maxLen, int mockLen, int quality) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, opts);
		opts.inJustDecodeBounds = false;
		// Integer division gives the sample size: a 4000 px long side with mockLen 1000 gives 4,
		// so the bitmap decodes at about 1000 px. Sides below mockLen give 1. The decoder rounds
		// the value down to a power of two, so 3 acts as 2.
		opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / mockLen);
		Bitmap bmp = BitmapFactory.decodeFile(src, opts);
		// Capped at 1 so pictures never grow: a 1000 px long side with maxLen 800 scales by 0.8 to
		// 800, while a 600 px side stays 600.
		float scale = Math.min(1f, (float) maxLen / Math.max(bmp.getWidth(), bmp.getHeight()));
		bmp = Bitmap.createScaledBitmap(bmp, Math.round(bmp.getWidth() * scale), Math.round(bmp.getHeight() * scale), true);
		new File(dst).getParentFile().mkdirs();
		write(bmp, Bitmap.CompressFormat.JPEG, quality, dst);
	}
}
