/*
 * Gates output to android.util.Log. Each logging method writes only when PushService.debugEnabled
 * is set and its fixed level passes isLoggable. Messages go under the tag STRINGS[1] as the
 * caller's tag, STRINGS[0] and the message joined together. The levels 2 to 6 match Log.VERBOSE
 * through Log.ERROR.
 */
package cn.jpush.android.util;

import android.util.Log;

import cn.jpush.android.service.PushService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public final class PushLog {
    /**
     * Used by decode the same way as the HttpUtils key, but with a different sequence of
     * characters.
     */
    private static final char[] KEY = {30, 33, 24, 43, 66};
    private static final String[] STRINGS = decode(new String[]{"", ""});
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat();
    private static ArrayList<String> cachedLogs = new ArrayList<>();
    private static boolean cacheEnabled = false;
    private static boolean fileEnabled = false;

    // XORs every character with the rotating key.
    private static String[] decode(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                chars[pos] = (char) (chars[pos] ^ KEY[pos % KEY.length]);
            }
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }

    public static void reset() {
    }

    public static void logVerbose(String tag, String message) {
        if (PushService.debugEnabled && isLoggable(2)) {
            // The tag argument becomes part of the message text, not the Log tag, so all output
            // shares one Log tag.
            Log.v(STRINGS[1], "" + tag + STRINGS[0] + message);
        }
    }

    public static void logWarn(String tag, String message, Throwable throwable) {
        if (PushService.debugEnabled && isLoggable(5)) {
            // This overload passes the throwable to Log.w, so its stack trace is printed as well.
            Log.w(STRINGS[1], "" + tag + STRINGS[0] + message, throwable);
        }
    }

    /**
     * Compares against PushService.logLevel, which is read on every call. With logLevel 4, info,
     * warn and error are written while debug and verbose are dropped.
     */
    private static boolean isLoggable(int level) {
        return level >= PushService.logLevel;
    }

    public static void trim() {
    }

    public static void logDebug(String tag, String message) {
        if (PushService.debugEnabled && isLoggable(3)) {
            Log.d(STRINGS[1], "" + tag + STRINGS[0] + message);
        }
    }

    public static void logError(String tag, String message, Throwable throwable) {
        // Error level 6 is the highest checked here, so errors are dropped only when logLevel is
        // above 6 or debugging is off.
        if (PushService.debugEnabled && isLoggable(6)) {
            Log.e(STRINGS[1], "" + tag + STRINGS[0] + message, throwable);
        }
    }

    public static void flush() {
    }

    public static void logInfo(String tag, String message) {
        if (PushService.debugEnabled && isLoggable(4)) {
            Log.i(STRINGS[1], "" + tag + STRINGS[0] + message);
        }
    }

    public static void clear() {
    }

    public static void logWarn(String tag, String message) {
        if (PushService.debugEnabled && isLoggable(5)) {
            Log.w(STRINGS[1], "" + tag + STRINGS[0] + message);
        }
    }

    public static void close() {
    }

    public static void logError(String tag, String message) {
        if (PushService.debugEnabled && isLoggable(6)) {
            Log.e(STRINGS[1], "" + tag + STRINGS[0] + message);
        }
    }

    public static void finishLog() {
    }

    public static void dump() {
    }

    public static void rotate() {
    }

    public static void mark() {
    }

    public static void release() {
    }

    public static void sync() {
    }
}
