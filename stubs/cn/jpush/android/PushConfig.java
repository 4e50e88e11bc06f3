// Stand-in for the JPush Android SDK (not served): its settings.
package cn.jpush.android;

public class PushConfig {
	public static String appKey;
	public static String configKey;
	public static boolean skipInstrumentedCheck;
}
