package com.zendetro.mobile.util;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class provides access to vibration on the device.
 */
public class VibratePlugin extends Plugin {
	
	private static final String LOGTAG = VibratePlugin.class.getCanonicalName();

    /**
     * Executes the request.
     *
     * @param action        The action to execute.
     * @param data          JSONArray of arguments for the plugin.
     * @param callbackId    The callback id used when calling back into JavaScript.
     * @return              A PluginResult object with a status and message.
     */
    @Override
    public PluginResult execute(String action, JSONArray data, String callbackId) {
    	PluginResult result;
        try {
            if ("vibrate".equals(action)) {
                // The vibration length in milliseconds comes from the first argument.
                Long milliseconds = data.getLong(0);
                Vibrator vib = (Vibrator) ctx.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vib.vibrate(milliseconds);
            } 
            else if ("loopedVibrate".equals(action)) {
                // Pattern is a comma separated list of durations in milliseconds
                String patternStr = data.getString(0);
                Boolean isRepeat = data.getBoolean(1);
                // Example: "0, 200, 100, 400" becomes {0, 200, 100, 400}: wait 0 ms, vibrate 200,
                // pause 100, vibrate 400. An entry that is not a number throws and the result is
                // ERROR.
                String[] arr = patternStr.split(",");
                long[] pattern = new long[arr.length];
                int i = 0;
                for (String s : arr) {
                    pattern[i] = Long.valueOf(s.trim());
                    i++;
                }
                Vibrator vib = (Vibrator) ctx.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                // Repeat index 1 loops back to the pattern's second element, which skips the
                // leading delay. -1 plays the pattern once.
                vib.vibrate(pattern, isRepeat ? 1 : -1);
            }
            else if ("stop".equals(action)) {
                Vibrator vib = (Vibrator) ctx.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vib.cancel();
            }
            // Unknown actions do nothing but still report OK.
            result = new PluginResult(Status.OK);
        } catch (JSONException e) {
            result = new PluginResult(Status.JSON_EXCEPTION, "输入参数错误");
        } catch (Exception e) {
            Log.e(LOGTAG, e.getLocalizedMessage(), e);
            result = new PluginResult(Status.ERROR, e.getLocalizedMessage());
        }
        return result;
    }

}
