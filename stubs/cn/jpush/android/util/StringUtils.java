// Stand-in for the JPush Android SDK (not served): string helpers.
package cn.jpush.android.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public class StringUtils {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** The MD5 digest of the text in hex, or the text itself where MD5 is missing. */
	public static String encode(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
		} catch (Exception e) {
			return s;
		}
	}
}
