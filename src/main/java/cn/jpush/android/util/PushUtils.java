/*
 * Static helpers for a push client that identify the device, check runtime state, validate the
 * app's manifest setup and build the intents and broadcasts the rest of the client sends. A static
 * initializer first fills a 90-entry string table and the prefix, path and permission lists by
 * passing each literal through toXorChars and then xorDecode; many helpers take their service
 * names, actions, keys and log arguments from that table by fixed index. getDeviceId caches an id
 * in shared preferences and rebuilds it through getDeviceIdentifier, which falls back from the
 * telephony id to a secure setting, a hashed Wi-Fi MAC and finally an install id kept in
 * preferences and in a file on external storage. checkPushSetup walks declared services, receivers
 * and permissions, logging each problem, and may register a PushReceiver at runtime that
 * unregisterPushReceiver later removes.
 */
package cn.jpush.android.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.jpush.android.PushConfig;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.InstrumentedListActivity;
import cn.jpush.android.service.AlarmReceiver;
import cn.jpush.android.service.DownloadService;
import cn.jpush.android.service.PushReceiver;
import cn.jpush.android.service.PushService;
import cn.jpush.android.service.ServiceHelper;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.service.WakeLockManager;
import cn.jpush.android.ui.PushActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility functions for push service
 */
public final class PushUtils {

    /**
     * Single receiver instance created lazily by registerPushReceivers and reused for all of its
     * registrations; unregisterPushReceiver reads this same field, so it must keep referring to
     * the object that was actually registered.
     */
    private static PushReceiver pushReceiver;
    /**
     * Table of 90 strings filled once during class initialization; methods read fixed positions
     * from it for system service names, intent actions, extras keys, preference keys and log
     * arguments, so moving an entry changes every caller that reads that index.
     */
    private static final String[] encodedStrings;
    /**
     * Mutable list consulted by isValidRegistrationId, which rejects any id starting with one of
     * its entries; addExcludedPrefix appends to it at runtime, so its contents can grow after
     * class initialization.
     */
    private static List<String> excludedPrefixes;
    /**
     * Computed once at class initialization from the external storage root plus a decoded suffix;
     * getOrCreateInstallId opens a File on exactly this path to read or write the install id.
     */
    private static final String storagePath;
    /**
     * Permission names that checkPushSetup requires to be granted; a missing one makes the setup
     * check fail. That method also appends the app's own permission name to this list.
     */
    private static final ArrayList<String> requiredReceivers;
    /**
     * Permission names that checkPushSetup only warns about when not granted; they never change
     * its result.
     */
    private static final ArrayList<String> optionalReceivers;
    /**
     * Permission names that checkPushSetup checks after the required ones pass; each one not
     * granted only produces a warning.
     */
    private static final ArrayList<String> requiredServices;

    static {
        // Each entry comes from running a literal through toXorChars and then xorDecode; the whole
        // table is built in the static initializer, so it is complete before any static method of
        // this class can read it.
        String[] encodedStrings2 = new String[90];

        String sb = "";
        encodedStrings2[0] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[1] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[2] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[3] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[4] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[5] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[6] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[7] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[8] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[9] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[10] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[11] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[12] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[13] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[14] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[15] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[16] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[17] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[18] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[19] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[20] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[21] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[22] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[23] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[24] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[25] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[26] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[27] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[28] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[29] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[30] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[31] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[32] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[33] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[34] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[35] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[36] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[37] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[38] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[39] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[40] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[41] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[42] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[43] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[44] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[45] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[46] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[47] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[48] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[49] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[50] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[51] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[52] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[53] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[54] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[55] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[56] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[57] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[58] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[59] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[60] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[61] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[62] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[63] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[64] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[65] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[66] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[67] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[68] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[69] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[70] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[71] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[72] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[73] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[74] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[75] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[76] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[77] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[78] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[79] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[80] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[81] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[82] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[83] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[84] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[85] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[86] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[87] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[88] = xorDecode(toXorChars(sb));

        sb = "";
        encodedStrings2[89] = xorDecode(toXorChars(sb));

        // The local array is published to the final field only after all 90 positions have been
        // assigned, so no reader sees a partly filled table.
        encodedStrings = encodedStrings2;

        // Four entries are added below; addExcludedPrefix can add more later.
        PushUtils.excludedPrefixes = new ArrayList<String>();

        sb = "";
        PushUtils.excludedPrefixes.add(xorDecode(toXorChars(sb)));

        sb = "";
        PushUtils.excludedPrefixes.add(xorDecode(toXorChars(sb)));

        sb = "";
        PushUtils.excludedPrefixes.add(xorDecode(toXorChars(sb)));

        sb = "";
        PushUtils.excludedPrefixes.add(xorDecode(toXorChars(sb)));

        // The decoded suffix is concatenated directly onto the storage root path read at this
        // moment; later calls use this fixed string rather than re-reading the storage directory.
        storagePath = Environment.getExternalStorageDirectory().getPath()
                + xorDecode(toXorChars(""));

        // Both lists are created before filling: five entries go into the required list and one
        // into the optional list.
        requiredReceivers = new ArrayList<String>();
        optionalReceivers = new ArrayList<String>();

        sb = "";
        PushUtils.requiredReceivers.add(xorDecode(toXorChars(sb)));

        sb = "";
        PushUtils.requiredReceivers.add(xorDecode(toXorChars(sb)));

        sb = "";
        PushUtils.requiredReceivers.add(xorDecode(toXorChars(sb)));

        sb = "";
        PushUtils.requiredReceivers.add(xorDecode(toXorChars(sb)));

        sb = "";
        PushUtils.requiredReceivers.add(xorDecode(toXorChars(sb)));

        sb = "";
        PushUtils.optionalReceivers.add(xorDecode(toXorChars(sb)));

        // Four entries are added below; checkPushSetup only warns for each that is not granted.
        requiredServices = new ArrayList<String>();

        sb = "";
        PushUtils.requiredServices.add(xorDecode(toXorChars(sb)));

        sb = "";
        PushUtils.requiredServices.add(xorDecode(toXorChars(sb)));

        sb = "";
        PushUtils.requiredServices.add(xorDecode(toXorChars(sb)));

        sb = "";
        PushUtils.requiredServices.add(xorDecode(toXorChars(sb)));
    }

