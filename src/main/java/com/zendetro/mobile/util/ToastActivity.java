/*
 * Hosting-activity contract: code that holds only the activity reaches its toast Handler by
 * casting to this type.
 */
package com.zendetro.mobile.util;

import android.os.Handler;

/**
 * Implemented by the hosting activity so ToastPlugin can reach its toast handler.
 */
public interface ToastActivity {
	Handler getToastHandler();
}
