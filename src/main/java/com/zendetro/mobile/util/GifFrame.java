/*
 * Pairs a frame bitmap with its integer delay in public fields.
 */
package com.zendetro.mobile.util;

import android.graphics.Bitmap;

public class GifFrame {
	public GifFrame(Bitmap im, int del) {
		image = im;
		delay = del;
	}

	public Bitmap image;
	public int delay;
}