    /**
     * Compute to get the unsigned byte value
     */
    public static int toUnsigned(byte b) {
        // Masking with 0xff removes the sign extension of the byte-to-int widening: byte -1 gives
        // 255, byte -128 gives 128, and 0 to 127 are unchanged.
        return b & 0xff;
    }

    /**
     * Convert DP to pixels
     *
     * @return pixel value for the given DP value
     */
    public static int dipToPx(Context context, float dipValue) {
        // The density scale factor multiplies the dp value and the int cast truncates toward zero:
        // 10 dp at density 1.5 gives 15, while 3 dp gives 4.5 and returns 4.
        final float des = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * des);
    }

    /**
     * @param header
     * @return command byte of the header, or -1 if the header is too short
     */
    public static int parseHeader(byte[] header) {
        // Six bytes are needed for the two-byte length, version, command and two-byte code;
        // shorter or null input returns -1, which callers can tell apart from any real command
        // because commands come out as 0 to 255.
        if (header == null || header.length < 6) {
            return -1;
        }
        // Big endian, 2 bytes
        int len = 0;
        // Bytes 0 and 1 combine big-endian: for 0x01 then 0x02 the loop gives 1 and then (1 << 8)
        // + 2 = 258.
        for (int i = 0; i < 2; i++) {
            len = (len << 8) + (header[i] & 0xff);
        }
        // Version and command are single bytes read unsigned, so a command byte of 0xFF yields 255
        // rather than -1.
        int ver = header[2] & 0xff;
        int cmd = header[3] & 0xff;
        // Big endian, 2 bytes
        int code = 0;
        // Bytes 4 and 5 combine big-endian in the same way; of the parsed fields only the command
        // leaves this method.
        for (int i = 0; i < 2; i++) {
            code = (code << 8) + (header[i + 4] & 0xff);
        }
        new StringBuilder(encodedStrings[38]).append(len).append(encodedStrings[35])
                .append(ver).append(encodedStrings[37]).append(cmd)
                .append(encodedStrings[36]).append(code).toString();
        PushLog.close();
        // Bytes past the sixth are not read, so a longer buffer is accepted as is.
        return cmd;
    }

    /**
     * Build intent
     *
     * @return intent
     */
    public static Intent buildActionIntent(Context context,
                                           PushMessage mPushMsg, boolean isForPushMsgActionActivity) {
        // The boolean and the message go in under the keys at indices 47 and 46; the receiving
        // side must read them with the same keys.
        Intent intent = new Intent();
        intent.putExtra(encodedStrings[47], isForPushMsgActionActivity);
        intent.putExtra(encodedStrings[46], mPushMsg);
        intent.setAction(encodedStrings[45]);
        // Adding the app's own package as category means only components whose filter lists that
        // category match the action at index 45.
        intent.addCategory(context.getPackageName());
        // NEW_TASK allows the intent to be started from a non-Activity context such as a service
        // or receiver.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Get device summary (os version, model, device, application key, given id,
     * install location and screen size) as one line.
     */
    public static String getDeviceSummary(Context context, String sid) {
        String osVersion = android.os.Build.VERSION.RELEASE
                + "" + Integer.toString(android.os.Build.VERSION.SDK_INT);

        String mobileInfo = android.os.Build.MODEL;
        // The key at index 17 is also the JSON key for this same value in getDeviceInfoJson, so
        // both outputs carry the same lookup result.
        String deviceValue = ServiceHelper.getValue(context,
                encodedStrings[22], encodedStrings[17]);

        String device = android.os.Build.DEVICE;

        String appKey = PushConfig.appKey;

        // An empty key is replaced by a single space so the field still takes a position between
        // separators.
        if (StringUtils.isEmpty(appKey))
            appKey = " ";

        StringBuilder sb = new StringBuilder();
        // Fields are joined with the separator at index 88, which is also written after sid, so
        // the install flag that follows sits in its own field.
        sb.append(osVersion).append(encodedStrings[88]).append(mobileInfo)
                .append(encodedStrings[88]).append(deviceValue).append(encodedStrings[88])
                .append(device).append(encodedStrings[88]).append(appKey).append(encodedStrings[88]).append(sid).append(encodedStrings[88]);

        // sourceDir is the path of the installed package file; its prefix decides the 1 or 0 flag
        // written below.
        String appPath = context.getApplicationInfo().sourceDir;
        boolean startsWithPrefix;
        if (StringUtils.isEmpty(appPath)) {
            PushLog.release();
            startsWithPrefix = false;
        } else {
            new StringBuilder(encodedStrings[85])
                    .append(appPath).toString();
            PushLog.trim();
            // Only a match on the prefix at index 87 sets the flag; the prefix at index 86 affects
            // only the logging branch, and an empty path gives 0.
            startsWithPrefix = appPath
                    .startsWith(encodedStrings[87]);
            if (!startsWithPrefix && !appPath.startsWith(encodedStrings[86])) {
                PushLog.close();
            }
        }
        sb.append(startsWithPrefix ? 1 : 0).append(encodedStrings[88]);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width and height are appended with nothing between them, so 1080 and 2340 produce
        // "10802340"; when the metrics object is null the string at index 84 is appended instead.
        if (dm == null)
            sb.append(encodedStrings[84]);
        else
            sb.append(dm.widthPixels).append(dm.heightPixels);

        return sb.toString();
    }

    /**
     * Get device information (os version, model, device, application key,
     * network type and given id) as a JSON string.
     */
    public static String getDeviceInfoJson(Context context, String sid) {
        // Carries the same first five fields as getDeviceSummary plus the network type and sid,
        // but no install flag or screen size.
        String osVersion = Build.VERSION.RELEASE
                + "" + Integer.toString(Build.VERSION.SDK_INT);
        String mobileInfo = Build.MODEL;
        String deviceValue = ServiceHelper.getValue(context,
                encodedStrings[22], encodedStrings[17]);
        String device = Build.DEVICE;
        String appKey = StringUtils.isEmpty(PushConfig.appKey) ? " " : PushConfig.appKey;
        String networkType = getNetworkType(context);

        // A JSONObject keeps one value per key, so if two of the table keys used below were equal,
        // only the later value would remain.
        JSONObject json = new JSONObject();
        try {
            json.put(encodedStrings[20], osVersion);
            json.put(encodedStrings[18], mobileInfo);
            json.put(encodedStrings[17], deviceValue);
            json.put(encodedStrings[16], device);
            json.put(encodedStrings[21], appKey);
            json.put(encodedStrings[19], networkType);
            json.put(encodedStrings[15], sid);
        } catch (JSONException e) {
            // whatever was put so far is returned
        }
        return json.toString();
    }

    /**
     * Sends the message details as a broadcast restricted to a package permission
     */
    public static void broadcastMessage(Context context,
                                        PushMessage msg) {
        // All steps share one try, so a failure anywhere, including in sendBroadcast, also skips
        // the status report at the end.
        try {
            Intent i = new Intent(encodedStrings[58]);
            i.putExtra(encodedStrings[56], msg.title);
            i.putExtra(encodedStrings[63], msg.notificationId);
            i.putExtra(encodedStrings[60], msg.messageContent);
            i.putExtra(encodedStrings[57], msg.extras);
            i.putExtra(encodedStrings[62], msg.contentType);

            // The rich content path is only added for rich messages, so receivers must handle the
            // extra at index 61 being absent.
            if (msg.isRichPush()) {
                i.putExtra(encodedStrings[61], msg.richContentPath);
            }
            // The category is the message's own package, and the receiver permission is the format
            // at index 59 filled with that package; only receivers that hold that permission get
            // the broadcast.
            i.addCategory(msg.appPackage);
            context.sendBroadcast(i, String.format(encodedStrings[59],
                    msg.appPackage));
            new StringBuilder(encodedStrings[55]).append(String.format(encodedStrings[59], msg.appPackage)).toString();
            PushLog.close();
            // Reached only after sendBroadcast returned without throwing, so the status is
            // reported only for messages that were handed to the system.
            ServiceInterface.reportMessageStatus(msg.messageId,
                    1018, context);
        } catch (Exception e) {
            // The exception is absorbed here; callers get no signal that the broadcast or report
            // failed.
            e.getMessage();
            PushLog.release();
        }
    }

    /**
     * Adds a prefix that marks an identifier as invalid
     */
    public static void addExcludedPrefix(String e) {
        // New entries affect every later isValidRegistrationId call, including getDeviceId's check
        // of its cached id, so adding a prefix that matches the stored id makes the next
        // getDeviceId call build and store a new one.
        excludedPrefixes.add(e);
    }

    /**
     * Compares the external storage state with the expected state
     *
     * @return whether the state matches
     */
    public static boolean checkExternalStorageState() {
        boolean mExternalStorageAvailable = false;
        String state = Environment.getExternalStorageState();
        // Only an exact match with the state at index 14 returns true; getOrCreateInstallId uses
        // this result to choose between the file-backed path and the preference-only path.
        if (state.equals(encodedStrings[14])) {
            mExternalStorageAvailable = true;
        } else {
            PushLog.trim();
        }
        return mExternalStorageAvailable;
    }

    /**
     * Check if there is a network connection
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(encodedStrings[2]);
        // getActiveNetworkInfo returns null when there is no default network, which gives false; a
        // network that exists but is not connected also gives false.
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Determines if screen is active.
     */
    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context
                .getSystemService(encodedStrings[0]);
        // Uses the service name at index 0, the same one acquireWakeLock casts to PowerManager.
        return pm.isScreenOn();
    }

    /**
     * Checks whether the current day of week and hour fall within the stored schedule
     */
    public static boolean isInActiveWindow(Context context) {
        try {

            // An empty first preference means no window is allowed at all and returns false, while
            // an empty second preference means no restriction and returns true.
            String runTime = SharedPrefs.getString(context,
                    encodedStrings[51], "");
            if (runTime.equals("")) {
                PushLog.close();
                return false;
            }

            String rangesOfDate = SharedPrefs.getString(context, encodedStrings[50], "");

            if (StringUtils.isEmpty(rangesOfDate)) {
                PushLog.close();
                return true;
            } else {
                new StringBuilder(encodedStrings[52])
                        .append(rangesOfDate).toString();
                PushLog.close();
                // The first piece is read one character per day digit and the second piece is
                // split again by index 53 into a start hour and an end hour.
                String[] range = rangesOfDate.split("");
                String rangeOfDay = range[0];
                String timeOfDay = range[1];
                char[] arrDay = rangeOfDay.toCharArray();
                String[] timeArr = timeOfDay.split(encodedStrings[53]);
                Calendar ca = Calendar.getInstance();
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so day digit d matches day
                // d + 1: '0' matches Sunday, '1' Monday and '6' Saturday.
                int week = ca.get(Calendar.DAY_OF_WEEK);

                int hour = ca.get(Calendar.HOUR_OF_DAY);

                for (int i = 0; i < arrDay.length; i++) {
                    if (week == Integer.valueOf(String
                            .valueOf(arrDay[i])) + 1) {
                        // Start and end hours are both inclusive: with 8 and 20, hour 20 (up to
                        // 20:59) matches and hour 21 does not; a start after the end matches no
                        // hour.
                        int start = Integer.valueOf(timeArr[0]);
                        int end = Integer.valueOf(timeArr[1]);
                        if (hour >= start && hour <= end) {
                            return true;
                        }
                    }
                }

                // Reached when no listed day matches today or today's hour is outside the range.
                return false;
            }
        } catch (Exception e) {
            // Any parse failure, such as a non-digit day character, a missing piece or a
            // non-numeric hour, is treated as being inside the window.
            return true;
        }
    }

    /**
     * Acquires a wake lock and keeps it in the WakeLockManager
     */
    public static void acquireWakeLock(Context context) {
        PowerManager powerManager = (PowerManager) context
                .getSystemService(encodedStrings[0]);
        // A partial lock keeps the CPU running while the screen may turn off; ON_AFTER_RELEASE
        // resets the user activity timer when the lock is released. The tag comes from index 1.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.ON_AFTER_RELEASE
                        | PowerManager.PARTIAL_WAKE_LOCK,
                encodedStrings[1]);
        // Each call builds a new lock and replaces the one kept by WakeLockManager;
        // releaseWakeLock reads from the manager, so only the most recently stored lock is
        // released there.
        WakeLockManager.getInstance().setWakeLock(wakeLock);
        if (!WakeLockManager.getInstance().getWakeLock()
                .isHeld())
            WakeLockManager.getInstance().getWakeLock().acquire();
        PushLog.trim();
    }

    /**
     * Releases the wake lock kept in the WakeLockManager, if it is held
     */
    public static void releaseWakeLock() {
        // The isHeld check matters because releasing a reference-counted wake lock that is not
        // held throws, so calling this twice stays quiet.
        PowerManager.WakeLock wakeLock = WakeLockManager.getInstance().getWakeLock();
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            PushLog.trim();
        }
    }

    /**
     * Determines whether the current time lies within the stored start and end
     * time. The range may wrap past midnight when the start hour is after the
     * end hour.
     */
    public static boolean isInSilentTime(Context context) {
        boolean result = false;
        // The stored value is a JSON object holding start hour, start minute, end hour and end
        // minute under the keys at indices 25, 24, 26 and 23.
        String timeStr = SharedPrefs.getString(context,
                encodedStrings[27], "");

        if (TextUtils.isEmpty(timeStr)) {
            return false;
        } else {
            try {
                JSONObject json = new JSONObject(timeStr);

                // optInt gives -1 for a missing or non-numeric field, which the range check below
                // rejects together with hours above 23 and minutes above 59.
                int startHr = json.optInt(encodedStrings[25], -1);
                int startMin = json.optInt(encodedStrings[24],
                        -1);
                int endHr = json.optInt(encodedStrings[26], -1);
                int endMin = json.optInt(encodedStrings[23], -1);

                if (startHr < 0 || startMin < 0 || endHr < 0 || endMin < 0
                        || endMin > 59 || startMin > 59 || endHr > 23
                        || startHr > 23) {
                    return false;
                }

                Calendar calendar = Calendar.getInstance();

                int currHr = calendar.get(Calendar.HOUR_OF_DAY);
                int currMin = calendar.get(Calendar.MINUTE);

                // Same-day window, for example 09:30 to 18:15: 12:00 matches on the hour alone,
                // 09:45 and 18:10 match on their minutes, while 09:20 and 18:20 do not.
                if (startHr < endHr) {
                    if (currHr > startHr && currHr < endHr) {
                        result = true;
                    } else if (currHr == startHr && currMin >= startMin) {
                        result = true;
                    } else if (currHr == endHr && currMin <= endMin) {
                        result = true;
                    }

                } else if (startHr > endHr) {
                    // Window wrapping past midnight, for example 22:30 to 07:15: 23:10 and 03:00
                    // match on the hour alone, 22:40 and 07:10 match on minutes, while 22:20 and
                    // 07:20 do not.
                    if (currHr > startHr && currHr <= 23) {
                        result = true;
                    } else if (currHr >= 0 && currHr < endHr) {
                        result = true;
                    } else if (currHr == startHr && currMin >= startMin) {
                        result = true;
                    } else if (currHr == endHr && currMin <= endMin) {
                        result = true;
                    }
                } else {
                    // Start and end share an hour, so both minutes are compared within it: 09:10
                    // to 09:40 matches 09:25, and a start minute after the end minute matches
                    // nothing.
                    if (currHr == startHr && currMin >= startMin
                            && currMin <= endMin) {
                        result = true;
                    }
                }
            } catch (JSONException e) {
                // Unparsable JSON is treated as outside the silent time.
                return false;
            }
        }
        return result;
    }

    /**
     * Get data network type
     *
     * @return the active network's type name with its subtype name appended
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(encodedStrings[2]);
        // A missing active network and a null type name both return the value at index 28.
        NetworkInfo info = cm.getActiveNetworkInfo();
        String netType;
        if (info == null) {
            return encodedStrings[28];
        }

        String typeName = info.getTypeName();
        String subTypeName = info.getSubtypeName();
        if (typeName == null) {
            return encodedStrings[28];
        }

        // The subtype name is appended directly after the type name when the network reports one;
        // otherwise the type name is returned alone.
        if (subTypeName == null) {
            netType = typeName;
        } else {
            netType = typeName + "" + subTypeName;
        }

        return netType;
    }

    /**
     * Whether the package is installed
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flag 0 requests no extra data; only whether the lookup throws NameNotFoundException
            // matters.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Reads a level from a sticky broadcast
     *
     * @return the level, or -1 when the status is neither 2 nor 5
     */
    public static int getStickyLevel(Context context) {
        // Passing a null receiver returns the current sticky intent for the action without
        // registering anything, so nothing needs unregistering afterwards.
        Intent stickyIntent = context.registerReceiver(null,
                new IntentFilter(encodedStrings[4]));

        int status = stickyIntent.getIntExtra(encodedStrings[5], -1);
        // Only statuses 2 and 5 let the level through; any other status, including a missing extra
        // read as -1, returns -1.
        boolean statusMatches = status == 2
                || status == 5;

        if (!statusMatches) {
            return -1;
        }

        // The extra at index 3 is returned, or -1 when the intent lacks it.
        return stickyIntent.getIntExtra(encodedStrings[3], -1);
    }

    /**
     * Returns the short value kept in the shared preferences
     */
    public static short getStoredShort(Context context) {
        // Delegates entirely to SharedPrefs, which decides where the value is kept.
        return SharedPrefs.readShort(context);
    }

    /**
     * Get device ID, creating and storing a new one when the stored one is invalid
     */
    public static String getDeviceId(Context context) {
        // The cached id lives under the key at index 54; an empty string is the default when
        // nothing is stored.
        String deviceId = SharedPrefs.getString(context,
                encodedStrings[54], "");

        // A cached id is rebuilt when it is empty or fails isValidRegistrationId, for example when
        // shorter than ten characters; the new value is stored so later calls return it without
        // rebuilding.
        if (StringUtils.isEmpty(deviceId) || !isValidRegistrationId(deviceId)) {
            deviceId = getDeviceIdentifier(context);
            SharedPrefs.putString(context, encodedStrings[54], deviceId);
        }
        return deviceId;
    }

    /**
     * Gets an identifier hashed from the Wi-Fi MAC address and the model
     */
    private static String getWifiMacId(Context mContext) {
        String macAddress = null;
        try {
            // Uses the service name at index 49 cast to WifiManager; the MAC comes from the
            // current connection info.
            WifiManager wifiMgr = (WifiManager) mContext.getSystemService(encodedStrings[49]);

            macAddress = wifiMgr.getConnectionInfo().getMacAddress();
            // The MAC is joined with the device model and hashed, so the raw address is never
            // returned; a null or empty MAC gives null so the caller moves on to its next source.
            if (macAddress != null && !macAddress.equals("")) {
                new StringBuilder(encodedStrings[48]).append(macAddress).toString();
                PushLog.close();
                macAddress = digestHex(macAddress + Build.MODEL);
            } else {
                macAddress = null;
            }
        } catch (Exception e) {
            // Any exception, including a failed service lookup, gives null, which the caller
            // treats like a missing MAC.
            PushLog.sync();
            macAddress = null;
        }
        return macAddress;
    }

    /**
     * Accepts an id only when it is non-empty, at least ten characters long and neither equal to
     * nor starting with any excluded prefix; a nine-character value is rejected before prefixes
     * are checked.
     */
    private static boolean isValidRegistrationId(String rid) {
        if (StringUtils.isEmpty(rid)) {
            return false;
        }

        if (rid.length() < 10) {
            return false;
        }

        // Every prefix is tried in list order and the first match rejects the id.
        for (int i = 0; i < excludedPrefixes.size(); i++) {
            if (rid.equals(excludedPrefixes.get(i))
                    || rid.startsWith(excludedPrefixes.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Get a unique identifier for the phone
     */
    private static String getDeviceIdentifier(Context context) {
        String deviceId = "";
        try {
            // The telephony id is read only when the permission at index 42 is granted; otherwise
            // deviceId stays empty, fails the validity check and the next source is tried.
            if (hasPermission(context,
                    encodedStrings[42])) {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(encodedStrings[39]);
                deviceId = tm.getDeviceId();
            }

            if (!isValidRegistrationId(deviceId)) {
                // The secure setting at index 41 is used unless it is empty, fails the validity
                // check, or equals the value at index 40 after lower-casing.
                String secureSetting = Settings.Secure.getString(
                        context.getContentResolver(),
                        encodedStrings[41]);

                if (StringUtils.isEmpty(secureSetting) || !isValidRegistrationId(secureSetting)
                        || encodedStrings[40]
                        .equals(secureSetting.toLowerCase(Locale.getDefault()))) {
                    // Next the hashed Wi-Fi MAC is tried, then the install id; a null install id
                    // becomes an empty string here.
                    deviceId = getWifiMacId(context);
                    if (StringUtils.isEmpty(deviceId)
                            || !isValidRegistrationId(deviceId)) {
                        deviceId = getOrCreateInstallId(context);
                        if (deviceId == null) {
                            deviceId = "";
                        }
                    }
                } else {
                    deviceId = secureSetting;
                }
            }
        } catch (Exception e) {
            // Any exception in the chain goes straight to the install id; unlike the inner path, a
            // null result from it is returned as null.
            PushLog.sync();
            deviceId = getOrCreateInstallId(context);
        }
        return deviceId;
    }

    /**
     * Looks first in the private preference file at index 10 under key 13; if that is empty and
     * external storage is in the expected state, it tries SharedPrefs under key 11, then the first
     * line of the file at storagePath, and only then makes a new id and saves it in both places.
     */
    private static String getOrCreateInstallId(Context context) {

        String installId = null;
        PushLog.trim();
        installId = context.getSharedPreferences(
                encodedStrings[10], Context.MODE_PRIVATE).getString(
                encodedStrings[13], null);
        // Both null and an empty stored value lead on to the other sources.
        if (StringUtils.isEmpty(installId)) {
            if (checkExternalStorageState()) {
                installId = SharedPrefs.getString(context,
                        encodedStrings[11], null);

                // Only null leads on to the file; an empty value stored under key 11 is returned
                // unchanged.
                if (installId == null) {
                    FileOutputStream fos = null;
                    File file = new File(storagePath);
                    // A line read from the file is copied into SharedPrefs so the next call finds
                    // it there without touching storage; a file with no lines falls through to
                    // creating a new id, which then overwrites it.
                    if (file.exists()) {
                        try {
                            FileInputStream fis;
                            fis = new FileInputStream(file);
                            ArrayList<String> ids = FileUtils
                                    .readLines(fis);
                            if (ids.size() > 0) {
                                installId = ids.get(0);
                                SharedPrefs.putString(context,
                                        encodedStrings[11], installId);
                                new StringBuilder(encodedStrings[12])
                                        .append(installId).toString();
                                PushLog.close();
                                return installId;
                            }
                        } catch (FileNotFoundException e) {
                            // fall through and create a new id
                        }
                    }

                    // nameUUIDFromBytes makes a name-based MD5 (version 3) UUID from the
                    // millisecond timestamp text, so two ids created in the same millisecond are
                    // identical.
                    UUID uuid = UUID.nameUUIDFromBytes(("" + System
                            .currentTimeMillis()).getBytes());
                    // The id is stored in SharedPrefs before the file is written, so a failed
                    // write still leaves an id that later calls on this device find.
                    installId = StringUtils.encode(uuid
                            .toString());
                    SharedPrefs.putString(context,
                            encodedStrings[11], installId);
                    try {
                        // createNewFile leaves an existing file alone, and FileOutputStream then
                        // truncates it, so the file ends up holding only the new id in the
                        // platform default charset.
                        file.createNewFile();
                        fos = new FileOutputStream(file);
                        fos.write(installId.getBytes());
                        fos.flush();
                        PushLog.close();
                    } catch (IOException e) {
                        PushLog.sync();
                    } finally {
                        // The stream is closed in finally whether or not the write failed; an
                        // error while closing is discarded.
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            } else {
                // Re-reads the same preference checked at the start; only null leads to a new id,
                // so an empty stored value is returned as is.
                installId = context.getSharedPreferences(
                        encodedStrings[10], Context.MODE_PRIVATE).getString(
                        encodedStrings[13], null);

                if (installId == null) {
                    // A random (version 4) UUID is used here, and commit writes it to the
                    // preference file before the method returns.
                    UUID uuid = UUID.randomUUID();
                    installId = uuid.toString();
                    SharedPreferences settings = context.getSharedPreferences(
                            encodedStrings[10], Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(encodedStrings[13],
                            installId);
                    editor.commit();
                }

            }
        }
        return installId;
    }

    /**
     * Hashes the string and returns the digest in hex, or an empty string on failure
     */
    private static String digestHex(String str) {
        try {
            // The digest algorithm is named at index 89; an unknown algorithm or any other
            // exception makes the method return an empty string.
            MessageDigest digest = MessageDigest.getInstance(encodedStrings[89]);
            char[] charArray = str.toCharArray();
            byte[] byteArray = new byte[charArray.length];

            for (int i = 0; i < charArray.length; i++) {
                // The cast keeps only the low eight bits of each char: 'A' (65) stays 65, while
                // U+0141 (321) also becomes 65, so characters beyond Latin-1 can hash alike.
                byteArray[i] = (byte) charArray[i];
            }
            byte[] digestBytes = digest.digest(byteArray);
            StringBuffer hexValue = new StringBuffer();
            for (int i = 0; i < digestBytes.length; i++) {
                // The mask gives 0 to 255 and toHexString gives one or two lowercase hex digits,
                // for example 171 gives "ab" and 10 gives "a".
                int val = digestBytes[i] & 0xff;
                if (val < 16) {
                    hexValue.append("");
                }
                hexValue.append(Integer.toHexString(val));
            }
            return hexValue.toString();
        } catch (Exception e) {
            PushLog.trim();
            return "";
        }
    }

    /**
     * Determine whether the permission is defined
     *
     * @param permission permissions
     * @return true indicates that the permission is defined; false indicates that it is not
     */
    private static boolean isPermissionDefined(Context context,
                                               String permission) {
        // A null context or an empty permission name throws IllegalArgumentException with the
        // message at index 6, before any lookup.
        if (context == null || TextUtils.isEmpty(permission))
            throw new IllegalArgumentException(encodedStrings[6]);

        PackageManager pm = context.getPackageManager();
        try {
            // getPermissionInfo succeeds when any installed package defines the permission;
            // NameNotFoundException means none does.
            pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            return false;
        }
    }

    /**
     * Check permissions granted
     *
     * @param permission permissions
     * @return true indicates that there is permission, false means no permission
     */
    public static boolean hasPermission(Context context, String permission) {
        // Same argument check as isPermissionDefined, so a null context or empty name throws
        // rather than returning false.
        if (context == null || TextUtils.isEmpty(permission))
            throw new IllegalArgumentException(encodedStrings[6]);

        PackageManager pm = context.getPackageManager();
        // Asks whether the calling app's own package was granted the permission, not whether the
        // permission exists.
        return PackageManager.PERMISSION_GRANTED == pm.checkPermission(
                permission, context.getPackageName());
    }

    /**
     * Check if the input was setup properly
     */
    public static boolean checkPushSetup(Context context) {
        // result starts at 1 and drops to 0 on a failure; the checks form an else-if chain, so
        // once one fails the later ones are neither run nor logged.
        int result = 1;
        PushLog.logDebug(encodedStrings[76], encodedStrings[69]);

        // PushService must be declared in this app's manifest under its canonical class name.
        if (!isServiceDeclared(
                context, PushService.class.getCanonicalName())) {
            PushLog.logError(encodedStrings[76], new StringBuilder(encodedStrings[81])
                    .append(PushService.class.getCanonicalName())
                    .toString());
            result = 0;
        } else if (!hasServiceForAction(context,
                encodedStrings[68], false)) {
            // Services for the actions at indices 68 and 78 are looked up without a package
            // restriction, so a matching service in another installed app also passes.
            PushLog.logError(encodedStrings[76], encodedStrings[74]);
            result = 0;
        } else if (!hasServiceForAction(context,
                encodedStrings[78], false)) {
            PushLog.logError(encodedStrings[76], encodedStrings[73]);
            result = 0;
        } else {
            // the result of this check is not used
            isServiceDeclared(context, DownloadService.class
                    .getCanonicalName());

            // A missing manifest PushReceiver does not fail the check: receivers are registered at
            // runtime instead, result stays 1, and the remaining receiver, alarm and permission
            // checks are skipped.
            if (!isReceiverDeclared(context, PushReceiver.class
                    .getCanonicalName())) {
                PushLog.logError(encodedStrings[76], new StringBuilder(encodedStrings[82])
                        .append(PushReceiver.class.getCanonicalName())
                        .toString());
                registerPushReceivers(context);
            } else {
                // A warning, not a failure, is logged when the declared PushReceiver does answer
                // the action at index 79.
                if (hasReceiverForAction(context, PushReceiver.class
                        .getCanonicalName(), encodedStrings[79])) {
                    PushLog.logWarn(encodedStrings[76],
                            encodedStrings[66]);
                }

                // Some receiver must answer the action at index 31 with this app's package as
                // category, the same action and category the priority filter in
                // registerPushReceivers uses.
                if (!hasBroadcastReceiver(context,
                        encodedStrings[31], true)) {
                    PushLog.logError(encodedStrings[76], encodedStrings[83]);
                    result = 0;
                } else if (!isReceiverDeclared(context, AlarmReceiver.class
                        .getCanonicalName())) {
                    PushLog.logError(encodedStrings[76], new StringBuilder(
                            encodedStrings[82]).append(AlarmReceiver.class
                            .getCanonicalName()).toString());
                    result = 0;
                } else {
                    // the results of these lookups are not used
                    isActivityDeclared(context, PushActivity.class
                            .getCanonicalName());
                    String action = encodedStrings[45];
                    PackageManager packageManager = context.getPackageManager();
                    Intent intent = new Intent(action);
                    intent.addCategory(context.getPackageName());
                    packageManager.queryIntentActivities(intent, 0);

                    // The app's own permission name is its package name followed by the suffix at
                    // index 71; it must be defined by some installed package or the check fails.
                    String permission = context.getPackageName()
                            + encodedStrings[71];

                    if (!isPermissionDefined(context, permission)) {
                        PushLog.logError(encodedStrings[76], new StringBuilder(
                                encodedStrings[77]).append(permission)
                                .toString());
                        result = 0;
                    } else {
                        // Appending to the static list makes the loop below check this permission
                        // together with the five entries from the initializer, and it stays in the
                        // list after this call.
                        requiredReceivers.add(permission);

                        // check permission
                        for (String r : requiredReceivers) {
                            // The first required permission not granted fails the check and ends
                            // the loop, so only that one is logged.
                            if (!hasPermission(context.getApplicationContext(),
                                    r)) {
                                PushLog.logError(encodedStrings[76], new StringBuilder(
                                        encodedStrings[75]).append(r)
                                        .toString());
                                result = 0;
                                break;
                            }
                        }

                        // Optional and service permissions are checked only when every required
                        // one was granted, and they only produce warnings.
                        if (result != 0) {
                            for (String r : optionalReceivers) {
                                if (!hasPermission(context.getApplicationContext(),
                                        r)) {
                                    PushLog.logWarn(encodedStrings[76], new StringBuilder(
                                            encodedStrings[80]).append(r)
                                            .toString());

                                }
                            }

                            for (String s : requiredServices) {
                                if (!hasPermission(context.getApplicationContext(),
                                        s)) {
                                    PushLog.logWarn(encodedStrings[76], new StringBuilder(
                                            encodedStrings[80]).append(s)
                                            .append(encodedStrings[70]).toString());
                                }
                            }
                        }
                    }
                }
            }
        }

        int result1;
        // An empty config key logs a warning and makes the final result false even when every
        // earlier check passed.
        if (!StringUtils.isEmpty(PushConfig.configKey)) {
            result1 = 1;
        } else {
            PushLog.logWarn(encodedStrings[76], encodedStrings[72]);
            result1 = 0;
        }

        // The instrumented-activity check can be turned off through PushConfig, and its outcome
        // only produces a warning.
        if (!PushConfig.skipInstrumentedCheck) {
            if (!isInstrumentedActivity(context)) {
                PushLog.logWarn(encodedStrings[76], encodedStrings[67]);
            }
        }

        // True only when no setup check failed and the config key is present.
        return result != 0 && result1 == 1;
    }

    /**
     * Looks up a receiver declared in this app's manifest by component name; receivers registered
     * at runtime are not found, which is how unregisterPushReceiver tells the two apart.
     */
    public static boolean isReceiverDeclared(Context context, String className) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName component = new ComponentName(context.getPackageName(),
                className);
        try {
            packageManager.getReceiverInfo(component, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            return false;
        }
    }

    /**
     * Same manifest lookup as isReceiverDeclared, for services.
     */
    private static boolean isServiceDeclared(Context context, String className) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName component = new ComponentName(context.getPackageName(),
                className);
        try {
            packageManager.getServiceInfo(component, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            return false;
        }
    }

    /**
     * Same manifest lookup as isReceiverDeclared, for activities.
     */
    private static boolean isActivityDeclared(Context context, String className) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName component = new ComponentName(context.getPackageName(),
                className);
        try {
            packageManager.getActivityInfo(component, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            return false;
        }
    }

    /**
     * Determine if the current app has registered a receiver of a specified operation
     */
    private static boolean hasReceiverForAction(Context context,
                                                String className, String action) {
        PackageManager packageManager = context.getPackageManager();

        Intent intent = new Intent(action);
        // Restricting to this package and then comparing names means only an exact fully qualified
        // class name in this app counts.
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> resolveInfo = packageManager
                .queryBroadcastReceivers(intent, 0);
        for (ResolveInfo info : resolveInfo) {
            // For broadcast receivers the ResolveInfo carries the receiver's details in
            // activityInfo, so entries without it are skipped.
            if (info.activityInfo != null) {
                if (info.activityInfo.name.equals(className))
                    return true;
            }
        }

        return false;
    }

    /**
     * Determines whether a receiver is registered for the specified operation
     * with the current app's package as category
     */
    public static boolean hasBroadcastReceiver(Context context, String action,
                                               boolean crossApp) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(action);
        // The category is this app's package but the package itself is not restricted, so a
        // matching receiver in any app makes this true.
        intent.addCategory(context.getPackageName());
        List<ResolveInfo> resolveInfo = packageManager
                .queryBroadcastReceivers(intent, 0);
        return !resolveInfo.isEmpty();
    }

    /**
     * check service
     */
    private static boolean hasServiceForAction(Context context, String action,
                                               boolean crossApp) {
        PackageManager packageManager = context.getPackageManager();

        // Only the action is set, so a matching service in any installed app makes this true.
        Intent intent = new Intent(action);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentServices(
                intent, 0);
        return !resolveInfo.isEmpty();
    }

    private static Intent getLaunchIntent(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();

            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // giving null; getLaunchIntentForPackage itself returns null when the package has no
            // launcher entry.
            if (pm.getPackageInfo(packageName, PackageManager.GET_GIDS) != null) {
                return pm.getLaunchIntentForPackage(packageName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return null;
    }

    /**
     * Whether the app's entry activity extends one of the instrumented activities
     */
    private static boolean isInstrumentedActivity(Context context) {
        try {
            // Resolves this app's entry activity using the action at index 64 and category at
            // index 9; when nothing resolves, resolveActivity returns null and the resulting
            // exception is caught below, giving false.
            Intent intent = new Intent(encodedStrings[64]);
            intent.setPackage(context.getPackageName());
            intent.addCategory(encodedStrings[9]);

            int flags = 0;
            ActivityInfo info = context.getPackageManager()
                    .resolveActivity(intent, flags).activityInfo;

            if (info != null) {
                // Class.forName loads the resolved activity class by name; isAssignableFrom
                // accepts either instrumented class or any subclass of them.
                Class<?> activity = Class.forName(info.name);

                if (activity == null) {
                    return false;
                }
                return InstrumentedActivity.class.isAssignableFrom(activity)
                        || InstrumentedListActivity.class
                        .isAssignableFrom(activity);
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    public static void unregisterPushReceiver(Context context) {
        // Unregisters only a receiver created by registerPushReceivers, and only when the manifest
        // does not declare PushReceiver, the same condition under which checkPushSetup registered
        // it.
        if (pushReceiver != null) {
            if (!PushUtils.isReceiverDeclared(context, PushReceiver.class.getCanonicalName())) {
                try {
                    context.unregisterReceiver(pushReceiver);
                } catch (Exception e) {
                    // Unregistering a receiver that is not registered throws
                    // IllegalArgumentException; absorbing it lets this be called more than once.
                    e.getMessage();
                    PushLog.release();
                }
            }
        }
    }

    private static void registerPushReceivers(Context context) {
        PushLog.close();

        // One instance is reused, so each registerReceiver call below adds another filter to the
        // same receiver object.
        if (pushReceiver == null) {
            pushReceiver = new PushReceiver();
        }
        // These first two registrations are outside the try, so a failure here propagates to
        // checkPushSetup.
        context.registerReceiver(pushReceiver, new IntentFilter(
                encodedStrings[34]));
        context.registerReceiver(pushReceiver, new IntentFilter(
                encodedStrings[33]));

        try {
            IntentFilter firstSchemeFilter = new IntentFilter(
                    encodedStrings[29]);
            // Both filters carry the data scheme at index 32, so they only match intents whose
            // data URI uses that scheme.
            firstSchemeFilter.addDataScheme(encodedStrings[32]);
            IntentFilter secondSchemeFilter = new IntentFilter(
                    encodedStrings[30]);
            secondSchemeFilter.addDataScheme(encodedStrings[32]);
            IntentFilter priorityFilter = new IntentFilter(
                    encodedStrings[31]);
            // Priority 1000 orders this receiver ahead of lower priorities for ordered broadcasts,
            // and the package category limits it to intents that name this app.
            priorityFilter.setPriority(1000);
            priorityFilter.addCategory(context.getPackageName());
            context.registerReceiver(pushReceiver, firstSchemeFilter);
            context.registerReceiver(pushReceiver, secondSchemeFilter);
            context.registerReceiver(pushReceiver, priorityFilter);
        } catch (Exception e) {
        }
    }

    /**
     * Launch Activity of a package, falling back to the given class when the
     * package has no launch intent
     *
     * @return whether the activity was started
     */
    public static boolean launchActivityByName(Context context, String pkgName,
                                               String launchClassName) {
        if (context == null) {
            // A null context throws with the message at index 8, while an empty package name below
            // only returns false.
            throw new IllegalArgumentException(encodedStrings[8]);
        }

        if (TextUtils.isEmpty(pkgName)) {
            new StringBuilder(encodedStrings[7]).append(pkgName)
                    .toString();
            PushLog.clear();
            return false;
        }

        Intent intent = getLaunchIntent(context, pkgName);
        try {
            // With no launch intent, an explicit component with the category at index 9 is built,
            // but only when a class name was given.
            if (intent == null) {
                if (TextUtils.isEmpty(launchClassName)) {
                    PushLog.trim();
                    return false;
                }
                intent = new Intent();
                intent.setClassName(pkgName, launchClassName);
                intent.addCategory(encodedStrings[9]);
            }
            // setFlags replaces any flags the launch intent carried with NEW_TASK alone, which
            // starting from a non-Activity context needs.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // Exceptions such as ActivityNotFoundException or SecurityException end up returning
            // false.
            PushLog.dump();
        }

        return false;
    }

    /**
     * Starts the activity of this app that resolves for its entry intent
     */
    public static void launchMainActivity(Context context) {
        // Resolves this app's entry activity using the action at index 64 and category at index 9,
        // then makes the intent explicit before starting it.
        Intent it = new Intent(encodedStrings[64]);
        String pkgName = context.getPackageName();
        it.setPackage(pkgName);
        String launchActivity = null;

        if (!StringUtils.isEmpty(launchActivity)) {
            it.putExtra(encodedStrings[62], launchActivity);
        }
        it.addCategory(encodedStrings[9]);
        PackageManager pm = context.getPackageManager();
        ResolveInfo ra = pm.resolveActivity(it, 0);

        new StringBuilder(encodedStrings[65])
                .append(ra.activityInfo.name).toString();
        PushLog.close();

        // Setting the class name makes the start go to the activity that was just resolved, even
        // if another would match later.
        it.setClassName(pkgName, ra.activityInfo.name);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    /**
     * Opens the given file in a new task with a fixed action and data type
     *
     * @param filePath file path
     */
    public static void openFile(Context context, String filePath) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The action at index 44 and MIME type at index 43 decide which activity handles the file;
        // if none does, startActivity throws to the caller.
        intent.setAction(encodedStrings[44]);
        intent.setDataAndType(Uri.fromFile(new File(filePath)),
                encodedStrings[43]);
        context.startActivity(intent);
    }

    /**
     * Get network status.
     *
     * @return the active network's type name in upper case, or an empty string when there is none
     */
    public static String getNetworkTypeName(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(encodedStrings[2]);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        // Upper-casing uses the default locale, so under a Turkish locale "wifi" becomes "WİFİ"
        // with dotted capitals.
        return networkInfo == null ? "" : networkInfo.getTypeName().toUpperCase(
                Locale.getDefault());
    }

    /**
     * XORs each char in place with a key chosen by position modulo 5 from 17, 79, 75, 4 and 123;
     * positions 0 and 5 both use 17, so value 65 at position 0 becomes 80 and at position 3
     * becomes 69. intern returns the canonical instance, so equal results share one object.
     */
    private static String xorDecode(char[] chars) {
        int i = 0;

        // rotating five-value key
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }

        return new String(chars).intern();
    }

    /**
     * Only a one-character input is changed here, by XOR with 123; together with key 17 at
     * position 0 in xorDecode, that char ends up XORed with 106. Longer and empty inputs pass
     * through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length < 2) {
            if (chars.length != 0) {
                chars[0] ^= 123;
            }
        }

        return chars;
    }
}
