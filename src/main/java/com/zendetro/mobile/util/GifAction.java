/*
 * A single callback that takes a parse status flag and a frame index.
 */
package com.zendetro.mobile.util;

public interface GifAction {
	public void parseOk(boolean parseStatus, int frameIndex);
}
