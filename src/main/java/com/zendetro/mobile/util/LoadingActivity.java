/*
 * Lets plugins reach the hosting activity's single loading handler.
 */
package com.zendetro.mobile.util;

public interface LoadingActivity {
	public LoadingHandler getLoadingHandler();
}
