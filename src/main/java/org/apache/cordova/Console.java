/*
 * Forwards web console messages to Android logcat under the "Web Console" tag, at info, error or
 * debug level.
 */
package org.apache.cordova;

import android.util.Log;

public class Console {
    private static final String TAG = "Web Console";

    /**
     * Constructor.
     */
    public Console() {
    }

    public void log(String message) {
    	Log.i(TAG, message);
    }

    public void error(String message) {
    	Log.e(TAG, message);
    }

    public void debug(String message) {
        Log.d(TAG, message);
    }
}
